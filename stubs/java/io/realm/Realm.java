/*
 * Stand-in for Realm Java (io.realm.Realm): Realm's native core can't load on a JVM, so this small
 * replacement keeps the objects of each class as JSON (fields read by reflection through Gson) in a
 * file named after the configuration in the app's files dir. Reads load that file; a write
 * transaction works on a copy of it and writes it back on commit, so the data survive a restart.
 * Only the members the app calls are here.
 */
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Realm {

    /** A block of writes run inside one transaction by executeTransaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    static final Gson GSON = new Gson();
    private static final Object FILE_LOCK = new Object();
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    /** The data being changed while a write transaction is open, else null. */
    private JsonObject transactionData;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        if (getContext() == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // Each call builds a new instance with its own transaction state. Realm instead hands out
        // one reference-counted instance per thread and configuration.
        return new Realm(configuration);
    }

    static synchronized Context getContext() {
        return applicationContext;
    }

    public void beginTransaction() {
        if (transactionData != null) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        // The transaction works on a copy read from the file and holds no write lock. So when two
        // instances write at once, each commits its whole copy and the later commit overwrites the
        // other's changes, whereas Realm serializes write transactions.
        transactionData = readData();
    }

    public void commitTransaction() {
        checkInTransaction();
        writeData(transactionData);
        transactionData = null;
    }

    public void cancelTransaction() {
        checkInTransaction();
        transactionData = null;
    }

    public boolean isInTransaction() {
        return transactionData != null;
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void insert(RealmModel object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
        }
        checkInTransaction();
        // Rows are only appended, with no primary-key check. Realm instead throws when an object
        // whose primary key already exists is inserted.
        tableOf(transactionData, object.getClass()).add(GSON.toJsonTree(object));
    }

    /** The stored rows of a class, from the open transaction or else from the file. */
    List<JsonObject> rowsOf(Class<?> clazz) {
        // Outside a transaction the rows come from a fresh read of the file, a snapshot rather
        // than Realm's live, auto-updating objects.
        JsonObject data = transactionData != null ? transactionData : readData();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : tableOf(data, clazz)) {
            rows.add(element.getAsJsonObject());
        }
        return rows;
    }

    void deleteRow(Class<?> clazz, JsonObject row) {
        checkInTransaction();
        tableOf(transactionData, clazz).remove(row);
    }

    void checkInTransaction() {
        if (transactionData == null) {
            throw new IllegalStateException(
                    "Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static JsonArray tableOf(JsonObject data, Class<?> clazz) {
        String name = clazz.getName();
        JsonArray table = data.getAsJsonArray(name);
        if (table == null) {
            table = new JsonArray();
            data.add(name, table);
        }
        return table;
    }

    private File file() {
        return new File(getContext().getFilesDir(), configuration.getRealmFileName());
    }

    private JsonObject readData() {
        synchronized (FILE_LOCK) {
            File file = file();
            if (!file.exists()) {
                return new JsonObject();
            }
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                JsonElement element = new JsonParser().parse(reader);
                return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (IOException | RuntimeException e) {
                if (configuration.shouldDeleteRealmIfMigrationNeeded()) {
                    return new JsonObject();
                }
                throw new IllegalStateException("Could not read Realm file " + file, e);
            }
        }
    }

    private void writeData(JsonObject data) {
        synchronized (FILE_LOCK) {
            File file = file();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            File temp = new File(file.getPath() + ".tmp");
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            } catch (IOException e) {
                throw new IllegalStateException("Could not write Realm file " + file, e);
            }
            if (!temp.renameTo(file)) {
                file.delete();
                if (!temp.renameTo(file)) {
                    throw new IllegalStateException("Could not write Realm file " + file);
                }
            }
        }
    }
}
