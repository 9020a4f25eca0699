/*
 * Owns the app's Realm database: initDao opens it on a single worker thread, runs schema
 * migrations and seeds the built-in tags. Most helpers queue work on that same worker and run it
 * against the shared mRealm, since a Realm instance may only be used on the thread that opened it,
 * so listeners are called on the worker, inside the transaction. The executor runs tasks in
 * submission order, so initDao has to be queued before any other worker call. Other threads use
 * beginTransaction, commitTransaction and getInstance, which keep one instance per thread.
 */
package com.ixretia.tagphoto.utils;

import android.content.Context;

import com.ixretia.tagphoto.mvp.model.realm.RMAsset;
import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.orhanobut.logger.Logger;
import com.xuqiqiang.uikit.utils.Cache;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmSchema;
import io.realm.exceptions.RealmError;
import io.realm.exceptions.RealmFileException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RealmUtils {
    /**
     * Tag names seeded into the database by initDao, guarded by a Cache flag so the seeding runs
     * once.
     */
    private static final String[] BUILT_IN_TAGS = new String[]{"临时", "工作", "停车", "私人"};

    private static Realm mRealm;
    /**
     * Upgrades older files to schema version 2 step by step: a version 0 file gets the four RMTag
     * usage fields, oldVersion is bumped to 1 so the next block also runs, and it then gets
     * RMAsset.used_amount; a version 1 file gets only used_amount.
     */
    private static RealmMigration migration = new RealmMigration() {
        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            RealmSchema schema = realm.getSchema();
            if (oldVersion == 0) {
                schema.get("RMTag")
                        .addField("filter_use_count", int.class)//过滤按钮使用次数
                        .addField("marking_use_count", int.class)//打标按钮使用次数
                        .addField("last_filter_use_date", int.class)//最后使用过滤
                        .addField("last_marking_use_date", int.class);//最后使用打标
                oldVersion++;
            }
            if (oldVersion == 1) {
                schema.get("RMAsset").addField("used_amount", int.class);//打标次数
            }
        }
    };
    /**
     * Realm instances are confined to the thread that opened them, so they are kept per thread id.
     * Threads register and look up their own entries at the same time, so the map is concurrent.
     */
    private static Map<Long, Realm> mLocalRealms = new ConcurrentHashMap<>();
    /**
     * -1 means not looked up yet; Java thread ids are positive, so it matches no real thread until
     * getInstance sets it.
     */
    private static long mMainThreadId = -1;
    /**
     * Single worker thread: every queued call runs one at a time on the thread that opened mRealm.
     */
    private static ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    public static void initDao(Context context, Runnable callback) {
        mExecutorService.execute(() -> {
            // A repeated initDao only runs the callback, so opening and seeding happen once.
            if (mRealm != null) {
                callback.run();
                return;
            }
            Realm.init(context);
            RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                    .name("defaultDB.realm")
                    .schemaVersion(2)
                    .migration(migration)
                    .build();
            Realm.setDefaultConfiguration(realmConfig);
            try {
                mRealm = Realm.getDefaultInstance();
            } catch (RealmError | RealmFileException e) {
                // If the file cannot be opened it is deleted and recreated empty, losing all
                // stored assets and tags.
                Realm.deleteRealm(realmConfig);
                Realm.setDefaultConfiguration(realmConfig);
                mRealm = Realm.getDefaultInstance();
            }
            // Registers mRealm under the worker's id, so beginTransaction and commitTransaction on
            // the worker reuse it and never close it.
            mLocalRealms.put(Thread.currentThread().getId(), mRealm);
            if (!Cache.readBoolean("hasSetupBuiltInTags", false)) {
                // The flag is written before the tags are created; getOrCreateRMTag skips names
                // that already exist, so a rerun adds no duplicates.
                Cache.writeBoolean("hasSetupBuiltInTags", true);
                mRealm.executeTransaction(realm -> {
                    for (String builtInTag : BUILT_IN_TAGS) {
                        getOrCreateRMTag(mRealm, builtInTag);
                    }
                });
            }
            // The callback runs on the worker thread, not the caller's.
            callback.run();
        });
    }

    /**
     * Runs the body against mRealm on the worker without opening a write transaction, so it suits
     * reads or bodies that manage their own; a null transaction is skipped.
     */
    public static void execute(Realm.Transaction transaction) {
        mExecutorService.execute(() -> {
            if (transaction != null) {
                transaction.execute(mRealm);
            }
        });
    }

    /**
     * Like execute, but wraps the body in a write transaction on mRealm, which Realm commits when
     * the body returns or cancels if it throws.
     */
    public static void executeTransaction(Realm.Transaction transaction) {
        mExecutorService.execute(() -> {
            mRealm.executeTransaction(transaction);
        });
    }

    /**
     * Begins a write on this thread's registered instance (the main thread's after getInstance, or
     * the worker's mRealm), opening and registering one if there is none. Pair it with
     * commitTransaction on the same thread.
     */
    public static void beginTransaction() {
        long threadId = Thread.currentThread().getId();
        Realm localRealm = mLocalRealms.get(threadId);
        if (localRealm == null) {
            localRealm = Realm.getDefaultInstance();
            mLocalRealms.put(threadId, localRealm);
        }
        localRealm.beginTransaction();
    }

    /**
     * Commits this thread's instance. One that beginTransaction opened is closed and unregistered;
     * mRealm and the main thread's instance stay open. Does nothing if none is registered.
     */
    public static void commitTransaction() {
        long threadId = Thread.currentThread().getId();
        Realm localRealm = mLocalRealms.get(threadId);
        if (localRealm != null) {
            localRealm.commitTransaction();
            if (localRealm != mRealm && threadId != mMainThreadId) {
                localRealm.close();
                mLocalRealms.remove(threadId);
            }
        }
    }

    /**
     * Returns the instance registered for the calling thread; on the main thread one is opened and
     * kept on first use, while any other thread that has not registered one gets null.
     */
    public static Realm getInstance() {
        long threadId = Thread.currentThread().getId();
        Realm localRealm = mLocalRealms.get(threadId);
        if (localRealm == null) {
            if (mMainThreadId == -1) {
                mMainThreadId = com.xuqiqiang.uikit.utils.Utils.mMainHandler.getLooper().getThread().getId();
            }
            if (mMainThreadId == threadId) {
                localRealm = Realm.getDefaultInstance();
                mLocalRealms.put(mMainThreadId, localRealm);
            }
        }
        return localRealm;
    }

    /**
     * Reads through mRealm, so it may only be called on the worker thread.
     */
    private static RMAsset getRMAsset(String file_name) {
        return getRMAsset(mRealm, file_name);
    }

    public static RMAsset getRMAsset(Realm realm, String file_name) {
        return realm.where(RMAsset.class).equalTo("file_name", file_name).findFirst();
    }

    /**
     * Looks up the first asset with this file name and creates one only when none exists;
     * createObject needs an open write transaction on realm.
     */
    public static RMAsset getOrCreateRMAsset(Realm realm, String file_name) {
        RMAsset asset = getRMAsset(realm, file_name);
        if (asset == null) {
            Logger.d("createObject");
            asset = realm.createObject(RMAsset.class);
            asset.setFile_name(file_name);
        }
        return asset;
    }

    /**
     * Returns the asset that was deleted, or null if none matched; once deleted, the returned
     * object is no longer valid to read.
     */
    public static RMAsset deleteRMAsset(Realm realm, String file_name) {
        RMAsset asset = getRMAsset(realm, file_name);
        if (asset != null) {
            asset.deleteFromRealm();
        }
        return asset;
    }

    /**
     * Runs lookup and listener inside one write transaction on the worker, so edits the listener
     * makes are committed together; the asset passed may be null.
     */
    public static void getRMAsset(String file_name, RMAssetListener listener) {
        mExecutorService.execute(() -> {
            mRealm.executeTransaction(r -> {
                RMAsset asset = getRMAsset(file_name);
                if (listener != null) {
                    listener.onGet(r, asset);
                }
            });
        });
    }

    /**
     * Same pattern, but the listener always gets an asset, newly created if needed.
     */
    public static void getOrCreateRMAsset(String file_name, RMAssetListener listener) {
        mExecutorService.execute(() -> {
            mRealm.executeTransaction(realm -> {
                RMAsset asset = getOrCreateRMAsset(realm, file_name);
                if (listener != null) {
                    listener.onGet(realm, asset);
                }
            });
        });
    }

    public static void deleteRMAsset(String file_name, RMAssetListener listener) {
        mExecutorService.execute(() -> {
            mRealm.executeTransaction(realm -> {
                RMAsset asset = deleteRMAsset(realm, file_name);
                if (listener != null) {
                    listener.onGet(realm, asset);
                }
            });
        });
    }

    public static void createRMTag(String tag_name, RMTagListener listener) {
        mExecutorService.execute(() -> {
            mRealm.executeTransaction(realm -> {
                // Always adds a new tag, even when one with this name already exists; create_date
                // is milliseconds since the epoch.
                RMTag tag = mRealm.createObject(RMTag.class);
                tag.setName(tag_name);
                tag.setCreate_date(System.currentTimeMillis());
                if (listener != null) {
                    listener.onGet(realm, tag);
                }
            });
        });
    }

    private static RMTag getRMTag(String name) {
        return getRMTag(mRealm, name);
    }

    public static RMTag getRMTag(Realm realm, String name) {
        return realm.where(RMTag.class).equalTo("name", name).findFirst();
    }

    public static RMTag getOrCreateRMTag(Realm realm, String name) {
        RMTag rmTag = getRMTag(realm, name);
        if (rmTag == null) {
            Logger.d("createObject");
            rmTag = realm.createObject(RMTag.class);
            rmTag.setName(name);
            rmTag.setCreate_date(System.currentTimeMillis());
        }
        return rmTag;
    }

    public static void getRMTag(String name, RMTagListener listener) {
        mExecutorService.execute(() -> {
            mRealm.executeTransaction(r -> {
                RMTag tag = getRMTag(r, name);
                if (listener != null) {
                    listener.onGet(r, tag);
                }
            });
        });
    }

    /**
     * RecommendUtils.fetchTags goes through here, so its scoring runs on the worker inside this
     * transaction.
     */
    public static void getOrCreateRMTag(String name, RMTagListener listener) {
        mExecutorService.execute(() -> {
            mRealm.executeTransaction(realm -> {
                RMTag rmTag = getOrCreateRMTag(realm, name);
                if (listener != null) {
                    listener.onGet(realm, rmTag);
                }
            });
        });
    }

    /**
     * Called on the worker thread with the realm in use; the realm and objects passed must not be
     * used on another thread.
     */
    public interface RMAssetListener {
        void onGet(Realm realm, RMAsset asset);
    }

    public interface RMTagListener {
        void onGet(Realm realm, RMTag rmTag);
    }
}
