// Stand-in for Realm Java (io.realm): conditions joined by AND, or() between them, and groups.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Conditions run only in findAll, over the collection the query was built on, and give a fixed
 * list where Realm Java gives live results; a wrong field name fails only then, and never on an
 * empty table, where Realm Java checks it as the condition is added.
 */
public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Collection<E> source;
    /** Each open group: a list of alternatives (OR), each a list of conditions (AND). */
    private final ArrayList<List<List<Predicate<Object>>>> groups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz, Collection<E> source) {
        this.realm = realm;
        this.clazz = clazz;
        this.source = source;
        beginGroup();
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        // A null value throws here, where Realm Java matches null fields.
        return add(o -> value.equals(value(o, fieldName)));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return add(o -> {
            Object field = value(o, fieldName);
            if (field == null) {
                return false;
            }
            if (casing == Case.INSENSITIVE) {
                return field.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
            return field.toString().contains(value);
        });
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, double value) {
        return add(o -> ((Number) value(o, fieldName)).doubleValue() <= value);
    }

    public RealmQuery<E> or() {
        current().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        groups.add(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        List<List<Predicate<Object>>> group = groups.remove(groups.size() - 1);
        return add(o -> matches(group, o));
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E item : source) {
            if (matches(groups.get(0), item)) {
                found.add(item);
            }
        }
        return new RealmResults<>(realm, clazz, found);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> alternatives = current();
        alternatives.get(alternatives.size() - 1).add(condition);
        return this;
    }

    private List<List<Predicate<Object>>> current() {
        return groups.get(groups.size() - 1);
    }

    private static boolean matches(List<List<Predicate<Object>>> alternatives, Object o) {
        for (List<Predicate<Object>> all : alternatives) {
            boolean ok = true;
            for (Predicate<Object> condition : all) {
                ok &= condition.test(o);
            }
            if (ok && !(all.isEmpty() && alternatives.size() > 1)) {
                return true;
            }
        }
        return false;
    }

    static Object value(Object o, String fieldName) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
    }
}
