/*
 * Stand-in for Realm Java (io.realm.RealmObject): base class of stored model classes. An object read
 * from the Realm stand-in remembers its stored row, so it can delete itself. Its own fields are
 * transient so they are never stored.
 */
package io.realm;

import com.google.gson.JsonObject;

public abstract class RealmObject implements RealmModel {

    transient Realm realm;
    transient JsonObject row;

    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm.deleteRow(getClass(), row);
        realm = null;
        row = null;
    }

    public final boolean isManaged() {
        return realm != null;
    }
}
