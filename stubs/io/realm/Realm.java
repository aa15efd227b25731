// Stand-in for Realm Java (io.realm.Realm): one in-memory object store for the process, keyed by
// each model's @PrimaryKey field. Nothing is persisted; transactions only mark where writes end.
package io.realm;

import android.content.Context;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Realm {
    private static final Realm INSTANCE = new Realm();

    /** Stored objects by class, then by primary key, in insertion order. */
    private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new LinkedHashMap<>();
    /** Per class: all instance fields by name, the plain (copied) fields, the backlink fields. */
    private final Map<Class<?>, Map<String, Field>> byName = new HashMap<>();
    private final Map<Class<?>, List<Field>> plain = new HashMap<>();
    private final Map<Class<?>, List<Backlink>> backlinks = new HashMap<>();

    private Realm() {
    }

    /**
     * Does nothing here, while Realm's init sets up the library and its default configuration from
     * the context.
     */
    public static void init(Context context) {
    }

    /**
     * Always the same instance here, while Realm gives each thread its own instance, which has to
     * be closed.
     */
    public static Realm getDefaultInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here; in Realm, writes such as insertOrUpdate and delete throw
     * IllegalStateException unless a write transaction is open.
     */
    public void beginTransaction() {
    }

    /** Makes links set directly on stored objects point at stored instances, then refreshes backlinks. */
    public void commitTransaction() {
        synchronized (this) {
            Map<RealmObject, RealmObject> seen = new IdentityHashMap<>();
            for (RealmObject o : allStored()) copyIn(o, seen);
            refreshBacklinks();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Stores the object and, deeply, the objects it links to. An object whose class and key are
     * already stored under another instance has its values copied into the stored instance.
     */
    public void insertOrUpdate(RealmObject object) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be inserted");
        synchronized (this) {
            // When the key is new, the passed instance itself becomes the stored one, while Realm
            // leaves the argument unmanaged and stores a copy.
            copyIn(object, new IdentityHashMap<>());
            refreshBacklinks();
        }
    }

    /** Deletes every stored object of the class. */
    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (this) {
            LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
            if (table != null) deleteObjects(new ArrayList<>(table.values()), false);
        }
    }

    // region Store internals

    synchronized List<RealmObject> stored(Class<?> clazz) {
        LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>(table.values());
    }

    private List<RealmObject> allStored() {
        List<RealmObject> all = new ArrayList<>();
        for (LinkedHashMap<Object, RealmObject> table : tables.values()) all.addAll(table.values());
        return all;
    }

    /** Removes the objects from the store, nulls links to them and drops them from stored lists. */
    synchronized void deleteObjects(Collection<RealmObject> objects, boolean mustBeStored) {
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmObject o : objects) {
            if (!o.managed) {
                if (mustBeStored) throw new IllegalStateException("Object is not stored in Realm");
                continue;
            }
            gone.add(o);
            o.managed = false;
        }
        if (gone.isEmpty()) return;
        for (LinkedHashMap<Object, RealmObject> table : tables.values()) table.values().removeIf(gone::contains);
        for (RealmObject o : allStored()) {
            for (Field f : plainFields(o.getClass())) {
                Object v = read(f, o);
                if (v != null && gone.contains(v)) write(f, o, null);
                else if (v instanceof List) ((List<?>) v).removeIf(gone::contains);
            }
        }
        refreshBacklinks();
    }

    /** Stores src (deeply) and returns the stored instance for its class and key. */
    private RealmObject copyIn(RealmObject src, Map<RealmObject, RealmObject> seen) {
        RealmObject done = seen.get(src);
        if (done != null) return done;
        Class<?> clazz = src.getClass();
        Object key = read(primaryKey(clazz), src);
        LinkedHashMap<Object, RealmObject> table = tables.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
        RealmObject dst = table.get(key);
        if (dst == null) {
            dst = src;
            table.put(key, src);
            src.managed = true;
        }
        seen.put(src, dst);
        for (Field f : plainFields(clazz)) {
            Object v = read(f, src);
            if (v instanceof RealmObject) {
                v = copyIn((RealmObject) v, seen);
            } else if (v instanceof List) {
                List<Object> items = new ArrayList<>();
                for (Object e : new ArrayList<>((List<?>) v)) {
                    items.add(e instanceof RealmObject ? copyIn((RealmObject) e, seen) : e);
                }
                Object current = read(f, dst);
                if (current instanceof List) {
                    // Refill the stored list in place so references to it stay live.
                    @SuppressWarnings("unchecked") List<Object> list = (List<Object>) current;
                    list.clear();
                    list.addAll(items);
                    continue;
                }
                RealmList<Object> list = new RealmList<>();
                list.addAll(items);
                v = list;
            }
            write(f, dst, v);
        }
        return dst;
    }

    /** Recomputes every @LinkingObjects field of every stored object. */
    private void refreshBacklinks() {
        Map<RealmObject, List<List<Object>>> found = new IdentityHashMap<>();
        Set<String> linkNames = new HashSet<>();
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : tables.entrySet()) {
            List<Backlink> links = backlinkFields(table.getKey());
            if (links.isEmpty()) continue;
            for (Backlink b : links) linkNames.add(b.source);
            for (RealmObject o : table.getValue().values()) {
                List<List<Object>> lists = new ArrayList<>();
                for (int i = 0; i < links.size(); i++) lists.add(new ArrayList<>());
                found.put(o, lists);
            }
        }
        if (found.isEmpty()) return;
        for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : tables.entrySet()) {
            List<Field> sourceFields = new ArrayList<>();
            for (Field f : plainFields(table.getKey())) {
                if (linkNames.contains(f.getName())) sourceFields.add(f);
            }
            if (sourceFields.isEmpty()) continue;
            for (RealmObject source : table.getValue().values()) {
                for (Field f : sourceFields) {
                    Object v = read(f, source);
                    List<?> targets = v instanceof List ? (List<?>) v : Collections.singletonList(v);
                    for (Object target : targets) {
                        List<List<Object>> lists = target == null ? null : found.get(target);
                        if (lists == null) continue;
                        List<Backlink> links = backlinkFields(target.getClass());
                        for (int i = 0; i < links.size(); i++) {
                            Backlink b = links.get(i);
                            if (b.source.equals(f.getName()) && b.element.isInstance(source)) lists.get(i).add(source);
                        }
                    }
                }
            }
        }
        for (Map.Entry<RealmObject, List<List<Object>>> e : found.entrySet()) {
            List<Backlink> links = backlinkFields(e.getKey().getClass());
            for (int i = 0; i < links.size(); i++) {
                write(links.get(i).field, e.getKey(), new RealmResults<>(e.getValue().get(i)));
            }
        }
    }

    /** A @LinkingObjects field: the linking field's name and the linking class. */
    private static final class Backlink {
        final Field field;
        final String source;
        final Class<?> element;

        Backlink(Field field) {
            this.field = field;
            this.source = field.getAnnotation(LinkingObjects.class).value();
            Type t = field.getGenericType();
            if (t instanceof ParameterizedType) t = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (t instanceof WildcardType) t = ((WildcardType) t).getUpperBounds()[0];
            if (t instanceof ParameterizedType) t = ((ParameterizedType) t).getRawType();
            this.element = t instanceof Class ? (Class<?>) t : Object.class;
        }
    }

    // endregion

    // region Reflection

    /** Reads a field by name (walking the class hierarchy); unknown names throw IllegalArgumentException. */
    synchronized Object readField(Object o, String name) {
        Field f = fieldsByName(o.getClass()).get(name);
        if (f == null) {
            throw new IllegalArgumentException("Invalid field name '" + name + "' in " + o.getClass().getSimpleName());
        }
        return read(f, o);
    }

    private Map<String, Field> fieldsByName(Class<?> clazz) {
        Map<String, Field> map = byName.get(clazz);
        if (map != null) return map;
        map = new LinkedHashMap<>();
        List<Field> copied = new ArrayList<>();
        List<Backlink> linking = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || map.containsKey(f.getName())) continue;
                f.setAccessible(true);
                map.put(f.getName(), f);
                if (f.isAnnotationPresent(LinkingObjects.class)) linking.add(new Backlink(f));
                else copied.add(f);
            }
        }
        byName.put(clazz, map);
        plain.put(clazz, copied);
        backlinks.put(clazz, linking);
        return map;
    }

    private List<Field> plainFields(Class<?> clazz) {
        fieldsByName(clazz);
        return plain.get(clazz);
    }

    private List<Backlink> backlinkFields(Class<?> clazz) {
        fieldsByName(clazz);
        return backlinks.get(clazz);
    }

    private Field primaryKey(Class<?> clazz) {
        for (Field f : plainFields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        throw new IllegalArgumentException(clazz.getName() + " has no @PrimaryKey field");
    }

    private static Object read(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion
}
