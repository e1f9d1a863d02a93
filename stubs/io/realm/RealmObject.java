// Stand-in for Realm Java (io.realm): an object is managed once a Realm stores it.
package io.realm;

public abstract class RealmObject {
    transient Realm realm;

    public void deleteFromRealm() {
        realm.remove(this);
    }
}
