/* Stand-in for Realm Java 1.x (not served for a JVM): the base of the stored classes. It adds no state. */
package io.realm;

import android.os.Handler;
import android.os.Looper;

public abstract class RealmObject {

    public void deleteFromRealm() {
        Realm.remove(this);
    }

    // Fires once, on the caller's looper, after the change that was just committed.
    public static <E extends RealmObject> void addChangeListener(final E object, final RealmChangeListener<E> listener) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                listener.onChange(object);
            }
        });
    }
}
