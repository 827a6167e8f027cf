/*
 * Stand-in for Realm Java (io.realm.RealmObject): base class of stored model classes.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {
}
