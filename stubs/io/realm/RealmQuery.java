/* Stand-in for Realm Java 1.x (not served for a JVM): queries over the in-memory store by field name. */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object value);
    }

    private final Class<E> mClass;
    private final List<String> mFields = new ArrayList<>();
    private final List<Condition> mConditions = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String field, final String value) {
        return where(field, v -> value == null ? v == null : value.equals(v));
    }

    public RealmQuery<E> equalTo(String field, final Integer value) {
        return equalToValue(field, value);
    }

    public RealmQuery<E> equalTo(String field, final Long value) {
        return equalToValue(field, value);
    }

    public RealmQuery<E> equalTo(String field, final Boolean value) {
        return equalToValue(field, value);
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        return where(field, v -> v != null && ((Number) v).longValue() > value);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) {
        return where(field, v -> v != null && ((Number) v).longValue() >= value);
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return where(field, v -> v != null && ((Number) v).longValue() < value);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, long value) {
        return where(field, v -> v != null && ((Number) v).longValue() <= value);
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E object : Realm.objects(mClass)) {
            if (matches(object)) {
                found.add(object);
            }
        }
        return new RealmResults<>(found);
    }

    public RealmResults<E> findAllSorted(String field) {
        return findAllSorted(field, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String field, Sort order) {
        return sorted(findAll(), field, order);
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    // The largest non-null value of the field, or null when there is none.
    public Number max(String field) {
        Number max = null;
        for (E object : findAll()) {
            Number value = (Number) value(object, field);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) {
                max = value;
            }
        }
        return max;
    }

    // Nulls come first in ascending order.
    @SuppressWarnings("unchecked")
    static <E extends RealmObject> RealmResults<E> sorted(List<E> objects, final String field, Sort order) {
        RealmResults<E> sorted = new RealmResults<>(objects);
        Comparator<E> comparator = Comparator.comparing(object -> (Comparable<Object>) value(object, field),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        Collections.sort(sorted, order == Sort.DESCENDING ? comparator.reversed() : comparator);
        return sorted;
    }

    static Object value(Object object, String field) {
        try {
            return field(object.getClass(), field).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Field not found: " + name);
    }

    // Numbers are equal by value whatever their width; booleans and strings as they are.
    private RealmQuery<E> equalToValue(String field, final Object value) {
        return where(field, v -> value instanceof Number && v instanceof Number
                ? ((Number) value).longValue() == ((Number) v).longValue()
                : value == null ? v == null : value.equals(v));
    }

    /**
     * Field names are checked only when findAll reads a stored object, so an unknown name goes
     * unnoticed while none are stored, while Realm rejects it at once with
     * IllegalArgumentException.
     */
    private RealmQuery<E> where(String field, Condition condition) {
        mFields.add(field);
        mConditions.add(condition);
        return this;
    }

    private boolean matches(E object) {
        for (int i = 0; i < mConditions.size(); i++) {
            if (!mConditions.get(i).matches(value(object, mFields.get(i)))) {
                return false;
            }
        }
        return true;
    }
}
