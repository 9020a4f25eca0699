/*
 * Static helpers and shared state for the app. In-memory copies of the app config and the user
 * info are backed by JSON strings in Cache, and gate login and VIP features by opening login
 * screens or an image dialog. Media entities are counted, exported, imported and shared; single
 * files are uploaded to a signed storage host. Old recycle folders are purged, the camera folder
 * is scanned, photos are filtered by tag groups, and tags are split into pages by measuring an
 * offscreen RecyclerView. filterPhotoList iterates mAllPhotoList while holding mAllPhotoLock.
 */
package com.ixretia.tagphoto.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jess.arms.integration.lifecycle.ActivityLifecycleable;
import com.jess.arms.integration.lifecycle.Lifecycleable;
import com.jess.arms.utils.ArmsUtils;
import com.library.flowlayout.FlowLayoutManager;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.api.service.MainService;
import com.ixretia.tagphoto.mvp.model.entity.AppConfig;
import com.ixretia.tagphoto.mvp.model.entity.BaseResponse;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.model.entity.UploadSign;
import com.ixretia.tagphoto.mvp.model.entity.UserInfo;
import com.ixretia.tagphoto.mvp.view.main.component.ShareMenu;
import com.ixretia.tagphoto.mvp.view.photo.activity.ShareAdvancedActivity;
import com.ixretia.tagphoto.mvp.view.tag.adapter.PhotoAllTagAdapter;
import com.ixretia.tagphoto.mvp.view.tag.adapter.PhotoAllTagDarkAdapter;
import com.ixretia.tagphoto.mvp.view.tag.component.SpaceItemDecoration;
import com.ixretia.tagphoto.mvp.view.user.activity.LoginActivity;
import com.ixretia.tagphoto.mvp.view.user.activity.LoginOneKeyActivity;
import com.ixretia.tagphoto.mvp.view.user.activity.UserVipActivity;
import com.orhanobut.logger.Logger;
import com.cyletec.imageviewer.ImageUtils;
import com.cyletec.librxutils.HandleObserver;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxUtils;
import com.cyletec.librxutils.entity.BaseEvent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xuqiqiang.uikit.activity.BaseAppCompatActivity;
import com.xuqiqiang.uikit.fragment.ViewPagerAdapter;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.utils.FileUtils;
import com.xuqiqiang.uikit.utils.IntentUtils;
import com.xuqiqiang.uikit.utils.MimeUtils;
import com.xuqiqiang.uikit.utils.ScreenUtils;
import com.xuqiqiang.uikit.utils.StringUtils;
import com.xuqiqiang.uikit.view.CustomProgressDialog;
import com.xuqiqiang.uikit.view.ToastMaster;
import com.xuqiqiang.uikit.view.dialog.BaseDialog;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Every member is static, so the cached fields below are shared by all callers for the life of the
 * process.
 */
public class Utils {

    /**
     * The body is empty, so calls such as the one in uploadFile produce no output.
     */
    public static void print(String tag, Object object) {
    }

    public static boolean hasUnlock;
    /**
     * filterPhotoList iterates mAllPhotoList while holding this lock. Code that changes the list
     * while a filter may run must take the same lock, or the ArrayList iteration can hit a
     * concurrent modification.
     */
    public static final Object mAllPhotoLock = new Object();
    /**
     * getCameraDisplayFile treats element 0 as the latest item, which matches the newest-first
     * order that fetchPhotoList produces.
     */
    public static List<PhotoEntity> mAllPhotoList = new ArrayList<>();
    public static List<TagEntity> mAllTagList = new ArrayList<>();
    /**
     * Filled lazily from the "userInfo" cache key by getUserInfo and replaced by saveUserInfo.
     * Null means nothing is loaded or stored.
     */
    private static UserInfo mUserInfo;
    /**
     * Filled by fetchAppConfig or lazily by getAppConfig; once non-null it is returned without
     * rereading storage.
     */
    private static AppConfig mAppConfig;

    public static void fetchAppConfig(Context context) {
        // The context is cast to Lifecycleable, so passing a plain Context throws
        // ClassCastException. BaseResponse.data unwraps the response body into the AppConfig
        // delivered to onNext.
        RxUtils.observable(BaseResponse.data(RxUtils.retrofit(context, MainService.class).appConfig()),
                (Lifecycleable) context)
                .subscribe(new HandleSubscriber<AppConfig>() {
                    @Override
                    public void onNext(AppConfig data) {
                        mAppConfig = data;
                        // Persisting the JSON lets getAppConfig restore this config on a later
                        // launch before a new fetch completes.
                        Cache.writeString("appConfig", new Gson().toJson(data));
                    }
                });
    }

