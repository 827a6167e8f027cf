package com.garvovan.creator.database;

import android.app.Activity;
import android.app.Application;

import com.garvovan.creator.model.Favourite;

import io.realm.n;
import io.realm.r;
import io.realm.z;

public class FavouritesStore {
    private final n realm;
    private static FavouritesStore instance;

    public FavouritesStore(final Application application) {
        r.a_2 configBuilder = new r.a_2().a("favourites.db").a(1L).a();
        realm = n.b(configBuilder.b());
    }

    /**
     * Builds one shared store from the activity's application on the first call; every later call
     * returns that same instance and ignores the activity passed.
     */
    public static FavouritesStore getInstance(final Activity activity) {
        if (instance == null) {
            instance = new FavouritesStore(activity.getApplication());
        }
        return instance;
    }

    public n getRealm() {
        return realm;
    }

    public z<Favourite> getFavourites() {
        z<Favourite> query = realm.a(Favourite.class).a();
        return query;
    }

    public Favourite getFavourite(final int id) {
        return realm.a(Favourite.class).a("id", id).b();
    }
}
