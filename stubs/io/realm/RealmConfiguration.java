/* Stand-in for Realm Java 1.x (not served for a JVM): the configuration of the in-memory store. */
package io.realm;

import android.content.Context;

public class RealmConfiguration {

    public static class Builder {
        public Builder(Context context) {
        }

        // The in-memory store has no schema to migrate.
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
