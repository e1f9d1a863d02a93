// Stand-in for Realm Java (io.realm), whose native core is built for Android devices only.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
