/*
 * Shares a single Realm database of Favourite records across the app. getInstance creates it on
 * first use from the Activity's Application, and later calls reuse it. Callers query through
 * getFavourites and getFavourite or write through getRealm.
 */
package com.garvovan.creator.database;

import android.app.Activity;
import android.app.Application;

import com.garvovan.creator.model.Favourite;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

public class FavouritesStore {
    private final Realm realm;
    private static FavouritesStore instance;

    public FavouritesStore(final Application application) {
        // The data lives in its own file, "favourites.db". If the schema no longer matches version
        // 1, the stored favourites are deleted and not migrated.
        RealmConfiguration.Builder configBuilder = new RealmConfiguration.Builder().name("favourites.db").schemaVersion(1L).deleteRealmIfMigrationNeeded();
        realm = Realm.getInstance(configBuilder.build());
    }

    public static FavouritesStore getInstance(final Activity activity) {
        if (instance == null) {
            // Passing the Application, not the Activity, keeps the shared instance from holding on
            // to a screen that has closed.
            instance = new FavouritesStore(activity.getApplication());
        }
        return instance;
    }

    public Realm getRealm() {
        return realm;
    }

    public RealmResults<Favourite> getFavourites() {
        RealmResults<Favourite> query = realm.where(Favourite.class).findAll();
        return query;
    }

    /**
     * Matches on the "id" field and returns null when no record has that id.
     */
    public Favourite getFavourite(final int id) {
        return realm.where(Favourite.class).equalTo("id", id).findFirst();
    }
}
