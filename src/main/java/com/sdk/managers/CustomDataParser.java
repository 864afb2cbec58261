/*
 * Abstract hook whose subclasses implement parseKey to handle one reading together with its
 * timestamp.
 */
package com.sdk.managers;

public abstract class CustomDataParser {

    public abstract void parseKey(double reading, double timestamp);
}
