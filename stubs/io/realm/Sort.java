// Stand-in for Realm Java (io.realm.Sort): sort direction for RealmQuery.sort.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
