/* Stand-in for Realm Java 1.x (not served for a JVM): sort order. */
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
