/*
 * Shares web pages, images and videos through the UMeng social SDK. Each public method builds the
 * matching UMWeb, UMImage or UMVideo, hands it to a ShareAction for the chosen platform, and
 * attaches the listener from getUMShareListener, which reports the outcome with a Toast on the
 * activity's UI thread.
 */
package com.ixretia.tagphoto.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.xuqiqiang.uikit.utils.StringUtils;

public class ShareUtils {
    public static void shareWeb(Activity context, SHARE_MEDIA platform, String url, String title, String text, String thumbUrl, int thumb) {
        if (!StringUtils.startsWithIgnoreCase(url, "http")) {
            url = "http://" + url;
        }
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setDescription(StringUtils.getEmptyStr(text, "   "));//描述
        // A null or empty thumbUrl falls back to the drawable resource id thumb.
        if (TextUtils.isEmpty(thumbUrl)) {
            web.setThumb(new UMImage(context, thumb));  //缩略图
        } else {
            web.setThumb(new UMImage(context, thumbUrl));  //缩略图
        }
        new ShareAction(context)
                .setPlatform(platform)
                .withMedia(web)
                .setCallback(getUMShareListener(context))
                .share();
    }

    private static void shareImg(final Activity context, SHARE_MEDIA platform, UMImage image) {
        // Every image share goes through here, so each uses SCALE compression.
        image.compressStyle = UMImage.CompressStyle.SCALE;
        new ShareAction(context)
                .withText("图片")
                .setPlatform(platform)
                .withMedia(image)
                .setCallback(getUMShareListener(context))
                .share();
    }

    public static void shareImg(final Activity context, SHARE_MEDIA platform, Bitmap bitmap) {
        shareImg(context, platform, new UMImage(context, bitmap));
    }

    public static void shareImg(final Activity context, SHARE_MEDIA platform, String path) {
        // Decodes the whole file into a full-size bitmap in memory before sharing.
        shareImg(context, platform, BitmapFactory.decodeFile(path));
    }

    public static void shareVideo(Activity context, SHARE_MEDIA platform, String videoUrl,
                                  String videoThumbUrl, String videoName, String videoDescription) {
        // Thumbnail, title and description are set as given, with no empty check.
        UMVideo video = new UMVideo(videoUrl);
        //视频的缩略图
        video.setThumb(new UMImage(context, videoThumbUrl));
        video.setTitle(videoName);//视频的标题
        //视频的描述
        video.setDescription(videoDescription);
        new ShareAction(context)
                .withText("视频")
                .setPlatform(platform)
                .withMedia(video)
                .setCallback(getUMShareListener(context))
                .share();
    }

    private static UMShareListener getUMShareListener(Activity context) {
        return new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(final SHARE_MEDIA share_media) {
                // Toasts are shown via runOnUiThread so they are made on the UI thread whatever
                // thread reports the result.
                context.runOnUiThread(() -> {
                    // Saving to WEIXIN_FAVORITE is reported as a save rather than a share.
                    if (share_media.name().equals("WEIXIN_FAVORITE")) {
                        Toast.makeText(context, " 收藏成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, " 分享成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA share_media, final Throwable throwable) {
                // The error itself is not shown or logged.
                context.runOnUiThread(() -> Toast.makeText(context, " 分享失败", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                context.runOnUiThread(() -> Toast.makeText(context, " 分享取消", Toast.LENGTH_SHORT).show());
            }
        };
    }

}
