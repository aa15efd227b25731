// Stand-in for Realm Java (io.realm.RealmObject): base class of the models kept in the in-memory
// process-wide store of Realm.
package io.realm;

public abstract class RealmObject {
    /** True while this instance is the stored one for its class and primary key. */
    volatile boolean managed;

    public boolean isManaged() {
        return managed;
    }

    /**
     * Removes this object from the store; links to it become null and it leaves the lists of
     * other stored objects. Throws IllegalStateException if it is not stored.
     */
    public void deleteFromRealm() {
        Realm.getDefaultInstance().deleteObjects(java.util.Collections.singletonList(this), true);
    }
}
