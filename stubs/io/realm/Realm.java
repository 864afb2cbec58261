/*
 * Stand-in for Realm Java 1.x (not served for a JVM): one in-memory store, kept per class for the
 * process. Stored objects are handed out live; copyFromRealm detaches copies; one writer at a time.
 */
package io.realm;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

public class Realm {

    private static final Map<Class<?>, List<RealmObject>> sStore = new HashMap<>();
    private static final ReentrantLock sWriteLock = new ReentrantLock();
    private static RealmConfiguration sDefaultConfiguration;

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (sDefaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return new Realm();
    }

    public void beginTransaction() {
        sWriteLock.lock();
    }

    public void commitTransaction() {
        sWriteLock.unlock();
    }

    /**
     * Does nothing here, while Realm releases the instance on close and throws
     * IllegalStateException if it is used afterwards.
     */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public <E extends RealmObject> RealmResults<E> allObjects(Class<E> clazz) {
        return where(clazz).findAll();
    }

    /**
     * No transaction is required here or in deleteAll, while Realm throws IllegalStateException
     * when data is changed outside one.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        E object = newInstance(clazz);
        synchronized (sStore) {
            rows(clazz).add(object);
        }
        return object;
    }

    public void deleteAll() {
        synchronized (sStore) {
            sStore.clear();
        }
    }

    /**
     * Linked single objects stay shared with the stored ones here, while Realm's copy detaches
     * them as well.
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        @SuppressWarnings("unchecked")
        E copy = (E) newInstance(object.getClass());
        for (Field field : fields(object.getClass())) {
            try {
                Object value = field.get(object);
                if (value instanceof RealmList) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object element : (RealmList<?>) value) {
                        list.add(element instanceof RealmObject ? copyFromRealm((RealmObject) element) : element);
                    }
                    value = list;
                }
                field.set(copy, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return copy;
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    /**
     * For each object of the JSON array, updates the stored object with the same primary key, or
     * creates one, with the keys that the JSON holds.
     */
    public <E extends RealmObject> void createOrUpdateAllFromJson(Class<E> clazz, String json) {
        // A class with no primary key simply gets new objects here, while Realm throws
        // IllegalArgumentException for it.
        Gson gson = new Gson();
        Field key = null;
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                key = field;
            }
        }
        for (JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
            JsonObject values = element.getAsJsonObject();
            E object = null;
            if (key != null && values.has(key.getName())) {
                Object id = gson.fromJson(values.get(key.getName()), key.getGenericType());
                object = id instanceof Long ? where(clazz).equalTo(key.getName(), (Long) id).findFirst()
                        : where(clazz).equalTo(key.getName(), (Integer) id).findFirst();
            }
            if (object == null) {
                object = createObject(clazz);
            }
            for (Entry<String, JsonElement> value : values.entrySet()) {
                Field field = RealmQuery.field(clazz, value.getKey());
                try {
                    field.set(object, gson.fromJson(value.getValue(), field.getGenericType()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    static <E extends RealmObject> List<E> objects(Class<E> clazz) {
        synchronized (sStore) {
            @SuppressWarnings("unchecked")
            List<E> rows = (List<E>) new ArrayList<>(rows(clazz));
            return rows;
        }
    }

    static void remove(RealmObject object) {
        synchronized (sStore) {
            List<RealmObject> rows = rows(object.getClass());
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) == object) {
                    rows.remove(i);
                    return;
                }
            }
        }
    }

    private static List<RealmObject> rows(Class<?> clazz) {
        List<RealmObject> rows = sStore.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            sStore.put(clazz, rows);
        }
        return rows;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
