/*
 * Stand-in for Realm Java (io.realm.RealmModel): the marker type of classes the Realm stand-in
 * stores.
 */
package io.realm;

public interface RealmModel {
}
