// Stand-in for the Realm database (io.realm; its engine is native Android code that does not load on the JVM):
// the store of one file. It keeps the model objects themselves in memory, one table per class, and
// writes everything as JSON to the file on each commit. Objects are live: a change made to a
// stored object inside a transaction is in the store, and the commit writes it.
package io.realm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.realm.exceptions.RealmFileException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * File format: {"schemaVersion": n, "tables": {"RMTag": {"class": "...", "fields": [...],
 * "rows": [{"name": ..., ...}]}}}. A field that links to other objects holds their row indexes in
 * the linked class's table. Table lists are guarded by this object's monitor; writers take the
 * write lock, one thread at a time.
 */
final class RealmStore {
    private static final Gson GSON = new Gson();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();

    private final File mFile;
    private final Map<String, Table> mTables = new LinkedHashMap<>();
    private final ReentrantLock mWriteLock = new ReentrantLock();
    private long mVersion;
    /** The JSON of the last commit, restored by cancel. */
    private String mCommitted;
    /** Open Realm instances, counted by Realm under its class lock. */
    int openCount;

    private static final class Table {
        final Class<? extends RealmObject> type;
        final List<RealmObject> rows = new ArrayList<>();

        Table(Class<? extends RealmObject> type) {
            this.type = type;
        }
    }

    private RealmStore(File file) {
        mFile = file;
    }

