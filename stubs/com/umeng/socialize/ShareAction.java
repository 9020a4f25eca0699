// Stand-in for the com.umeng.socialize share service (not served by any registry): plain, it hands the content to Android as a share intent.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.IOException;

/**
 * share() sends ACTION_SEND to the platform's app (WeChat com.tencent.mm for WEIXIN and
 * WEIXIN_CIRCLE, QQ com.tencent.mobileqq): an image as a JPEG stream through the app's
 * FileProvider (authority "PACKAGE.fileProvider"), anything else as text with title, description
 * and address, its thumbnail attached as the ClipData preview. The listener gets onStart, then onResult once the app was started, or onError when
 * no app takes it or there is nothing to share.
 */
public class ShareAction {
    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private String mText;
    private BaseMediaObject mMedia;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        mMedia = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        if (mListener != null) {
            mListener.onStart(mPlatform);
        }
        try {
            Intent intent = buildIntent();
            if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
                throw new ActivityNotFoundException("No app takes this share");
            }
            mActivity.startActivity(intent);
        } catch (IOException | RuntimeException e) {
            if (mListener != null) {
                mListener.onError(mPlatform, e);
            }
            return;
        }
        if (mListener != null) {
            mListener.onResult(mPlatform);
        }
    }

    private Intent buildIntent() throws IOException {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File image = mMedia instanceof UMImage ? ((UMImage) mMedia).toFile() : null;
        if (image != null) {
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, uriOf(image));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!TextUtils.isEmpty(mText)) {
                intent.putExtra(Intent.EXTRA_TEXT, mText);
            }
        } else {
            StringBuilder text = new StringBuilder();
            for (String part : mMedia == null ? new String[]{mText}
                    : new String[]{mMedia.getTitle(), mMedia.getDescription(), mMedia.getUrl()}) {
                if (!TextUtils.isEmpty(part) && !TextUtils.isEmpty(part.trim())) {
                    text.append(text.length() > 0 ? "\n" : "").append(part.trim());
                }
            }
            if (text.length() == 0) {
                throw new IllegalArgumentException("Nothing to share");
            }
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            if (mMedia != null && !TextUtils.isEmpty(mMedia.getTitle())) {
                intent.putExtra(Intent.EXTRA_SUBJECT, mMedia.getTitle());
            }
            File thumb = mMedia != null && mMedia.getThumb() != null ? mMedia.getThumb().toFile() : null;
            if (thumb != null) {
                intent.setClipData(ClipData.newRawUri(null, uriOf(thumb)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        if (mPlatform != null) {
            intent.setPackage(mPlatform == SHARE_MEDIA.QQ ? "com.tencent.mobileqq" : "com.tencent.mm");
        }
        return intent;
    }

    private Uri uriOf(File file) {
        return FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileProvider", file);
    }
}
