/* Stand-in for Appsee (session recording service, not available here): records nothing. */
package com.appsee;

public class Appsee {

    public static void start(String apiKey) {
    }
}
