/* Stand-in for Realm Java 1.x (not served for a JVM): a query's results, a snapshot list of the stored objects. */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults(Collection<E> objects) {
        super(objects);
    }

    public E first() {
        return get(0);
    }

    public RealmResults<E> sort(String field, Sort order) {
        return RealmQuery.sorted(this, field, order);
    }

    public boolean deleteAllFromRealm() {
        for (E object : this) {
            Realm.remove(object);
        }
        return true;
    }

    public void deleteFromRealm(int location) {
        Realm.remove(get(location));
    }
}
