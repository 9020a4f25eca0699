// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): file copy, move, delete and media-scanner helpers.
package com.xuqiqiang.uikit.utils;

import android.media.MediaScannerConnection;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** Asked between chunks of a copy; true stops it and removes the partial copy. */
    public interface CancelSignal {
        boolean isCancelled();
    }

    public static boolean copyFile(String srcPath, String destPath) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath)) return false;
        return copyFile(new File(srcPath), new File(destPath), null);
    }

    public static boolean copyFile(File src, File dest, CancelSignal cancel) {
        if (src == null || dest == null || !src.isFile()) return false;
        File parent = dest.getParentFile();
        if (parent != null) parent.mkdirs();
        boolean ok = true;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (cancel != null && cancel.isCancelled()) {
                    ok = false;
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            ok = false;
        }
        if (!ok) dest.delete();
        return ok;
    }

    /** Deletes a file or a whole folder; true if nothing is left at the path. */
    public static boolean delete(String path) {
        return !TextUtils.isEmpty(path) && delete(new File(path));
    }

    public static boolean delete(File file) {
        if (file == null) return false;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
        return !file.exists();
    }

    /** Moves a file, making dest's folder; falls back to copy and delete across file systems. */
    public static boolean moveFile(File src, File dest) {
        if (src == null || dest == null || !src.isFile()) return false;
        File parent = dest.getParentFile();
        if (parent != null) parent.mkdirs();
        if (src.renameTo(dest)) return true;
        return copyFile(src, dest, null) && src.delete();
    }

    /** Moves a folder with everything in it; merges into dest if dest already exists. */
    public static boolean moveDir(File src, File dest) {
        if (src == null || dest == null || !src.isDirectory()) return false;
        File parent = dest.getParentFile();
        if (parent != null) parent.mkdirs();
        if (!dest.exists() && src.renameTo(dest)) return true;
        dest.mkdirs();
        File[] children = src.listFiles();
        boolean ok = children != null;
        if (children != null) {
            for (File child : children) {
                File target = new File(dest, child.getName());
                ok &= child.isDirectory() ? moveDir(child, target) : moveFile(child, target);
            }
        }
        return ok && src.delete();
    }

    /** Asks the media scanner to index the file, so galleries see it (or see it gone). */
    public static void notifySystemToScan(String path) {
        if (TextUtils.isEmpty(path)) return;
        MediaScannerConnection.scanFile(Utils.getApp(), new String[]{path}, null, null);
    }

    public static void notifySystemToScan(File file) {
        if (file != null) notifySystemToScan(file.getAbsolutePath());
    }
}
