/* Stand-in for Crashlytics (crash reporting service, not available here): reports nothing. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void setUserEmail(String email) {
    }
}
