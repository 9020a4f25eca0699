/*
 * Lets the user view and change account details: nickname and masked phone in an option list, an
 * avatar image, and a logout button. The screen listens on EventBus and reloads its user data
 * whenever a BaseEvent with code 5 arrives. It also posts that code after logging out and after an
 * avatar upload succeeds. Changing the avatar goes through several steps. The user picks a source
 * from a popup, and the activity result gives an image path. That image opens in
 * EditPhotoActivity, and its REQ_EDIT result is uploaded. The returned URL is sent to modifyUser
 * and then saved locally.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.imnjh.imagepicker.SImagePicker;
import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.api.service.MainService;
import com.ixretia.tagphoto.mvp.model.entity.BaseResponse;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.model.entity.SettingOption;
import com.ixretia.tagphoto.mvp.model.entity.UserInfo;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.camera.activity.CameraActivity;
import com.ixretia.tagphoto.mvp.view.main.activity.PhotoSelectActivity;
import com.ixretia.tagphoto.mvp.view.photo.activity.EditPhotoActivity;
import com.ixretia.tagphoto.mvp.view.user.adapter.OptionAdapter;
import com.ixretia.tagphoto.utils.Utils;
import com.orhanobut.logger.Logger;
import com.cyletec.librxutils.HandleObserver;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxImageUtils;
import com.cyletec.librxutils.RxUtils;
import com.cyletec.librxutils.entity.BaseEvent;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.view.menu.PopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountActivity extends BaseActivity<IPresenter> {
    @BindView(R.id.rv_option) RecyclerView rvOption;
    @BindView(R.id.iv_avatar) ImageView ivAvatar;
    /**
     * initUser writes the nickname and masked phone into entries 0 and 1 of this array, then calls
     * notifyDataSetChanged so the adapter redraws them.
     */
    private SettingOption[] mList;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AccountActivity.class));
    }

    @Override
    protected boolean useStatusBarWrapper() {
        return true;
    }

    @Override
    protected boolean useTitleBar() {
        return true;
    }

    @Override
    public int initContentView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_account;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // Rows 0 and 1 hold the nickname and phone, and the click handler below uses the same
        // positions to open their edit screens.
        mList = SettingOption.getList(getResources(), R.array.options_account);
        rvOption.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvOption.setAdapter(new OptionAdapter(this, mList).setOnItemClickListener((itemView, position) -> {
            if (position == 0) {
                ModifyNameActivity.start(this);
            } else if (position == 1) {
                ModifyPhoneActivity.start(this);
            }
        }));
        // This runs after the adapter is set, so the first load already finds an adapter to
        // notify.
        initUser();
    }

    /**
     * Every posted object reaches this method, but only a BaseEvent with code 5 reloads. That
     * includes the code 5 events this activity sends itself. Delivery on the main thread is
     * required because initUser touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Object msg) {
        if (msg instanceof BaseEvent) {
            int code = ((BaseEvent) msg).getCode();
            switch (code) {
                case 5: {
                    initUser();
                    break;
                }
            }
        }
    }

    private void initUser() {
        UserInfo userInfo = Utils.getUserInfo();
        mList[0].setInfo(userInfo.getNickname());
        mList[1].setInfo(Utils.shieldPhoneNumber(userInfo.getPhone()));
        RxImageUtils.loadImage(this, userInfo.getAvatar(), ivAvatar, R.mipmap.user_avatar, true);
        OptionAdapter adapter = (OptionAdapter) rvOption.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.bt_modify_avatar)
    public void onModifyAvatar() {
        new PopupMenu(this).init(ArrayUtils.createList(new PopupMenu.MenuItem[]{
                new PopupMenu.MenuItem("从系统相册选择"),
                new PopupMenu.MenuItem("从标记相册选择"),
                new PopupMenu.MenuItem("使用标记相册拍摄")}), (view, position) -> {
            if (position == 0) {
                // The timestamp in the name, for example image_1700000000000.png, gives each pick
                // a distinct crop path under the /edit cache directory.
                String fileName = "image_" + System.currentTimeMillis() + ".png";
                SImagePicker.from(this)
                        .pickMode(2)
                        .cropImage(false)
                        .cropFilePath(Cache.getRealFilePath("/edit") + File.separator + fileName)
                        .forResult(REQ_PICK_FROM_ALBUM);
            } else if (position == 1) {
                PhotoSelectActivity.start(this, true, REQ_SELECT_PHOTO);
            } else {
                CameraActivity.start(this, Cache.getRealFilePath("/edit"), true, REQ_CAMERA);
            }
        }).show();
    }

    @OnClick(R.id.bt_logout)
    public void onLogout() {
        // Saved user info is cleared and code 5 is broadcast so listening screens refresh. The
        // caller then receives RESULT_OK once this activity finishes.
        Utils.saveUserInfo(this, null);
        Utils.sendEvent(5);
        setResult(RESULT_OK);
        finish();
    }


    private void modifyAvatar(String avatarPath){
        // The chosen file is uploaded with an uploading progress text. An empty returned URL ends
        // the flow silently, with no request and no message.
        Utils.uploadFile(this, new File(avatarPath), "上传中...").subscribe(new HandleObserver<String>() {
            @Override
            public void onNext(String url) {
                Logger.d("uploadFile:" + url);
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                UserInfo userInfo = Utils.getUserInfo();
                // The modify request resends the current nickname together with the new avatar
                // URL.
                RxUtils.observable(RxUtils.retrofit(AccountActivity.this, MainService.class).modifyUser(new MainService.ModifyUserRequest(userInfo.getNickname(), url)), AccountActivity.this).subscribe(new HandleSubscriber<BaseResponse<Void>>() {
                    @Override
                    public void onNext(BaseResponse<Void> data) {
                        AccountActivity.this.showMessage("账户头像修改成功");
                        // The local copy is updated, saved, and broadcast only after the server
                        // accepts the change, and then the new image is loaded.
                        userInfo.setAvatar(url);
                        Utils.saveUserInfo(AccountActivity.this, userInfo);
                        Utils.sendEvent(5);
                        RxImageUtils.loadImage(AccountActivity.this, url, ivAvatar, R.mipmap.user_avatar, true);
                    }
                });
            }
        });
    }

    /**
     * Each source gets its own code, so onActivityResult can tell where a result came from.
     * REQ_EDIT marks the editor's output.
     */
    private static final int REQ_PICK_FROM_ALBUM = 14128;
    private static final int REQ_SELECT_PHOTO = 14121;
    private static final int REQ_CAMERA = 14115;
    private static final int REQ_EDIT = 14112;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String resultImagePath = null;
        // The edit result is handled first and returns, so an edited image is uploaded rather than
        // sent back into the editor. A cancelled edit does nothing, and an OK result with no path
        // shows unknown_error.
        if(requestCode == REQ_EDIT){
            if (Activity.RESULT_OK == resultCode && data != null) {
                String resultPath = data.getStringExtra("filePath");
                if (TextUtils.isEmpty(resultPath)) {
                    showMessage(R.string.unknown_error);
                    return;
                }
                modifyAvatar(resultPath);
            }
            return;
        }
        if (requestCode == REQ_PICK_FROM_ALBUM) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                // Only the first selected path is used. For example, a result of [a.png, b.png]
                // sends a.png to the editor.
                ArrayList<String> paths = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                if (!ArrayUtils.isEmpty(paths)) {
                    resultImagePath = paths.get(0);
                }
            }
        } else if (requestCode == REQ_SELECT_PHOTO) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                // The extra is cast to a list of PhotoEntity, and the first entry's display path
                // becomes the image to edit.
                List<PhotoEntity> photoList = (List<PhotoEntity>) data.getSerializableExtra("selectPhotoList");
                if (!ArrayUtils.isEmpty(photoList)) {
                    resultImagePath = photoList.get(0).getDisplayFilePath();
                }
            }
        } else if (requestCode == REQ_CAMERA) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                resultImagePath = data.getStringExtra("filePath");
            }
        }
        // Every non-edit result is routed here: a picked, selected or captured image goes through
        // EditPhotoActivity, and its output returns as REQ_EDIT. A cancelled request has no image
        // and opens nothing.
        if (resultImagePath != null) {
            EditPhotoActivity.start(this, resultImagePath, Cache.getRealFilePath("/edit"), REQ_EDIT);
        }
    }
}
