/* Stand-in for Realm Java 1.x (not served for a JVM): a to-many field, a plain list here. */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
