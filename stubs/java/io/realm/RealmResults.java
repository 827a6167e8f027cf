/*
 * Stand-in for Realm Java (io.realm.RealmResults): the objects a query found, as a List, which can
 * delete them all from the Realm stand-in. Only the members the app calls are here.
 */
package io.realm;

import com.google.gson.JsonObject;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> objects;
    private final List<JsonObject> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> objects, List<JsonObject> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.objects = objects;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /** Deletes every object of these results from the Realm; true if there were any. */
    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        if (rows.isEmpty()) {
            return false;
        }
        for (JsonObject row : rows) {
            realm.deleteRow(clazz, row);
        }
        objects.clear();
        rows.clear();
        return true;
    }
}
