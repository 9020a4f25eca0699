// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): MIME types from file extensions.
package com.xuqiqiang.uikit.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class MimeUtils {

    private static final String UNKNOWN = "*/*";

    public static String getMIMEType(File file) {
        return file == null ? UNKNOWN : typeOf(file.getName());
    }

    /** The type of a path or URL by its extension (query and fragment ignored); the wildcard type if unknown. */
    public static String getUrlMIMEType(String url) {
        if (url == null) return UNKNOWN;
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) end = query;
        int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end) end = fragment;
        return typeOf(url.substring(0, end));
    }

    private static String typeOf(String name) {
        String fileName = name.substring(name.lastIndexOf('/') + 1);
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) return UNKNOWN;
        String type = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.US));
        return type == null ? UNKNOWN : type;
    }
}
