// Stand-in for the Realm database (io.realm; its engine is native Android code that does not load on the JVM): an instance is a handle on the one shared in-memory store of its file (see RealmStore), usable
// from any thread. Write transactions are serialized by the store's write lock, as in Realm.
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Realm {
    private static File sFilesDir;
    private static RealmConfiguration sDefaultConfiguration;
    /** Open stores by file path; a store stays loaded until deleteRealm. */
    private static final Map<String, RealmStore> sStores = new HashMap<>();

    private final RealmStore mStore;
    private boolean mClosed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmStore store) {
        mStore = store;
    }

    public static synchronized void init(Context context) {
        sFilesDir = context.getFilesDir();
    }

    static synchronized File filesDir() {
        if (sFilesDir == null) {
            throw new IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration");
        }
        return sFilesDir;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    /**
     * Loads the store on first use (running the migration if the file's schema version is
     * older). Throws RealmFileException if the file cannot be read.
     */
    public static synchronized Realm getDefaultInstance() {
        if (sDefaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration first");
        }
        String path = sDefaultConfiguration.getFile().getPath();
        RealmStore store = sStores.get(path);
        if (store == null) {
            store = RealmStore.open(sDefaultConfiguration);
            sStores.put(path, store);
        }
        store.openCount++;
        return new Realm(store);
    }

    /**
     * Deletes the file and drops its store. Every instance on it must be closed.
     */
    public static synchronized boolean deleteRealm(RealmConfiguration configuration) {
        File file = configuration.getFile();
        RealmStore store = sStores.get(file.getPath());
        if (store != null && store.openCount > 0) {
            throw new IllegalStateException("The Realm is still open: " + file);
        }
        sStores.remove(file.getPath());
        return !file.exists() || file.delete();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(mStore, clazz);
    }

    /**
     * Adds a new object with default field values. Needs a write transaction.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkOpen();
        return mStore.create(clazz);
    }

    /**
     * Waits while another thread writes. Throws if this thread is already writing.
     */
    public void beginTransaction() {
        checkOpen();
        mStore.begin();
    }

    /**
     * Writes the whole store to its file and lets other writers in.
     */
    public void commitTransaction() {
        checkOpen();
        mStore.commit();
    }

    /**
     * Puts the store back to the last commit. Objects read during the transaction are then
     * detached: read them again.
     */
    public void cancelTransaction() {
        checkOpen();
        mStore.cancel();
    }

    /**
     * True while the calling thread holds the write transaction of this store.
     */
    public boolean isInTransaction() {
        return !mClosed && mStore.inTransaction();
    }

    /**
     * Runs the transaction in a write transaction and commits it; if it throws, the write is
     * cancelled and the exception passed on.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public void close() {
        synchronized (Realm.class) {
            if (!mClosed) {
                mClosed = true;
                mStore.openCount--;
            }
        }
    }

    private void checkOpen() {
        if (mClosed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }
}
