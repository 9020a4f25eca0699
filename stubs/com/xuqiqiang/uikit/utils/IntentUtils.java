// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): clipboard and share intents (system chooser, WeChat, Moments, QQ).
package com.xuqiqiang.uikit.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Files are shared through the app's FileProvider (authority "&lt;package&gt;.fileProvider"). The
 * methods aimed at one app return false when that app is missing or refuses the intent.
 */
public class IntentUtils {

    private static final String WECHAT = "com.tencent.mm";
    private static final String QQ = "com.tencent.mobileqq";

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, Intent.createChooser(intent, "分享到"));
    }

    public static void sharePic(Context context, String path) {
        shareImages(context, "", new File[]{new File(path)});
    }

    public static void shareVideo(Context context, String path) {
        shareImages(context, "", new File[]{new File(path)});
    }

    /** Shares the files (null entries are skipped) through the system chooser. */
    public static void shareImages(Context context, String text, File[] files) {
        start(context, Intent.createChooser(buildSend(context, text, files), "分享到"));
    }

    public static boolean shareToWechat(Context context, String text, File[] files) {
        return shareTo(context, WECHAT, "com.tencent.mm.ui.tools.ShareImgUI", text, files);
    }

    /** WeChat Moments. */
    public static boolean shareToCircle(Context context, String text, File[] files) {
        return shareTo(context, WECHAT, "com.tencent.mm.ui.tools.ShareToTimeLineUI", text, files);
    }

    public static boolean shareToQQ(Context context, String text, File[] files) {
        return shareTo(context, QQ, "com.tencent.mobileqq.activity.JumpActivity", text, files);
    }

    private static boolean shareTo(Context context, String pkg, String cls, String text, File[] files) {
        if (!ApplicationUtils.isAppInstalled(context, pkg)) return false;
        Intent intent = buildSend(context, text, files);
        intent.setComponent(new ComponentName(pkg, cls));
        return start(context, intent);
    }

    private static Intent buildSend(Context context, String text, File[] files) {
        ArrayList<Uri> uris = new ArrayList<>();
        String type = null;
        if (files != null) {
            for (File file : files) {
                if (file == null) continue;
                uris.add(fileUri(context, file));
                String fileType = MimeUtils.getMIMEType(file);
                String group = fileType.substring(0, fileType.indexOf('/')) + "/*";
                type = type == null || type.equals(group) ? group : "*/*";
            }
        }
        Intent intent;
        if (uris.size() > 1) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            if (!uris.isEmpty()) intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        intent.setType(type == null ? "text/plain" : type);
        if (!TextUtils.isEmpty(text)) intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static Uri fileUri(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        } catch (RuntimeException e) {
            return Uri.fromFile(file);
        }
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
