// Stand-in for Realm Java (io.realm.RealmList): a plain list of models or values, held by models
// kept in the in-memory store of Realm.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }

    /** Deletes every stored element from the store, then clears this list. */
    public void deleteAllFromRealm() {
        List<RealmObject> stored = new ArrayList<>();
        for (Object e : this) {
            if (e instanceof RealmObject && ((RealmObject) e).isManaged()) stored.add((RealmObject) e);
        }
        Realm.getDefaultInstance().deleteObjects(stored, false);
        clear();
    }
}
