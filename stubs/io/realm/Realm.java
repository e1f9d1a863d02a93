// Stand-in for Realm Java (io.realm), whose native core is built for Android devices only:
// an in-memory store per configuration name, shared by every instance opened with that name.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Realm Java, which keeps data in a file and gives one reference-counted instance per
 * thread, each getInstance call here makes a new instance over an in-memory store shared by
 * configuration name, and writes go into that store at once, so other instances see them before
 * the commit.
 */
public class Realm {

    private static final Map<String, Store> STORES = new HashMap<>();

    private static class Store {
        final Map<Class<?>, List<Object>> tables = new HashMap<>();
        final List<Realm> instances = new ArrayList<>();
    }

    private final Store store;
    private final List<RealmChangeListener<Realm>> listeners = new ArrayList<>();
    private boolean closed;
    private boolean inTransaction;

    private Realm(Store store) {
        this.store = store;
    }

    /**
     * Called once as the app starts: memory starts empty, as in a new process.
     */
    public static synchronized void init(Context context) {
        STORES.clear();
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Store store = STORES.computeIfAbsent(configuration.getRealmFileName(), name -> new Store());
        Realm realm = new Realm(store);
        store.instances.add(realm);
        return realm;
    }

    @SuppressWarnings("unchecked")
    public <E> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        // The table is copied now, so the query never sees writes made after this call, unlike a
        // Realm Java query.
        return new RealmQuery<>(this, clazz, new ArrayList<>((List<E>) table(clazz)));
    }

    /**
     * Realm Java throws if a write transaction is already open on the instance; here a second call
     * just passes.
     */
    public void beginTransaction() {
        checkOpen();
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
        Handler handler = new Handler(Looper.getMainLooper());
        for (Realm instance : new ArrayList<>(store.instances)) {
            for (RealmChangeListener<Realm> listener : new ArrayList<>(instance.listeners)) {
                handler.post(() -> {
                    if (!instance.closed && instance.listeners.contains(listener)) {
                        listener.onChange(instance);
                    }
                });
            }
        }
    }

    /**
     * Stores a managed copy of the object, and of the objects it holds, and returns it.
     */
    @SuppressWarnings("unchecked")
    public <E> E copyToRealm(E object) {
        checkWrite();
        E copy = copy(object, this);
        table(object.getClass()).add(copy);
        return copy;
    }

    public <E> void copyToRealm(Iterable<E> objects) {
        for (E object : objects) {
            copyToRealm(object);
        }
    }

    /**
     * Unmanaged copies of the objects, which stay valid after this Realm closes.
     */
    public <E> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object, null));
        }
        return copies;
    }

    public void delete(Class<?> clazz) {
        checkWrite();
        table(clazz).clear();
    }

    void remove(RealmObject object) {
        checkWrite();
        table(object.getClass()).remove(object);
        object.realm = null;
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        listeners.add(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
        listeners.clear();
        synchronized (Realm.class) {
            store.instances.remove(this);
        }
    }

    private List<Object> table(Class<?> clazz) {
        return store.tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    private void checkWrite() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object, Realm owner) {
        if (!(object instanceof RealmObject)) {
            return object;
        }
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(object);
                    if (value instanceof RealmList) {
                        RealmList<Object> list = new RealmList<>();
                        for (Object element : (Collection<Object>) value) {
                            list.add(copy(element, owner));
                        }
                        value = list;
                    } else {
                        value = copy(value, owner);
                    }
                    field.set(copy, value);
                }
            }
            ((RealmObject) copy).realm = owner;
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
