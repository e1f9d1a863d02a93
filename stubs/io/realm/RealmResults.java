// Stand-in for Realm Java (io.realm): the results of a query, taken when it runs.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmResults(Realm realm, Class<E> clazz, Collection<E> items) {
        super(items);
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, clazz, this);
    }

    /**
     * Sorts these results by the field, ascending, and returns them.
     */
    @SuppressWarnings("unchecked")
    public RealmResults<E> sort(String fieldName) {
        sort((a, b) -> ((Comparable<Object>) RealmQuery.value(a, fieldName)).compareTo(RealmQuery.value(b, fieldName)));
        return this;
    }

    public boolean deleteAllFromRealm() {
        for (E item : this) {
            realm.remove((RealmObject) item);
        }
        clear();
        return true;
    }
}
