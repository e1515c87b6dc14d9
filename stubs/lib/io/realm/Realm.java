// Stand-in for Realm Java (io.realm), which needs its Android native library and a Gradle
// bytecode transform: only the members the app calls. Objects are kept as JSON in one file in the
// app's files dir, so they outlive an instance; every object handed out is a detached copy, and
// copyToRealmOrUpdate upserts by the field marked @PrimaryKey.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class Realm implements Closeable {

    private static File file;
    static final Gson GSON = new Gson();

    /** Read from the file on first use, and again at each beginTransaction. */
    private JsonObject tables;
    private boolean inTransaction;
    private boolean closed;

    private Realm() {
    }

    public static synchronized void init(Context context) {
        file = new File(context.getFilesDir(), "default.realm.json");
    }

    /**
     * Each call builds a new instance in this stub, and close marks only that one closed; Realm
     * Java hands back the thread's cached instance and counts references to it.
     */
    public static synchronized Realm getDefaultInstance() {
        if (file == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm();
    }

    private static synchronized JsonObject load() {
        try {
            if (file.exists()) {
                return new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new JsonObject();
    }

    /**
     * This stub starts a transaction at once, unlike Realm Java, which blocks while another write
     * transaction is open; here the last commit writes its whole snapshot, so changes another
     * instance committed in between are lost.
     */
    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        tables = load();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkWrite();
        synchronized (Realm.class) {
            try {
                Files.write(file.toPath(), tables.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        inTransaction = false;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz, table(clazz));
    }

    /**
     * Any non-null object is accepted in this stub, unlike Realm Java, which throws
     * IllegalArgumentException for an object that is not a valid managed one.
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        return copy(object);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkWrite();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        Field key = null;
        for (Class<?> c = object.getClass(); c != null && key == null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) key = f;
            }
        }
        if (key == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no @PrimaryKey");
        }
        JsonObject row = GSON.toJsonTree(object).getAsJsonObject();
        JsonArray table = table(object.getClass());
        String name = columnName(object.getClass(), key.getName());
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i).getAsJsonObject().get(name).equals(row.get(name))) {
                table.remove(i);
                break;
            }
        }
        table.add(row);
        return copy(object);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkWrite();
        tables.add(clazz.getName(), new JsonArray());
    }

    @Override
    public void close() {
        closed = true;
    }

    private JsonArray table(Class<?> clazz) {
        if (tables == null) {
            tables = load();
        }
        JsonElement t = tables.get(clazz.getName());
        if (t == null) {
            t = new JsonArray();
            tables.add(clazz.getName(), t);
        }
        return t.getAsJsonArray();
    }

    /** The JSON key under which Gson keeps a field. */
    static String columnName(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                SerializedName s = c.getDeclaredField(fieldName).getAnnotation(SerializedName.class);
                return s == null ? fieldName : s.value();
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        return (E) GSON.fromJson(GSON.toJsonTree(object), object.getClass());
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed");
    }

    private void checkWrite() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }
}