    /**
     * Lookup order is memory, then the cached JSON, then the bundled asset appConfig.json.
     * Unparseable cached JSON is caught and falls through to the asset.
     */
    public static AppConfig getAppConfig() {
        if (mAppConfig == null) {
            String appConfig = Cache.readString("appConfig", null);
            if (!TextUtils.isEmpty(appConfig)) {
                try {
                    mAppConfig = new Gson().fromJson(appConfig, new TypeToken<AppConfig>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when nothing is cached or the cached text failed to parse. Here the asset result
        // is assigned without a try, so a parse error propagates to the caller.
        if (mAppConfig == null) {
            String appConfig = Cache.getDataFromAsset(com.xuqiqiang.uikit.utils.Utils.getApp(), "appConfig.json");
            mAppConfig = new Gson().fromJson(appConfig, new TypeToken<AppConfig>() {
            }.getType());
        }
        return mAppConfig;
    }

    public interface OnUserInfoListener {
        void onUserInfo(boolean success);
    }

    /**
     * When not logged in, the listener gets false at once on the calling thread and no request is
     * made. Otherwise the request goes through observableIO, and the context must be
     * Lifecycleable.
     */
    public static void fetchUserInfo(Context context, OnUserInfoListener listener) {
        if (!checkLogin()) {
            if (listener != null) {
                listener.onUserInfo(false);
            }
            return;
        }
        RxUtils.observableIO(RxUtils.retrofit(context, MainService.class).userInfo(), (Lifecycleable) context)
                .subscribe(new HandleSubscriber<BaseResponse<UserInfo>>() {
                    @Override
                    public void onNext(BaseResponse<UserInfo> data) {
                        // A failed response leaves the stored user info as it was; only a success
                        // overwrites memory and storage.
                        if (data.isSuccess()) {
                            saveUserInfo(context, data.getData());
                        }
                        if (listener != null) {
                            // The listener is posted to the main handler, so it runs on the main
                            // thread whatever thread delivers onNext.
                            com.xuqiqiang.uikit.utils.Utils.mMainHandler.post(() -> listener.onUserInfo(data.isSuccess()));
                        }
                    }
                });
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed. A failed parse leaves
     * mUserInfo null, so the next call tries again.
     */
    public static UserInfo getUserInfo() {
        if (mUserInfo == null) {
            String s = Cache.readString("userInfo", null);
            try {
                if (!TextUtils.isEmpty(s)) {
                    mUserInfo = new Gson().fromJson(s, new TypeToken<UserInfo>() {
                    }.getType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mUserInfo;
    }

    /**
     * Returns true only for a logged-in VIP user. Not logged in delegates to
     * checkLoginWithVipEvent. Logged in without VIP opens the VIP image dialog for this position.
     * In both false cases the caller should stop the feature.
     */
    public static boolean checkVipWithEvent(Context context, int position) {
        if (!checkLoginWithVipEvent(context, position)) {
            return false;
        }
        if (!getUserInfo().isVip()) {
            // This progress dialog stays up while showDialogVip loads the image, and is closed in
            // that method's callback.
            CustomProgressDialog.show(context, "请稍等");
            showDialogVip(context, position);
            return false;
        }
        return true;
    }

    /**
     * Loads the modal image named by this position in the config. If the bitmap is null the user
     * goes straight to UserVipActivity. Otherwise the image fills a dialog, and a tap is mapped
     * from view coordinates into the modal's design size before hit-testing exitRect and
     * navigateRect.
     */
    public static void showDialogVip(Context context, int position) {
        AppConfig.ModalBean modalBean = getAppConfig().modals.getBean(position);
        ImageUtils.loadBitmap(context, modalBean.url, s -> {
            CustomProgressDialog.close();
            if (s == null) {
                UserVipActivity.start(context);
                return;
            }
            Dialog dialog = new Dialog(context, R.style.CustomDialog);
            dialog.setCancelable(true);
            // Back can still cancel the dialog. A touch outside does not, so only a tap inside
            // exitRect closes it by touch.
            dialog.setCanceledOnTouchOutside(false);
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(s);
            imageView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Scales by design size over bitmap size. With a 540px-wide bitmap, a 1080
                    // design width and a tap at x = 100, x becomes 100 * 1080 / 540 = 200 design
                    // units. This treats view coordinates as bitmap pixels.
                    float x = event.getX() * modalBean.size.width / s.getWidth();
                    float y = event.getY() * modalBean.size.height / s.getHeight();
                    Logger.d("_test_y_ " + x + " ," + y + " ," + event.getX() + " ," + event.getY());
                    // Exit is tested first, so a tap where the two rectangles overlap only closes
                    // the dialog. A tap outside both does nothing.
                    if (x >= modalBean.exitRect.x && x <= modalBean.exitRect.x + modalBean.exitRect.width &&
                            y >= modalBean.exitRect.y && y <= modalBean.exitRect.y + modalBean.exitRect.height) {
                        dialog.cancel();
                    } else if (x >= modalBean.navigateRect.x && x <= modalBean.navigateRect.x + modalBean.navigateRect.width &&
                            y >= modalBean.navigateRect.y && y <= modalBean.navigateRect.y + modalBean.navigateRect.height) {
                        dialog.cancel();
                        UserVipActivity.start(context);
                    }
                }
                // Returning true for every event consumes ACTION_DOWN. Android only sends the
                // later ACTION_UP to a listener that consumed the down.
                return true;
            });
            dialog.setContentView(imageView);
            dialog.show();
            if (context instanceof BaseAppCompatActivity) {
                ((BaseAppCompatActivity) context).getKeyboardManager().hiddenKeyboard();
            }
        });
    }

    /**
     * Logged in returns true. Otherwise it always returns false, showing a dialog only when
     * position is below 4, because position indexes the vip_login_info string array.
     */
    public static boolean checkLoginWithVipEvent(Context context, int position) {
        if (checkLogin()) {
            return true;
        }
        if (position < 4) {
            new BaseDialog.Builder(context)
                    .setTitle("登录后使用VIP功能")
                    .setMessage(context.getResources().getStringArray(R.array.vip_login_info)[position])
                    .setPositiveButton("去登录", 0xFF00A169, (dialog, which) -> {
                        dialog.cancel();
                        // A stored "phoneNumber" routes to the one-key login screen; without one,
                        // the full login screen opens.
                        String loginNumber = Cache.readString("phoneNumber", null);
                        if (!TextUtils.isEmpty(loginNumber)) {
                            LoginOneKeyActivity.start(context);
                        } else {
                            LoginActivity.start(context);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create().show();
        }
        return false;
    }

    /**
     * Same routing as the dialog in checkLoginWithVipEvent, but the login screen opens immediately
     * with no prompt.
     */
    public static boolean checkLoginWithEvent(Context context) {
        if (checkLogin()) {
            return true;
        }
        String loginNumber = Cache.readString("phoneNumber", null);
        if (!TextUtils.isEmpty(loginNumber)) {
            LoginOneKeyActivity.start(context);
        } else {
            LoginActivity.start(context);
        }
        return false;
    }

    public static boolean checkLogin() {
        return checkLogin(getUserInfo());
    }

    /**
     * A user counts as logged in only when the object is non-null and its token is non-empty. A
     * stored user with an empty token is treated as logged out.
     */
    public static boolean checkLogin(UserInfo userInfo) {
        return userInfo != null && !TextUtils.isEmpty(userInfo.getToken());
    }

    /**
     * Memory always takes userInfo. Storage gets null when either userInfo or context is null, so
     * saveUserInfo(context, null) clears the login in both places. A null context with a real user
     * updates memory only and clears storage.
     */
    public static void saveUserInfo(Context context, UserInfo userInfo) {
        mUserInfo = userInfo;
        Cache.writeString("userInfo", userInfo == null || context == null
                ? null
                : ArmsUtils.obtainAppComponentFromContext(context).gson().toJson(userInfo));
    }

    /**
     * userInfo must be non-null. Only a new user triggers the benefit request. On success the user
     * becomes non-new and VIP, is saved, code 5 is broadcast, and the position-4 VIP image is
     * shown on the top activity. A failed response changes nothing.
     */
    public static void checkNewUser(Context context, UserInfo userInfo) {
        if (userInfo.isNew()) {
            RxUtils.observableIO(RxUtils.retrofit(context, MainService.class).newUserBenefit())
                    .subscribe(new HandleSubscriber<BaseResponse<Void>>() {
                        @Override
                        public void onNext(BaseResponse<Void> data) {
                            if (data.isSuccess()) {
                                userInfo.setNew(false);
                                userInfo.setVip(true);
                                saveUserInfo(context, userInfo);
                                sendEvent(5);
                                // Posted to the main handler because the dialog must be built on
                                // the main thread. The top activity is looked up at that moment,
                                // since the caller's context may be gone.
                                com.xuqiqiang.uikit.utils.Utils.mMainHandler.post(() -> {
                                    Activity top = com.xuqiqiang.uikit.utils.Utils.getTopActivity();
                                    if (top != null) {
                                        showDialogVip(top, 4);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Masks the middle four of eleven digits, e.g. "13812345678" becomes "138****5678". Null or
     * empty input gives "", and a string with no 11-digit run comes back unchanged.
     */
    public static String shieldPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        String regex = "(\\d{3})\\d{4}(\\d{4})";
        return phoneNumber.replaceAll(regex, "$1****$2");
    }

    public static boolean checkPhoneNumber(String phoneNumber) {
        // Pattern.matches needs the whole string to match, so exactly 11 digits starting with 1
        // pass, e.g. "12345678901" passes via the first alternative. A null argument throws
        // NullPointerException.
        String regex = "(1[0-9][0-9]|15[0-9]|18[0-9])\\d{8}";
        return Pattern.matches(regex, phoneNumber);
    }

    // type 0: photo, 1: video, 2: group holding children
    public static int[] getPhotoCount(List<PhotoEntity> selectedList) {
        // Index 0 counts photos (type 0) and index 1 counts videos (type 1). A group (type 2) adds
        // its direct children, and other types are skipped. For example, [photo, group(photo,
        // video), video] gives {2, 2}.
        int[] result = new int[2];
        for (PhotoEntity selectedEntity : selectedList) {
            if (selectedEntity.getType() == 0) {
                result[0]++;
            } else if (selectedEntity.getType() == 1) {
                result[1]++;
            } else if (selectedEntity.getType() == 2) {
                for (PhotoEntity childEntity : selectedEntity.getChildren()) {
                    if (childEntity.getType() == 0) {
                        result[0]++;
                    } else if (childEntity.getType() == 1) {
                        result[1]++;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sums File.length of each display path, expanding a group's direct children. A missing file
     * adds 0 because File.length returns 0 for it.
     */
    public static long getFileSize(List<PhotoEntity> selectedList) {
        long size = 0;
        for (PhotoEntity entity : selectedList) {
            if (entity.getType() == 2) {
                for (PhotoEntity entity1 : entity.getChildren()) {
                    File file = new File(entity1.getDisplayFilePath());
                    size += file.length();
                }
            } else {
                File file = new File(entity.getDisplayFilePath());
                size += file.length();
            }
        }
        return size;
    }

    /**
     * For counts {3, 1} this gives "3张图片1个视频". A part with count 0 is omitted, so {0, 0} gives "".
     */
    public static String getPhotoCountInfo(List<PhotoEntity> selectedList) {
        int[] photoCount = getPhotoCount(selectedList);
        return (photoCount[0] > 0 ? photoCount[0] + "张图片" : "")
                + (photoCount[1] > 0 ? photoCount[1] + "个视频" : "");
    }

    public static void dialogExportPhotos(Context context, List<PhotoEntity> list) {
        BaseDialog.show(context, "导出",
                "是否导出选中的" + getPhotoCountInfo(list) + "到系统相册?",
                bundle -> {
                    // The context must be Lifecycleable. The export runs inside RxUtils.observable
                    // with the given progress message, and the toast reports the combined result.
                    RxUtils.observable(() -> exportPhotos(list), (Lifecycleable) context, "正在导入到相册")
                            .subscribe(new HandleSubscriber<Boolean>() {
                                @Override
                                public void onNext(Boolean value) {
                                    ToastMaster.showToast(context, value ? "已导入到相册" : "无法导入到相册");
                                }
                            });
                    return true;
                }, null);
    }

    public static boolean exportPhotos(List<PhotoEntity> selectedList) {
        boolean exported = true;
        for (PhotoEntity entity : selectedList) {
            // Using &= rather than stopping early means every entity is tried even after a
            // failure. The result is true only if all succeed, and an empty list gives true.
            exported &= exportPhoto(entity);
        }
        return exported;
    }

    /**
     * TYPE_IMAGE is saved as .jpg and every other type as .mp4. The random UUID keeps names unique in
     * the gallery. A group returns true only when all its children were saved.
     */
    public static boolean exportPhoto(PhotoEntity entity) {
        // A save counts as failed when Cache.saveToGallery returns an empty path. A set with no
        // children returns true.
        if (entity.getType() == PhotoEntity.TYPE_SET) {
            boolean exported = true;
            for (PhotoEntity child : entity.getChildren()) {
                String filename = "tpexport_" + UUID.randomUUID() + (child.getType() == PhotoEntity.TYPE_IMAGE ? ".jpg" : ".mp4");
                exported &= !TextUtils.isEmpty(Cache.saveToGallery(child.getDisplayFilePath(), filename));
            }
            return exported;
        } else {
            String filename = "tpexport_" + UUID.randomUUID() + (entity.getType() == PhotoEntity.TYPE_IMAGE ? ".jpg" : ".mp4");
            return !TextUtils.isEmpty(Cache.saveToGallery(entity.getDisplayFilePath(), filename));
        }
    }

    /**
     * Copies each source into the folder path, keeping its name when free. Otherwise it tries
     * short name + "-" + counter + suffix with the counter at 1, 2, ... until no file exists. The
     * result is always true.
     */
    public static boolean importPhotos(List<String> list, String path) {
        Logger.d("PHOTO_IMPORT:" + list);
        for (String oldPath : list) {
            File oldFile = new File(oldPath);
            String filename = oldFile.getName();
            File file = new File(path, filename);
            if (file.exists()) {
                String shortName = StringUtils.getShortName(filename);
                String suffix = StringUtils.getSuffix(filename);
                int i = 1;
                do {
                    filename = shortName + "-" + i + suffix;
                    file = new File(path, filename);
                    i++;
                } while (file.exists());
            }
            // The asset record is keyed by the final filename, possibly renamed, so the screenshot
            // flag matches the copied file rather than the source name.
            if (oldPath.contains("/Screenshots/")) {
                RealmUtils.getOrCreateRMAsset(filename, (realm, rmAsset) -> {
                    rmAsset.setIs_screenshot(true);
                });
            }
            FileUtils.copyFile(oldFile, file, () -> false);
        }
        return true;
    }

    /**
     * The context must be an Activity. Counts are computed once when the menu opens. Any selection
     * over 9 photos, over 1 video, or mixing photos and videos goes to the advanced share, exactly
     * one item is shared directly, and anything else uses the platform's multi-file path.
     */
    public static void sharePhotos(Context context, List<PhotoEntity> selectedList) {
        final int[] photoCount = Utils.getPhotoCount(selectedList);
        new ShareMenu((Activity) context).show(new ShareMenu.OnShareListener() {
            @Override
            public boolean onShare(boolean advanced, SHARE_MEDIA platform) {
                // For example, 10 photos, 2 videos, or 3 photos with 1 video all take the advanced
                // path, which needs login and, at 200 MiB or more, VIP.
                if (photoCount[0] > 9 || photoCount[1] > 1 || (photoCount[0] > 0 && photoCount[1] > 0)) {
                    return onShareSenior(false);
                } else if (photoCount[0] + photoCount[1] == 1) {
                    // With a total of one, the item is either the first entry or, when that entry
                    // is a group, its first child.
                    PhotoEntity entity = selectedList.get(0);
                    if (entity.getType() == 2) {
                        entity = entity.getChildren().get(0);
                    }
                    if (entity.getType() == 0) {
                        ShareUtils.shareImg((Activity) context, platform, entity.getFilePath());
                    } else {
                        String videoPath = entity.getFilePath();
                        String videoDesc = entity.getDesc();
                        // A video is not shared as a file. It is uploaded first, and the returned
                        // URL is shared with a cover image.
                        uploadFile(context, new File(videoPath), "请稍等...").subscribe(new HandleObserver<String>() {
                            @Override
                            public void onNext(String uri) {
                                Logger.d("uploadFile:" + uri);
                                // uploadFile emits "" for a missing file, a file over 100 MiB, a
                                // signature failure, or a failed upload, so every such case ends
                                // in this toast.
                                if (TextUtils.isEmpty(uri)) {
                                    ToastMaster.showToast(context, "无法分享");
                                } else {
                                    // share the uploaded video with a cover frame saved as jpg
                                    FrescoImageLoader.loadBitmap(context, videoPath, bitmap -> {
                                        String path = "";
                                        Cache cache = Cache.getInstance();
                                        // The cover is written as a JPEG under the /edit folder,
                                        // named by the current millisecond so repeated shares do
                                        // not overwrite each other.
                                        path = Cache.createRealFilePath("/edit") + "/" + System.currentTimeMillis() + ".jpg";
                                        try {
                                            if (cache.initWrite(path)) {
                                                cache.writeBitmap(bitmap, Bitmap.CompressFormat.JPEG);
                                            }
                                        } finally {
                                            // saveWrite runs in finally, so the writer opened by
                                            // initWrite is finished even if writing the bitmap
                                            // throws.
                                            cache.saveWrite();
                                        }
                                        Logger.d("getPath:" + path);
                                        ShareUtils.shareVideo((Activity) context, platform, uri, path, "视频", TextUtils.isEmpty(videoDesc) ? "暂无描述" : videoDesc);
                                    });
                                }
                            }
                        });
                    }
                    // Returns true right away, while the upload and share finish later in the
                    // callbacks.
                    return true;
                } else {
                    File[] files = new File[selectedList.size()];
                    for (int i = 0; i < selectedList.size(); i++) {
                        files[i] = new File(selectedList.get(i).getDisplayFilePath());
                    }
                    Logger.d("onShare:" + Arrays.toString(files));
                    if (platform == SHARE_MEDIA.WEIXIN) {
                        if (!IntentUtils.shareToWechat(context, "", files)) {
                            ToastMaster.showToast(context, "应用未安装");
                            return false;
                        }
                    } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                        // Earlier branches already sent every video case away, so here this means
                        // two or more photos. Those are offered for export to the gallery instead
                        // of a direct share.
                        if (photoCount[0] + photoCount[1] > 1 || photoCount[1] > 0) {
                            dialogExportPhotos(context, selectedList);
                            return true;
                        }
                        if (!IntentUtils.shareToCircle(context, "", files)) {
                            ToastMaster.showToast(context, "应用未安装");
                            return false;
                        }
                        return true;
                    } else if (platform == SHARE_MEDIA.QQ) {
                        if (!IntentUtils.shareToQQ(context, "", files)) {
                            ToastMaster.showToast(context, "应用未安装");
                            return false;
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onShareSystem(boolean advanced) {
                // Uses the same thresholds as onShare, but hands single or multiple files to the
                // system share intents.
                if (photoCount[0] > 9 || photoCount[1] > 1 || (photoCount[0] > 0 && photoCount[1] > 0)) {
                    return onShareSenior(false);
                } else if (photoCount[0] + photoCount[1] == 1) {
                    PhotoEntity entity = selectedList.get(0);
                    if (entity.getType() == 2) {
                        entity = entity.getChildren().get(0);
                    }
                    if (entity.getType() == 0) {
                        IntentUtils.sharePic(context, entity.getDisplayFilePath());
                    } else if (entity.getType() == 1) {
                        IntentUtils.shareVideo(context, entity.getDisplayFilePath());
                    }
                    return true;
                } else {
                    // Sized from the same counts getPhotoCount made. The loop below applies the
                    // same type checks and one-level group expansion, so i never passes the array
                    // end.
                    File[] files = new File[photoCount[0] + photoCount[1]];
                    int i = 0;
                    for (PhotoEntity entity : selectedList) {
                        if (entity.getType() == 0 || entity.getType() == 1) {
                            files[i++] = new File(entity.getDisplayFilePath());
                        } else if (entity.getType() == 2) {
                            for (PhotoEntity entity1 : entity.getChildren()) {
                                if (entity1.getType() == 0 || entity1.getType() == 1) {
                                    files[i++] = new File(entity1.getDisplayFilePath());
                                }
                            }
                        }
                    }
                    IntentUtils.shareImages(context, "", files);
                    return true;
                }
            }

            @Override
            public boolean onShareSenior(boolean advanced) {
                // Login is required first; without it a login screen opens and false is returned.
                if (!checkLoginWithEvent(context)) {
                    return false;
                }
                long size = Utils.getFileSize(selectedList);
                Logger.d("size:" + size);
                // The limit is 200 * 1024 * 1024 = 209,715,200 bytes. A selection at or above it
                // also needs VIP, using modal position 3.
                if (size >= 200 * 1024 * 1024 && !checkVipWithEvent(context, 3)) {
                    return false;
                }
                ShareAdvancedActivity.start(context, selectedList);
                return true;
            }
        });
    }

    public static File getCameraDisplayFile() {
        // The in-memory list is preferred; the folder scan below only runs while that list is
        // empty.
        if (!ArrayUtils.isEmpty(Utils.mAllPhotoList)) {
            return new File(Utils.mAllPhotoList.get(0).getDisplayFilePath());
        }
        File file = new File(Cache.createRealFilePath("/camera"));
        File[] fileArray = file.listFiles();
        if (!ArrayUtils.isEmpty(fileArray)) {
            // The comparator orders newer lastModified values first.
            file = ArrayUtils.find(fileArray, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
            if (file.isFile()) {
                return file;
            } else if (file.isDirectory()) {
                fileArray = file.listFiles();
                if (!ArrayUtils.isEmpty(fileArray)) {
                    file = fileArray[fileArray.length - 1];
                    // 处理缩略图文件夹
                    return "thumbnail".equals(file.getName()) && fileArray.length > 1 ? fileArray[fileArray.length - 2] : file;
                }
            }
        }
        // Reached when the camera folder is empty or missing, or when the chosen entry is an empty
        // folder.
        return null;
    }

    /**
     * Posts on the default EventBus with only a code; subscribers tell events apart by that code.
     */
    public static void sendEvent(int eventCode) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setCode(eventCode);
        EventBus.getDefault().post(baseEvent);
    }

    /**
     * Same as sendEvent(int) but also attaches data, which subscribers read from the BaseEvent.
     */
    public static <T> void sendEvent(int eventCode, T data) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setCode(eventCode);
        baseEvent.setData(data);
        EventBus.getDefault().post(baseEvent);
    }

    /**
     * Each path returns an Observable that emits one string, the uploaded URL or "" on failure,
     * and then completes. A missing file, or one over 100 * 1024 * 1024 = 104,857,600 bytes, shows
     * a toast and skips the network. Otherwise a signature is fetched, then the file is posted as
     * multipart form data to the signed host.
     */
    public static Observable<String> uploadFile(Context context, File file, String message) {
        if (!file.isFile() || !file.exists()) {
            ToastMaster.showToast(context, "文件不存在");
            return Observable.create(emitter -> {
                emitter.onNext("");
                emitter.onComplete();
            });
        }
        long size = file.length();
        Logger.d("uploadFile size:" + size);
        if (size > 100 * 1024 * 1024) {
            ToastMaster.showToast(context, "文件超过100M");
            return Observable.create(emitter -> {
                emitter.onNext("");
                emitter.onComplete();
            });
        }
        // The millisecond prefix keeps repeated uploads of the same file distinct, e.g.
        // "file_<millis>_a.mp4".
        String filename = "file_" + System.currentTimeMillis() + "_" + file.getName();
        return RxUtils.observable(emitter -> {
            RxUtils.observable(BaseResponse.data(RxUtils.retrofit(context, MainService.class).uploadSign(filename)), (Lifecycleable) context)
                    .subscribe(new HandleSubscriber<UploadSign>() {
                        @Override
                        public void onNext(UploadSign sign) {
                            print("uploadSign", sign);

                            // The content type is derived from the file by MimeUtils, and the part
                            // is sent under the form name "file" with the generated filename.
                            RequestBody fileBody = RequestBody.create(MediaType.parse(MimeUtils.getMIMEType(file)), file);
                            MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", filename, fileBody);

                            // Each text field is wrapped as its own RequestBody. Their order must
                            // match the parameter order of MainService.uploadSingleImg.
                            RequestBody key = RequestBody.create(MediaType.parse("multipart/form-data"), sign.getDir());//dir
                            RequestBody policy = RequestBody.create(MediaType.parse("multipart/form-data"), sign.getPolicy());//policy

                            RequestBody OSSAccessKeyId = RequestBody.create(MediaType.parse("multipart/form-data"), sign.getAccessId());//OSSAccessKeyId
                            RequestBody successStatus = RequestBody.create(MediaType.parse("multipart/form-data"), "200");
                            RequestBody signature = RequestBody.create(MediaType.parse("multipart/form-data"), sign.getSignature());
                            // A separate Retrofit instance with the signature's host as base URL
                            // is used, so this request does not go through the app's own API base.
                            new Retrofit.Builder().baseUrl(sign.getHost())
                                    .build().create(MainService.class)
                                    .uploadSingleImg(key, policy, OSSAccessKeyId, successStatus, signature, filePart)
                                    .enqueue(new Callback<Void>() {
                                        @Override
                                        public void onResponse(Call<Void> call, Response<Void> response) {
                                            Logger.d("onResponse:" + response.body());
                                            // An error status gives "", as a failed request does.
                                            emitter.onNext(response.isSuccessful() ? sign.getHost() + "/" + sign.getDir() : "");
                                            emitter.onComplete();
                                        }

                                        @Override
                                        public void onFailure(Call<Void> call, Throwable t) {
                                            Logger.d("onError:" + t.toString());
                                            t.printStackTrace();
                                            emitter.onNext("");
                                            emitter.onComplete();
                                        }
                                    });
                        }

                        // A signature failure still completes the emitter with "", so subscribers
                        // get a result instead of an error.
                        @Override
                        public void onError(Throwable t) {
                            t.printStackTrace();
                            emitter.onNext("");
                            emitter.onComplete();
                        }
                    });
        }, (Lifecycleable) context, message, false, true, false);
    }

    /**
     * 处理自动删除文件(超过24小时)
     */
    public static void handleAutoDeleteFile(Context context) {
        // Runs on the IO scheduler and needs an ActivityLifecycleable context. It deletes
        // subfolders of /recycle whose yyyyMMdd name parses to a time more than 86,400,000 ms ago,
        // removing each contained file's asset record before the folder itself.
        RxUtils.observableIO(() -> {
            long currentTimeMillis = System.currentTimeMillis();
            RealmUtils.beginTransaction();
            // The whole sweep is one Realm transaction; finally commits it even if a file
            // operation throws partway.
            try {
                File recyclePath = new File(Cache.createRealFilePath("/recycle"));
                File[] subFiles = recyclePath.listFiles();
                if (subFiles != null) {
                    for (File subFile : subFiles) {
                        long subCreateTime = 0;
                        // Plain files and unparseable names leave subCreateTime at 0, and the > 0
                        // check below keeps them.
                        if (subFile.isDirectory()) {
                            subCreateTime = TimeUtils.parseTime(subFile.getName(), "yyyyMMdd");
                        }
                        if (subCreateTime > 0 && currentTimeMillis - subCreateTime > 24 * 60 * 60 * 1000) {
                            Logger.d("_delete_ dir:" + subFile.getPath());
                            File[] files = subFile.listFiles();
                            if (files != null) {
                                for (File file : files) {
                                    // Records are removed by file name, so this relies on asset
                                    // names matching the file names inside the folder.
                                    RealmUtils.deleteRMAsset(RealmUtils.getInstance(), file.getName());
                                }
                            }
                            FileUtils.delete(subFile);
                        }
                    }
                }
            } finally {
                RealmUtils.commitTransaction();
            }
            return true;
        }, (ActivityLifecycleable) context, null).subscribe(new HandleSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean value) {
                Logger.d("handleAutoDeleteFile:" + value);
            }
        });
    }

    public static Observable<List<PhotoEntity>> fetchPhotoList(Context context) {
        // Builds a fresh list by parsing every entry of the camera folder inside a Realm
        // transaction, skipping entries PhotoEntity.parse rejects. The result is not stored in
        // mAllPhotoList; the subscriber decides that.
        return RxUtils.observable(() -> {
            List<PhotoEntity> photoList = new ArrayList<>();
            RealmUtils.beginTransaction();
            File path = new File(Cache.createRealFilePath("/camera"));
            File[] listFiles = path.listFiles();
            if (!ArrayUtils.isEmpty(listFiles)) {
                Logger.d("listFiles:" + Arrays.toString(listFiles) + "," + listFiles.length);
                for (File file : listFiles) {
                    PhotoEntity entity = PhotoEntity.parse(file);
                    if (entity != null) {
                        photoList.add(entity);
                    }
                }
            }
            RealmUtils.commitTransaction();
            // Comparing o2 to o1 sorts descending, e.g. create times 5 and 9 come out as 9 then 5,
            // so the newest item is first.
            Collections.sort(photoList, (o1, o2) -> Long.compare(o2.getCreateTime(), o1.getCreateTime()));
            Logger.d("photoList:" + photoList);
            return photoList;
        }, (ActivityLifecycleable) context, null);
    }

    public static Observable<List<PhotoEntity>> filterPhotoList(Context context, List<List<TagEntity>> selectedTagList, int filter_type) {
        // Each inner list is a tag group. A photo passes when it has at least one tag from every
        // group, so groups are combined with AND and tags inside a group with OR. For example,
        // groups [[A, B], [C]] accept tags {B, C} but reject {A}. filter_type then narrows the
        // result further.
        return RxUtils.observable(() -> {
            List<PhotoEntity> filterList = new ArrayList<>();
            synchronized (mAllPhotoLock) {
                for (PhotoEntity entity : mAllPhotoList) {
                    boolean filter = true;
                    for (List<TagEntity> tagList : selectedTagList) {
                        // A group of any size other than one is scanned. An empty group finds no
                        // match, so it rejects every photo.
                        if (ArrayUtils.size(tagList) != 1) {
                            boolean noneMatch = true;
                            for (TagEntity tagEntity : tagList) {
                                if (entity.getTags().contains(tagEntity)) {
                                    noneMatch = false;
                                    break;
                                }
                            }
                            if (!noneMatch) {
                                continue;
                            }
                        } else if (entity.getTags().contains(tagList.get(0))) {
                            continue;
                        }
                        // Reached only when this group had no matching tag; one failed group is
                        // enough to drop the photo, so the scan stops.
                        filter = false;
                        break;
                    }
                    if (filter) {
                        // Each clause is true unless filter_type selects it: 1 keeps videos, 2
                        // screenshots, 3 locked items, 4 items with a description, and 5 items
                        // without tags. Any other nonzero value keeps everything.
                        if (filter_type != 0) {
                            // Video && Screenshot && Lock && Desc && NoLabel
                            filter = (filter_type != 1 || entity.getType() == PhotoEntity.TYPE_VIDEO)
                                    && (filter_type != 2 || entity.isScreenshot())
                                    && (filter_type != 3 || entity.isLock())
                                    && (filter_type != 4 || !TextUtils.isEmpty(entity.getDesc()))
                                    && (filter_type != 5 || ArrayUtils.isEmpty(entity.getTags()));
                        }
                    }
                    if (filter) {
                        filterList.add(entity);
                    }
                }
            }
            return filterList;
        }, (ActivityLifecycleable) context, null);
    }

    public interface OnTagSelectListener {
        void onTagSelected(TagEntity tagEntity);

        void onTagLongClick(View v, TagEntity tagEntity);
    }

    /**
     * Splits allTagList into pages that fit within tag_line rows of 36dp, measuring an offscreen
     * RecyclerView at screen width. Each page becomes its own RecyclerView built by
     * initTagListView. When only one page results, its row count is stored as the view's tag.
     */
    public static Observable<List<RecyclerView>> initAllTagView(Context context,
                                                                List<TagEntity> allTagList, List<TagEntity> selectedList, int tag_line, boolean darkMode,
                                                                OnTagSelectListener onTagSelectListener) {
        return RxUtils.observable(() -> {
            Logger.d("_test_h_ dip2px 36:" + DisplayUtils.dip2px(context, 36));
            List<RecyclerView> allTagViewList = new ArrayList<>();

            long startTime = System.currentTimeMillis();
            int tagHeightDp = 36;
            // Rows are counted by integer division of the measured height by this value. At
            // density 3 it is 108px, so a height of 440 counts as 4 rows.
            int tagHeightPx = (int) DisplayUtils.dip2px(context, tagHeightDp);

            // Used only for measuring. Its adapter shares pageTags, so changes to that list
            // show up after notifyDataSetChanged.
            RecyclerView recyclerView = new RecyclerView(context);
            int dp = (int) DisplayUtils.dip2px(context, 16);
            recyclerView.setPadding(dp, 0, 0, 0);
            // The padding and spacing here match initTagListView, so what is measured matches what
            // each page shows.
            recyclerView.addItemDecoration(new SpaceItemDecoration(dp = (int) DisplayUtils.dip2px(context, 4), (int) DisplayUtils.dip2px(context, 8)));
            recyclerView.setLayoutManager(new FlowLayoutManager());
            List<TagEntity> pageTags = new ArrayList<>();
            PhotoAllTagAdapter tagAdapter = new PhotoAllTagAdapter(context, pageTags);
            recyclerView.setAdapter(tagAdapter);
            long lastTime = System.currentTimeMillis();

            // fill each page with tags until the measured height exceeds tag_line rows
            for (int i = 0; i < allTagList.size(); i++) {
                // Starts a page with up to tag_line tags without measuring; i ends past the last
                // tag added.
                while (pageTags.size() < tag_line && ArrayUtils.size(allTagList) >= i + 1) {
                    pageTags.add(allTagList.get(i++));
                }
                if (i < allTagList.size()) {
                    // Then one more tag is tried per pass and measured to see whether it still
                    // fits.
                    pageTags.add(allTagList.get(i));
                }
                tagAdapter.notifyDataSetChanged();
                // Exact screen width with an AT_MOST height makes the flow layout wrap content, so
                // the measured height grows with the number of rows.
                recyclerView.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1000000, View.MeasureSpec.AT_MOST));
                int measuredHeight = recyclerView.getMeasuredHeight();

                // With tag_line 3 and tagHeightPx 108, a height of 440 gives 4 rows, so the last
                // tag overflowed.
                if (measuredHeight / tagHeightPx > tag_line) {
                    Logger.d("_test_h_ getHeight:" + measuredHeight + ", time:" + (System.currentTimeMillis() - lastTime));
                    lastTime = System.currentTimeMillis();

                    // Undoes the overflowing tag. i-- cancels the loop's i++, so that same tag
                    // starts the next page.
                    i--;
                    pageTags.remove(pageTags.size() - 1);
                    // A copy is needed because pageTags is cleared below for the next page.
                    List<TagEntity> pageTagsCopy = new ArrayList(pageTags);
                    RecyclerView pageView = initTagListView(context, pageTagsCopy, selectedList, darkMode, onTagSelectListener);
                    allTagViewList.add(pageView);
                    pageTags.clear();
                }
            }

            // Leftover tags form the last page. pageTags is passed directly because it is not
            // cleared again.
            if (!ArrayUtils.isEmpty(pageTags)) {
                RecyclerView pageView = initTagListView(context, pageTags, selectedList, darkMode, onTagSelectListener);
                allTagViewList.add(pageView);
                // With a single page, the remaining tags are measured once more and the row count
                // is stored with setTag, e.g. 230 / 108 gives 2.
                if (ArrayUtils.size(allTagViewList) == 1) {
                    tagAdapter.notifyDataSetChanged();
                    recyclerView.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1000000, View.MeasureSpec.AT_MOST));
                    int measuredHeight = recyclerView.getMeasuredHeight();
                    int numTagLines = measuredHeight / tagHeightPx;
                    pageView.setTag(numTagLines);
                }
            }
            Logger.d("_test_h_ time:" + (System.currentTimeMillis() - startTime));
            return allTagViewList;
        }, (ActivityLifecycleable) context, null);
    }

    /**
     * Builds one page with its own adapter over allTagList, light or dark. The caller's
     * selectedList is passed in, so selection reflects that list. onTagSelectListener must be
     * non-null.
     */
    private static RecyclerView initTagListView(Context context, List<TagEntity> allTagList, List<TagEntity> selectedList, boolean darkMode,
                                                OnTagSelectListener onTagSelectListener) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.addItemDecoration(new SpaceItemDecoration((int) DisplayUtils.dip2px(context, 4), (int) DisplayUtils.dip2px(context, 8)));
        recyclerView.setLayoutManager(new FlowLayoutManager());
        PhotoAllTagAdapter tagAdapter = darkMode ? new PhotoAllTagDarkAdapter(context, allTagList)
                : new PhotoAllTagAdapter(context, allTagList);
        tagAdapter.setSelectList(selectedList);
        tagAdapter.setTitleInvisible(true);
        tagAdapter.setOnItemClickListener((view, position) -> {
            TagEntity tagEntity = allTagList.get(position);
            onTagSelectListener.onTagSelected(tagEntity);
            // Refreshes this page after the listener runs, so a selection change made by the
            // listener shows at once.
            tagAdapter.notifyDataSetChanged();
        });
        tagAdapter.setOnItemLongClickListener((view, position) -> {
            TagEntity tagEntity = allTagList.get(position);
            onTagSelectListener.onTagLongClick(view, tagEntity);
            // Returning true consumes the long click, so it is not also treated as a plain click.
            return true;
        });
        recyclerView.setAdapter(tagAdapter);
        recyclerView.setPadding((int) DisplayUtils.dip2px(context, 16), 0, 0, 0);
        return recyclerView;
    }

    public static void refreshAllTagView(ViewPager viewPager) {
        // A null tag means every page is refreshed.
        refreshAllTagView(viewPager, null);
    }

    public static void refreshAllTagView(ViewPager viewPager, TagEntity selectedTag) {
        // Requires a ViewPagerAdapter whose items are RecyclerViews with a PhotoAllTagAdapter; any
        // other setup throws ClassCastException.
        ViewPagerAdapter viewPagerAdapter = (ViewPagerAdapter) viewPager.getAdapter();
        if (viewPagerAdapter != null) {
            for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
                PhotoAllTagAdapter tagAdapter = (PhotoAllTagAdapter) ((RecyclerView) viewPagerAdapter.getItem(i)).getAdapter();
                // With a tag given, only pages whose adapter contains that tag are redrawn.
                if (tagAdapter != null && (selectedTag == null || tagAdapter.contains(selectedTag))) {
                    tagAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
