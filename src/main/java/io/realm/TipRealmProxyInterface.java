/*
 * Declares a getter and setter for each of the five Tip fields; TipRealmProxy implements them, and
 * its static helpers call them through casts.
 */
package io.realm;

public interface TipRealmProxyInterface {
    public String realmGet$languageCode();
    public void realmSet$languageCode(String value);
    public String realmGet$tipBody();
    public void realmSet$tipBody(String value);
    public String realmGet$categoryBody();
    public void realmSet$categoryBody(String value);
    public int realmGet$tipIndex();
    public void realmSet$tipIndex(int value);
    public int realmGet$categoryIndex();
    public void realmSet$categoryIndex(int value);
}
