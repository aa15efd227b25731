// Stand-in for Realm Java (io.realm.RealmQuery): filters and sorts the objects of one class in the
// in-memory store. Conditions are ANDed; or() starts a new alternative within the current group
// (so AND binds tighter than OR); beginGroup/endGroup nest. A field name may be a dotted link path
// ("equipment.id", "categories.id"), which matches when any value reached along it matches.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<?> clazz;
    /** Open groups, innermost first; a group is a list of alternatives, each a list of ANDed tests. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private String[] sortFields = new String[0];
    private Sort[] sortOrders = new Sort[0];

    RealmQuery(Realm realm, Class<?> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.push(newGroup());
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return where(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return where(fieldName, v -> v != null && value != null && compare(v, value) >= 0);
    }

    /** Matches when the value equals one of {@code values}; an empty array matches nothing. */
    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return where(fieldName, v -> {
            for (Integer candidate : values == null ? new Integer[0] : values) {
                if (same(v, candidate)) return true;
            }
            return false;
        });
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new IllegalStateException("endGroup() without beginGroup()");
        List<List<Predicate<Object>>> group = groups.pop();
        return add(o -> matches(group, o));
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(new String[] {fieldName}, new Sort[] {Sort.ASCENDING});
    }

    /** Sorts by each field in turn; nulls come first when ascending. */
    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match");
        }
        this.sortFields = fieldNames.clone();
        this.sortOrders = sortOrders.clone();
        return this;
    }

    /** Evaluates the query against the store as it is now. */
    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        if (groups.size() != 1) throw new IllegalStateException("beginGroup() without endGroup()");
        synchronized (realm) {
            List<E> result = new ArrayList<>();
            for (RealmObject o : realm.stored(clazz)) {
                if (matches(groups.peek(), o)) result.add((E) o);
            }
            result.sort((a, b) -> {
                for (int i = 0; i < sortFields.length; i++) {
                    List<Object> va = values(a, sortFields[i]);
                    List<Object> vb = values(b, sortFields[i]);
                    Object x = va.isEmpty() ? null : va.get(0);
                    Object y = vb.isEmpty() ? null : vb.get(0);
                    int c = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : compare(x, y));
                    if (c != 0) return sortOrders[i] == Sort.DESCENDING ? -c : c;
                }
                return 0;
            });
            return new RealmResults<>(result);
        }
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    // region Internals

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private RealmQuery<E> add(Predicate<Object> test) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(test);
        return this;
    }

    /** Adds a condition that holds when any value reached along the path passes the test. */
    private RealmQuery<E> where(String path, Predicate<Object> test) {
        return add(o -> {
            for (Object v : values(o, path)) {
                if (test.test(v)) return true;
            }
            return false;
        });
    }

    /** True when an alternative holds all its tests, or when the group has no tests at all. */
    private static boolean matches(List<List<Predicate<Object>>> group, Object o) {
        boolean any = false;
        for (List<Predicate<Object>> alternative : group) {
            if (alternative.isEmpty()) continue;
            any = true;
            if (alternative.stream().allMatch(t -> t.test(o))) return true;
        }
        return !any;
    }

    /** Values at the end of a dotted path; lists fan out and a null link stops its branch. */
    private List<Object> values(Object o, String path) {
        List<Object> current = Collections.singletonList(o);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object x : current) {
                if (x == null) continue;
                Object v = realm.readField(x, name);
                if (v instanceof List) next.addAll((List<?>) v);
                else next.add(v);
            }
            current = next;
        }
        return current;
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) return a == b;
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        return a.equals(b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if ((a instanceof Double || a instanceof Float) || (b instanceof Double || b instanceof Float)) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    // endregion
}