    /**
     * Reads the file (a missing one is a new, empty store). If its schema version is lower than
     * the configured one, the migration runs; afterwards every stored class must have all the
     * fields of its Java class in its schema, or the migration was wrong.
     */
    static RealmStore open(RealmConfiguration config) {
        RealmStore store = new RealmStore(config.getFile());
        long newVersion = config.getSchemaVersion();
        if (store.mFile.exists()) {
            String json;
            try {
                json = new String(Files.readAllBytes(store.mFile.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new RealmFileException("Cannot read " + store.mFile, e);
            }
            JsonObject root;
            try {
                root = JsonParser.parseString(json).getAsJsonObject();
            } catch (JsonParseException | IllegalStateException e) {
                throw new RealmFileException("Corrupt file " + store.mFile, e);
            }
            long oldVersion = root.get("schemaVersion").getAsLong();
            if (oldVersion > newVersion) {
                throw new IllegalArgumentException("Schema version " + newVersion
                        + " is lower than the stored version " + oldVersion + " of " + store.mFile);
            }
            Map<String, Set<String>> schema = store.load(root);
            if (oldVersion < newVersion && config.getMigration() != null) {
                config.getMigration().migrate(new DynamicRealm(new RealmSchema(schema)), oldVersion, newVersion);
            }
            // Only fields of the Java class that are missing from a stored class's schema fail
            // here, and they fail with IllegalStateException. Realm throws
            // RealmMigrationNeededException instead, and it also does so for stored fields that
            // the Java class no longer has, which this loop never looks at.
            for (Table table : store.mTables.values()) {
                Set<String> stored = schema.get(table.type.getSimpleName());
                for (String field : fields(table.type).keySet()) {
                    if (!stored.contains(field)) {
                        throw new IllegalStateException("Migration is required: field '" + field + "' of "
                                + table.type.getSimpleName() + " is not in the schema of " + store.mFile
                                + " (version " + oldVersion + ", configured " + newVersion + ")");
                    }
                }
            }
        }
        store.mVersion = newVersion;
        synchronized (store) {
            store.save();
        }
        return store;
    }

    void begin() {
        if (mWriteLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        mWriteLock.lock();
    }

    void commit() {
        checkInTransaction();
        try {
            synchronized (this) {
                save();
            }
        } finally {
            mWriteLock.unlock();
        }
    }

    /**
     * Every object handed out before the cancel is detached, because its store becomes null. The
     * tables are then rebuilt from the last committed JSON as new instances. In Realm, objects
     * that existed before the transaction stay valid after cancelTransaction.
     */
    void cancel() {
        checkInTransaction();
        try {
            synchronized (this) {
                for (Table table : mTables.values()) {
                    for (RealmObject object : table.rows) {
                        object.store = null;
                    }
                }
                mTables.clear();
                load(JsonParser.parseString(mCommitted).getAsJsonObject());
            }
        } finally {
            mWriteLock.unlock();
        }
    }

    boolean inTransaction() {
        return mWriteLock.isHeldByCurrentThread();
    }

    synchronized <E extends RealmObject> E create(Class<E> type) {
        checkInTransaction();
        E object = newInstance(type);
        object.store = this;
        table(type).rows.add(object);
        return object;
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> rows(Class<E> type) {
        return new ArrayList<>((List<E>) table(type).rows);
    }

    /**
     * Removes the object and every link to it: it leaves each list that holds it, and a single
     * link to it becomes null.
     */
    synchronized void delete(RealmObject object) {
        checkInTransaction();
        table(object.getClass()).rows.removeIf(o -> o == object);
        for (Table table : mTables.values()) {
            for (Field field : fields(table.type).values()) {
                for (RealmObject row : table.rows) {
                    Object value = read(field, row);
                    if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(o -> o == object);
                    } else if (value == object) {
                        write(field, row, null);
                    }
                }
            }
        }
        object.store = null;
    }

    /**
     * The value of a field of a model object, by its Java name.
     */
    static Object get(Object object, String fieldName) {
        Field field = fields(object.getClass()).get(fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in "
                    + object.getClass().getSimpleName());
        }
        return read(field, object);
    }

    private void checkInTransaction() {
        if (!mWriteLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }

    private Table table(Class<? extends RealmObject> type) {
        return mTables.computeIfAbsent(type.getSimpleName(), name -> new Table(type));
    }

    /**
     * Fills the tables from the JSON and returns the stored schema (class name -> field names).
     */
    private Map<String, Set<String>> load(JsonObject root) {
        Map<String, Set<String>> schema = new LinkedHashMap<>();
        JsonObject tables = root.getAsJsonObject("tables");
        // All objects are made first, so that links can be resolved while the fields are set.
        for (Map.Entry<String, JsonElement> entry : tables.entrySet()) {
            JsonObject json = entry.getValue().getAsJsonObject();
            Class<? extends RealmObject> type;
            try {
                type = Class.forName(json.get("class").getAsString()).asSubclass(RealmObject.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Model class of table " + entry.getKey() + " not found", e);
            }
            Set<String> fields = new LinkedHashSet<>();
            for (JsonElement field : json.getAsJsonArray("fields")) {
                fields.add(field.getAsString());
            }
            schema.put(entry.getKey(), fields);
            Table table = table(type);
            for (int i = json.getAsJsonArray("rows").size(); i > 0; i--) {
                RealmObject object = newInstance(type);
                object.store = this;
                table.rows.add(object);
            }
        }
        for (Map.Entry<String, JsonElement> entry : tables.entrySet()) {
            Table table = mTables.get(entry.getKey());
            JsonArray rows = entry.getValue().getAsJsonObject().getAsJsonArray("rows");
            Map<String, Field> fields = fields(table.type);
            for (int i = 0; i < rows.size(); i++) {
                for (Map.Entry<String, JsonElement> value : rows.get(i).getAsJsonObject().entrySet()) {
                    Field field = fields.get(value.getKey());
                    if (field != null) {
                        write(field, table.rows.get(i), fromJson(field, value.getValue()));
                    }
                }
            }
        }
        return schema;
    }

    /**
     * Each commit rewrites the whole store as JSON, through a temporary file and an atomic move.
     * Realm's file is binary.
     */
    private void save() {
        Map<RealmObject, Integer> index = new IdentityHashMap<>();
        for (Table table : mTables.values()) {
            for (int i = 0; i < table.rows.size(); i++) {
                index.put(table.rows.get(i), i);
            }
        }
        JsonObject tables = new JsonObject();
        for (Map.Entry<String, Table> entry : mTables.entrySet()) {
            Map<String, Field> fields = fields(entry.getValue().type);
            JsonArray names = new JsonArray();
            fields.keySet().forEach(names::add);
            JsonArray rows = new JsonArray();
            for (RealmObject object : entry.getValue().rows) {
                JsonObject row = new JsonObject();
                for (Field field : fields.values()) {
                    row.add(field.getName(), toJson(read(field, object), index));
                }
                rows.add(row);
            }
            JsonObject table = new JsonObject();
            table.addProperty("class", entry.getValue().type.getName());
            table.add("fields", names);
            table.add("rows", rows);
            tables.add(entry.getKey(), table);
        }
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", mVersion);
        root.add("tables", tables);
        String json = GSON.toJson(root);
        File temp = new File(mFile.getPath() + ".tmp");
        try {
            File dir = mFile.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            Files.write(temp.toPath(), json.getBytes(StandardCharsets.UTF_8));
            Files.move(temp.toPath(), mFile.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new RealmFileException("Cannot write " + mFile, e);
        }
        mCommitted = json;
    }

    private static JsonElement toJson(Object value, Map<RealmObject, Integer> index) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof RealmObject) {
            return new JsonPrimitive(indexOf((RealmObject) value, index));
        }
        if (value instanceof RealmList) {
            JsonArray array = new JsonArray();
            for (Object element : (RealmList<?>) value) {
                array.add(element instanceof RealmObject
                        ? new JsonPrimitive(indexOf((RealmObject) element, index)) : GSON.toJsonTree(element));
            }
            return array;
        }
        return GSON.toJsonTree(value);
    }

    private static int indexOf(RealmObject object, Map<RealmObject, Integer> index) {
        Integer i = index.get(object);
        if (i == null) {
            throw new IllegalStateException("A link points to an object that is not stored: " + object);
        }
        return i;
    }

    private Object fromJson(Field field, JsonElement json) {
        if (json.isJsonNull()) {
            return null;
        }
        Class<?> type = field.getType();
        if (RealmObject.class.isAssignableFrom(type)) {
            return mTables.get(type.getSimpleName()).rows.get(json.getAsInt());
        }
        if (RealmList.class.isAssignableFrom(type)) {
            Class<?> elementType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            RealmList<Object> list = new RealmList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                list.add(RealmObject.class.isAssignableFrom(elementType)
                        ? mTables.get(elementType.getSimpleName()).rows.get(element.getAsInt())
                        : GSON.fromJson(element, elementType));
            }
            return list;
        }
        return GSON.fromJson(json, field.getGenericType());
    }

    /**
     * The stored fields of a model class by name: all its own fields that are neither static nor
     * transient.
     */
    private static Map<String, Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, t -> {
            Map<String, Field> fields = new LinkedHashMap<>();
            for (Class<?> c = t; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.put(field.getName(), field);
                    }
                }
            }
            return fields;
        });
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> type) {
        try {
            Constructor<E> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a constructor without arguments", e);
        }
    }
}
