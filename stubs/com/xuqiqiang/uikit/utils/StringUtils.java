// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): null-safe string and file-name helpers.
package com.xuqiqiang.uikit.utils;

import android.text.TextUtils;

import java.util.Locale;

public class StringUtils {

    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }

    public static boolean startsWithIgnoreCase(String text, String prefix) {
        return text != null && prefix != null && text.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWithIgnoreCase(String text, String suffix) {
        return text != null && suffix != null && text.length() >= suffix.length()
                && text.regionMatches(true, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /** text, or defaultText when text is null or empty. */
    public static String getEmptyStr(String text, String defaultText) {
        return TextUtils.isEmpty(text) ? defaultText : text;
    }

    /** A byte count as text, e.g. 512B, 3.45KB, 2.10MB, 1.02GB. */
    public static String getFormatSize(long size) {
        if (size < 1024) return size + "B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /** The file name without folders and extension: "/a/b/IMG_1.jpg" gives "IMG_1". */
    public static String getShortName(String path) {
        if (path == null) return null;
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The extension with its dot: "IMG_1.jpg" gives ".jpg"; "" if there is none. */
    public static String getSuffix(String path) {
        if (path == null) return "";
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot) : "";
    }
}
