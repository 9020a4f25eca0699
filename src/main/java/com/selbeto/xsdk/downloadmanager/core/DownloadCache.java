/*
 * Saves every download's config as one JSON list under a single cache key and restarts them from
 * it later. Each save snapshots all beans in DownloadUIManager.sDownloadBeans on one background
 * thread, so writes run one at a time in the order they were queued. High-priority saves always
 * queue. Low-priority saves are skipped within 3 seconds of the last queued save. restore reads
 * the list back and starts each config with a BaseDownloadListener.
 */
package com.selbeto.xsdk.downloadmanager.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbeto.xsdk.downloadmanager.beans.DownloadBean;
import com.xuqiqiang.uikit.utils.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadCache {

    private static final String TAG = "DownloadCache";
    private static final String CACHE_KEY = "downloadStatus";

    private static DownloadCache instance;

    /**
     * One worker thread means an earlier snapshot can never overwrite a later one.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Time the last save was queued, not when it was written; starts at 0, so the first
     * low-priority save always runs.
     */
    private long saveTime;

    public static DownloadCache getInstance() {
        if (instance == null) {
            instance = new DownloadCache();
        }
        return instance;
    }

    private void saveStatus() {
        List<DownloadConfig> downloadConfigs = new ArrayList<>();
        // Only configs are stored; the listeners held by each bean are not part of the snapshot.
        for (Map.Entry<Integer, DownloadBean> entry : DownloadUIManager.sDownloadBeans.entrySet()) {
            downloadConfigs.add(entry.getValue().getDownloadConfig());
        }
        String json = new Gson().toJson(downloadConfigs);
        // Replaces the whole stored list each time rather than merging with it.
        Cache.writeString(CACHE_KEY, json);
        Log.d(TAG, "saveStatus:" + json);
    }

    public void saveForHighPriority() {
        saveTime = System.currentTimeMillis();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                saveStatus();
            }
        });
    }

    public void saveForLowPriority() {
        // With the last save queued at 10000 ms, a call at 12500 ms is dropped (2500 < 3000) and a
        // call at 13000 ms queues a save.
        if (System.currentTimeMillis() - saveTime < 3000) {
            return;
        }
        saveForHighPriority();
    }

    public void restore(Context context) {
        Log.d(TAG, "restore:" + Cache.hasInit());
        // If the cache is not initialised, nothing is restored and no error is raised.
        if (!Cache.hasInit()) {
            return;
        }
        String json = Cache.readString(CACHE_KEY, null);
        Log.d(TAG, "restore json:" + json);
        // Covers both a missing key (null) and an empty stored string.
        if (!TextUtils.isEmpty(json)) {
            try {
                List<DownloadConfig> list = new Gson().fromJson(json, new TypeToken<List<DownloadConfig>>() {
                }.getType());
                for (DownloadConfig config : list) {
                    // Each saved config is given the current context, then created and started.
                    config.context(context).create().start(new BaseDownloadListener(context));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
