/*
 * Saves images to the gallery and downloads URLs to files, blocking the calling thread until the
 * transfer ends or 20 seconds pass. saveToGallery branches on the runtime type of the image. A URL
 * string is tried first against Glide's cache, except for gifs, and otherwise goes through a
 * direct download. The download overloads work out a name and a target path, then all hand off to
 * the four-argument form. That form writes to a ".tmp" sibling and renames it when finished. Each
 * download call creates its own SaveFileLock, which the caller waits on and the listener callbacks
 * fill in and signal.
 */
package com.selbeto.xsdk.downloadmanager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selbeto.xsdk.downloadmanager.core.DownloadConfig;
import com.selbeto.xsdk.downloadmanager.core.OnDownloadListener;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.ImageUtils;
import com.xuqiqiang.uikit.utils.StringUtils;

import java.io.File;

public class FileUtils {

    private static final String TAG = "FileUtils";

    public static final String dir = "MediaDevice";

    /**
     * Returns the saved path, or an empty string when the image is null, has an unsupported type,
     * fails to save, or its download errors or times out.
     */
    public static String saveToGallery(Context context, Object image, String fileName) {
        String path = "";
        if (image == null) {
            return path;
        } else if (image instanceof String) {
            String url = (String) image;
            // Computed once and used both as the download target and as the return value after a
            // successful download.
            String filePath = Cache.createGalleryFile(fileName);
            if (!StringUtils.endsWithIgnoreCase(url, ".gif")) {
                try {
                    // Class.forName throws rather than returning null, so any failure here goes to
                    // the catch below and the method falls through to downloading.
                    if (Class.forName("com.bumptech.glide.Glide") != null) {
                        // onlyRetrieveFromCache makes a cache miss fail the request instead of
                        // fetching over the network, and get() blocks until Glide answers.
                        File file = Glide.with(context).downloadOnly().load(url).apply(new RequestOptions().onlyRetrieveFromCache(true)).submit().get();
                        if (file != null && file.exists()) {
                            try {
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                                return Cache.saveToGallery(bitmap, fileName);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A new lock for each call keeps concurrent saves from sharing state.
            SaveFileLock mSaveFileLock = new SaveFileLock();
            // Unlike the four-argument download, this writes straight to filePath with no ".tmp"
            // step and no check for an existing file.
            DownloadConfig.newDownloadConfig()
                    .context(context)
                    .showDialog(false)
                    .showNotification(false)
                    .canPause(false)
                    .showInfo(false)
                    .isWifiRequired(false)
                    .callbackProgressCount(300)
                    .minIntervalUpdateSpeed(400)
                    .autoRetryTimes(3)
                    .url(url)
                    .path(filePath, false)
                    .name(fileName)
                    .create()
                    .start(new OnDownloadListener() {
                        @Override
                        public void onStart(long totalSize) {
                            Log.d(TAG, "onStart:" + totalSize);
                        }

                        @Override
                        public void onError(String errMsg) {
                            Log.d(TAG, "onError:" + errMsg);
                            // done is set without success, so the waiting caller falls through and
                            // returns an empty string.
                            synchronized (mSaveFileLock) {
                                mSaveFileLock.done = true;
                                mSaveFileLock.notifyAll();
                            }
                        }

                        @Override
                        public void onComplete(String savedPath, long time, long downloadedSize) {
                            Log.d(TAG, "OnDownloadComplete time:" + time + ", downloadedSize:" + downloadedSize);
                            // The media scan is requested before the caller is woken, so the file
                            // is queued for indexing by the time the path is returned.
                            com.xuqiqiang.uikit.utils.FileUtils.notifySystemToScan(savedPath);
                            synchronized (mSaveFileLock) {
                                mSaveFileLock.success = true;
                                mSaveFileLock.done = true;
                                mSaveFileLock.notifyAll();
                            }
                        }

                        @Override
                        public void onPaused(long totalSize, long downloadedSize) {
                        }

                        @Override
                        public void onProcess(long fileSize, long downloadedSize, double speedPreMills) {
                            Log.d(TAG, "onProcess fileSize:" + fileSize + ", downloadedSize:" + downloadedSize);
                        }
                    });
            synchronized (mSaveFileLock) {
                try {
                    // The wait lasts at most 20 * 1000 = 20000 ms, and none if the download has
                    // already ended. On timeout the method returns an empty string, but the
                    // download is not cancelled and may still write filePath later.
                    if (!mSaveFileLock.done) {
                        mSaveFileLock.wait(20 * 1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // success is only true if onComplete ran before the wait ended; after an error or a
            // timeout the method returns the empty path.
            if (mSaveFileLock.success) {
                return filePath;
            }
        } else if (image instanceof Bitmap) {
            return Cache.saveToGallery((Bitmap) image, fileName);
        } else if (image instanceof Drawable) {
            // Bitmaps and Drawables are saved synchronously without any download; a Drawable is
            // first converted to a Bitmap.
            return Cache.saveToGallery(ImageUtils.drawable2Bitmap((Drawable) image), fileName);
        } else if (image instanceof Integer) {
            try {
                // An Integer is treated as a drawable resource id and decoded from the app's
                // resources.
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), (Integer) image);
                return Cache.saveToGallery(bmp, fileName);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Adds ".gif" only when the image is a String ending in ".gif" in any case, and ".png"
     * otherwise; for example ("a.GIF", "pic") gives "pic.gif", while a Bitmap with "pic" gives
     * "pic.png".
     */
    public static String fixImageName(Object image, String fileName) {
        StringBuilder name = new StringBuilder().append(fileName);
        return (!(image instanceof String) || !StringUtils.endsWithIgnoreCase((String) image, ".gif")) ?
                name.append(".png").toString() : name.append(".gif").toString();
    }

    /**
     * This is shared between the waiting caller and the download callbacks. saveToGallery reads
     * success, and the four-argument download reads filePath. done is set once the download has
     * ended, so a caller that reaches the wait later does not wait.
     */
    private static class SaveFileLock {
        /**
         * Stays null unless the rename in onComplete succeeds, so the four-argument download
         * returns null on error, on a failed rename or on timeout.
         */
        private String filePath;
        private boolean success;
        private boolean done;
    }

    /**
     * Takes the text after the last '/' as the name, so ".../a.zip?x=1" gives "a.zip?x=1". A URL
     * with no '/' or ending in '/' gets "unknown_" plus the current millis. A null url throws here
     * before any empty check.
     */
    public static String download(Context context, String url) {
        int pos = url.lastIndexOf("/");
        String fileName;
        if (pos != -1 && pos != url.length() - 1) {
            fileName = url.substring(pos + 1);
        } else {
            fileName = "unknown_" + System.currentTimeMillis();
        }
        return download(context, url, fileName);
    }

    public static String download(Context context, String url, String fileName) {
        return download(context, url, Cache.createDownloadFile(fileName), fileName);
    }

    public static String downloadToGralley(Context context, String url, String fileName) {
        return download(context, url, Cache.createGalleryFile(fileName), fileName);
    }

    /**
     * Returns null for an empty url. If a regular file already exists at filePath it is returned
     * at once and nothing is downloaded. Otherwise the method blocks for up to 20 s and returns
     * filePath only after the temp file is renamed.
     */
    public static String download(Context context, String url, String filePath, String fileName) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            return filePath;
        }
        // Removing any leftover temp file means the download starts from an empty temp path.
        com.xuqiqiang.uikit.utils.FileUtils.delete(filePath + ".tmp");
        SaveFileLock mSaveFileLock = new SaveFileLock();
        DownloadConfig.newDownloadConfig()
                .context(context)
                .showDialog(false)
                .showNotification(false)
                .canPause(false)
                .showInfo(false)
                .isWifiRequired(false)
                .callbackProgressCount(300)
                .minIntervalUpdateSpeed(400)
                .autoRetryTimes(3)
                .url(url)
                .path(filePath + ".tmp", false)
                .name(fileName)
                .create()
                .start(new OnDownloadListener() {
                    @Override
                    public void onStart(long totalSize) {
                        Log.d(TAG, "onStart:" + totalSize);
                    }

                    @Override
                    public void onError(String errMsg) {
                        Log.d(TAG, "onError:" + errMsg);
                        synchronized (mSaveFileLock) {
                            mSaveFileLock.done = true;
                            mSaveFileLock.notifyAll();
                        }
                    }

                    @Override
                    public void onComplete(String tmpPath, long time, long downloadedSize) {
                        Log.d(TAG, "OnDownloadComplete time:" + time + ", downloadedSize:" + downloadedSize);
                        File tmpFile = new File(tmpPath);
                        // The target is deleted first because File.renameTo can fail when the
                        // destination already exists.
                        com.xuqiqiang.uikit.utils.FileUtils.delete(filePath);
                        File newFile = new File(filePath);
                        // If the rename fails, filePath is left unset and the ".tmp" file stays on
                        // disk.
                        boolean success = tmpFile.renameTo(newFile);
                        if (success) {
                            com.xuqiqiang.uikit.utils.FileUtils.notifySystemToScan(newFile);
                            mSaveFileLock.filePath = filePath;
                        }
                        synchronized (mSaveFileLock) {
                            mSaveFileLock.done = true;
                            mSaveFileLock.notifyAll();
                        }
                    }

                    @Override
                    public void onPaused(long totalSize, long downloadedSize) {
                    }

                    @Override
                    public void onProcess(long fileSize, long downloadedSize, double speedPreMills) {
                        Log.d(TAG, "onProcess fileSize:" + fileSize + ", downloadedSize:" + downloadedSize);
                    }
                });
        // This is the same bounded wait as in saveToGallery: after 20 s the method returns null
        // while the download may still finish later.
        synchronized (mSaveFileLock) {
            try {
                if (!mSaveFileLock.done) {
                    mSaveFileLock.wait(20 * 1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return mSaveFileLock.filePath;
    }
}
