package com.ixretia.tagphoto.mvp.view.main.component;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Watches a folder and every folder below it, including folders created after startWatching.
 * Events of all watched folders arrive in onEvent with the full path of the file concerned and the
 * event bits only (FileObserver.CREATE, DELETE, ...). A subclass that overrides onEvent must call
 * super.onEvent, which adds watchers for new folders and drops those of removed ones.
 */
public class RecursiveFileObserver extends FileObserver {

    private final String mRootPath;
    private final Map<String, SingleFileObserver> mObservers = new HashMap<>();
    private boolean isWatching;

    public RecursiveFileObserver(String path) {
        super(path, ALL_EVENTS);
        mRootPath = path;
    }

    @Override
    public void startWatching() {
        synchronized (mObservers) {
            if (isWatching) {
                return;
            }
            isWatching = true;
            watchTree(mRootPath);
        }
    }

    @Override
    public void stopWatching() {
        synchronized (mObservers) {
            isWatching = false;
            for (SingleFileObserver observer : mObservers.values()) {
                observer.stopWatching();
            }
            mObservers.clear();
        }
    }

    @Override
    public void onEvent(int event, String path) {
        if (path == null) {
            return;
        }
        switch (event) {
            case CREATE:
            case MOVED_TO:
                if (new File(path).isDirectory()) {
                    synchronized (mObservers) {
                        if (isWatching) {
                            watchTree(path);
                        }
                    }
                }
                break;
            case DELETE:
            case DELETE_SELF:
            case MOVED_FROM:
            case MOVE_SELF:
                synchronized (mObservers) {
                    SingleFileObserver observer = mObservers.remove(path);
                    if (observer != null) {
                        observer.stopWatching();
                    }
                }
                break;
        }
    }

    /**
     * Adds a watcher for the folder and each folder below it that has none yet. Called with
     * mObservers held.
     */
    private void watchTree(String path) {
        Deque<File> folders = new ArrayDeque<>();
        folders.push(new File(path));
        while (!folders.isEmpty()) {
            File folder = folders.pop();
            String folderPath = folder.getAbsolutePath();
            if (!mObservers.containsKey(folderPath)) {
                SingleFileObserver observer = new SingleFileObserver(folderPath);
                observer.startWatching();
                mObservers.put(folderPath, observer);
            }
            File[] children = folder.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        folders.push(child);
                    }
                }
            }
        }
    }

    /**
     * Watches one folder and reports its events to the outer observer with full paths.
     */
    private class SingleFileObserver extends FileObserver {
        private final String mFolderPath;

        SingleFileObserver(String folderPath) {
            super(folderPath, ALL_EVENTS);
            mFolderPath = folderPath;
        }

        @Override
        public void onEvent(int event, String path) {
            String fullPath = path == null ? mFolderPath : mFolderPath + File.separator + path;
            RecursiveFileObserver.this.onEvent(event & ALL_EVENTS, fullPath);
        }
    }
}
