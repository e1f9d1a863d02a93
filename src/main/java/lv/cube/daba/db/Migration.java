package lv.cube.daba.db;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * Schema version 3 has no steps to carry over: the stored items are a copy of the server's data,
 * so App's configuration deletes an older file (deleteRealmIfMigrationNeeded) and the next sync
 * loads it again.
 */
public class Migration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }
}
