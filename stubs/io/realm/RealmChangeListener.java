/* Stand-in for Realm Java 1.x (not served for a JVM): change listener. */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T element);
}
