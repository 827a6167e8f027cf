/*
 * Sets up app-wide services when the process starts: MultiDex, a connectivity broadcast receiver,
 * a Picasso singleton and the default Realm configuration. It also keeps a static connected flag,
 * changed only through markConnected and markDisconnected.
 */
package com.garvovan.creator;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import androidx.multidex.MultiDex;

import com.garvovan.creator.parsing.CheckConnectivity;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.concurrent.Executors;

/**
 * Application class which register network connectivity receiver.
 */

public class MyApplication extends Application {

    private CheckConnectivity connectivityReceiver;
    private boolean receiverRegistered = false;
    /**
     * Static and process-wide; it stays false until markConnected is called.
     */
    private static boolean connected;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        /* Register broadcast receiver */
        connectivityReceiver = new CheckConnectivity();
        // Registration runs on an AsyncTask background thread; receiverRegistered stops a second
        // registration if the task runs again.
        new ConnectivityReceiverRegistrar().execute();
        Picasso.Builder builder = new Picasso.Builder(this);
        // A single thread loads images, so Picasso works through requests one at a time.
        builder.executor(Executors.newSingleThreadExecutor());
        // The LRU memory cache takes its size from the device's heap limit.
        builder.memoryCache(new LruCache(this));
        Picasso.setSingletonInstance(builder.build());

        // Initialize Realm database
        Realm.init(this);
        // A schema change that needs a migration deletes favourites.db instead of migrating it, so
        // stored favourites are lost.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name("favourites.db")
                .schemaVersion(1L)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);
    }

    class ConnectivityReceiverRegistrar extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            if (!receiverRegistered) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                registerReceiver(connectivityReceiver,intentFilter);
                receiverRegistered = true;
            }
            return null;
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void markConnected() {
        connected = true;
    }

    public static void markDisconnected() {
        connected = false;
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, never on production
        // devices, so on real devices the receiver stays registered for the life of the process.
        unregisterReceiver(connectivityReceiver);
        super.onTerminate();
    }
}
