// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): the app's file root under external storage, a persistent key-value store, bitmap writing and gallery export.
package com.xuqiqiang.uikit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files live under a root folder named at initialize (e.g. "/app" becomes
 * &lt;external storage&gt;/app). The root name is remembered, so a later process that starts on
 * another screen (a shortcut, the widget) finds the same root before anyone calls initialize.
 * Key-value pairs are kept in SharedPreferences and persist across restarts.
 */
public class Cache {

    private static final String PREFS = "uikit_cache";
    private static final String KEY_ROOT = "uikit_cache_root";

    /** Absolute path of the root folder, set by initialize. */
    public static String rootName;

    private OutputStream mOut;

    public static synchronized void initialize(Context context, String name) {
        Utils.init(context);
        File root = new File(Environment.getExternalStorageDirectory(), name);
        root.mkdirs();
        rootName = root.getAbsolutePath();
        prefs().edit().putString(KEY_ROOT, name).apply();
    }

    public static boolean hasInit() {
        return root() != null;
    }

    private static synchronized String root() {
        if (rootName == null) {
            String name = prefs().getString(KEY_ROOT, null);
            if (name != null) {
                rootName = new File(Environment.getExternalStorageDirectory(), name).getAbsolutePath();
            }
        }
        return rootName;
    }

    /** Root plus the sub path ("/camera" or "edit" alike); nothing is created. */
    public static String getRealFilePath(String subPath) {
        String root = root();
        if (root == null) throw new IllegalStateException("Cache.initialize has not been called");
        if (TextUtils.isEmpty(subPath)) return root;
        return subPath.startsWith("/") ? root + subPath : root + "/" + subPath;
    }

    /** Like getRealFilePath, and makes that folder if it is missing. */
    public static String createRealFilePath(String subPath) {
        String path = getRealFilePath(subPath);
        new File(path).mkdirs();
        return path;
    }

    /** A path for fileName in the root's "download" folder. */
    public static String createDownloadFile(String fileName) {
        return createRealFilePath("/download") + File.separator + fileName;
    }

    /** A path for fileName in the public camera folder (DCIM/Camera), which galleries show. */
    public static String createGalleryFile(String fileName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }

    /** Writes the bitmap to the gallery as fileName and scans it; returns its path, or "" on failure. */
    public static String saveToGallery(Bitmap bitmap, String fileName) {
        if (bitmap == null) return "";
        String path = createGalleryFile(fileName);
        String lower = fileName.toLowerCase();
        Bitmap.CompressFormat format = lower.endsWith(".png") ? Bitmap.CompressFormat.PNG
                : lower.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        Cache cache = new Cache();
        boolean ok;
        try {
            ok = cache.initWrite(path) && cache.writeBitmap(bitmap, format);
        } finally {
            cache.saveWrite();
        }
        if (!ok) {
            new File(path).delete();
            return "";
        }
        FileUtils.notifySystemToScan(path);
        return path;
    }

    /** Copies the file at filePath into the gallery as fileName and scans it; returns its path, or "" on failure. */
    public static String saveToGallery(String filePath, String fileName) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) return "";
        String path = createGalleryFile(fileName);
        if (!FileUtils.copyFile(new File(filePath), new File(path), null)) return "";
        FileUtils.notifySystemToScan(path);
        return path;
    }

    /** The asset file's text (UTF-8), or null if it cannot be read. */
    public static String getDataFromAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String readString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void writeString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean readBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void writeBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void removeKey(String key) {
        prefs().edit().remove(key).apply();
    }

    /** A new writer: each holds its own open file, so writers on different threads do not mix. */
    public static Cache getInstance() {
        return new Cache();
    }

    /** Opens path for writing (its folders are made); false if it cannot be opened. */
    public boolean initWrite(String path) {
        return initWrite(path, false);
    }

    public boolean initWrite(String path, boolean append) {
        saveWrite();
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            mOut = new BufferedOutputStream(new FileOutputStream(file, append));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean writeBitmap(Bitmap bitmap) {
        return writeBitmap(bitmap, Bitmap.CompressFormat.JPEG);
    }

    public boolean writeBitmap(Bitmap bitmap, Bitmap.CompressFormat format) {
        if (mOut == null || bitmap == null) return false;
        return bitmap.compress(format, 95, mOut);
    }

    /** Flushes and closes the file opened by initWrite; does nothing if none is open. */
    public void saveWrite() {
        if (mOut == null) return;
        try {
            mOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mOut = null;
    }
}
