/*
 * Creates or edits a quick-photo shortcut entry. The screen fills a ShortcutEntity with a name,
 * selected tags, a scene type, a number of auto-delete days and a lock flag. onSave calls initId
 * to assign a numeric id when the entity has none, and it can ask the launcher to pin a
 * home-screen shortcut. onComplete then writes the entity and the id list to Cache, registers a
 * dynamic shortcut, refreshes the widget and returns the entity to the caller. initId and getId
 * share mIdsMap, so each pinned shortcut id is parsed only once per activity.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.ShortcutEntity;
import com.ixretia.tagphoto.mvp.view.camera.activity.CameraActivity1;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoWidgetProvider;
import com.ixretia.tagphoto.mvp.view.tag.activity.PhotoTagActivity;
import com.ixretia.tagphoto.mvp.view.user.component.DeleteTimeMenu;
import com.ixretia.tagphoto.mvp.view.user.component.ShortcutSceneMenu;
import com.orhanobut.logger.Logger;
import com.xuqiqiang.uikit.requester.ShortcutRequester;
import com.xuqiqiang.uikit.requester.utils.ShortcutUtils;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.Utils;
import com.xuqiqiang.uikit.view.listener.JustAfterChangedTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShortcutCreateActivity extends PhotoTagActivity {
    @BindView(R.id.tv_menu)
    TextView tvMenu;

    @BindView(R.id.tv_select_tags)
    TextView tvSelectTags;

    @BindView(R.id.et_input)
    EditText etInput;
    @BindView(R.id.tv_input_info)
    TextView tvInputInfo;

    @BindView(R.id.tv_delete_time)
    TextView tvDeleteTime;

    @BindView(R.id.iv_lock)
    ImageView ivLock;

    @BindView(R.id.iv_create_screen_shortcut)
    ImageView ivCreateShortcut;
    @BindView(R.id.ll_create_screen_shortcut)
    View llCreateShortcut;

    @BindView(R.id.iv_scene)
    ImageView ivScene;

    /**
     * Comes from the "shortcutEntity" extra or is created empty. The same object is handed back in
     * the result intent.
     */
    private ShortcutEntity mShortcutEntity;

    private DeleteTimeMenu mDeleteTimeMenu;
    private ShortcutSceneMenu mShortcutSceneMenu;

    /**
     * Set by the create-screen-shortcut switch. When true, onSave completes only after a
     * successful pin request.
     */
    private boolean isCreateScreenShortcut = false;

    /**
     * Loaded and extended only when initId assigns a fresh id. It stays null for an entity that
     * already had an id, and onComplete then leaves the stored list untouched.
     */
    private List<Integer> mShortcutIds;

    /**
     * Create mode: the null entity makes initData build a new ShortcutEntity.
     */
    public static void start(Activity activity, int requestCode) {
        ShortcutCreateActivity.start(activity, null, requestCode);
    }

    public static void start(Activity activity, ShortcutEntity shortcutEntity, int requestCode) {
        Intent starter = new Intent(activity, ShortcutCreateActivity.class);
        starter.putExtra("shortcutEntity", shortcutEntity);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        mShortcutEntity = ((ShortcutEntity) getIntent().getSerializableExtra("shortcutEntity"));

        // The save text starts grey because the name field is empty. The watcher below turns it
        // green once a name is typed.
        setTitleMenuText("保存", 15, 0xffcbcecf, (View view) -> {
            onSave();
        });

        if (mShortcutEntity == null) {
            mShortcutEntity = new ShortcutEntity();
        } else {
            setTitle("修改快捷拍照");
            initShortcutEntity();
        }
        tvSelectTags.setText("设置标签");

        etInput.addTextChangedListener(new JustAfterChangedTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Counter and colour follow the trimmed name, so "  ab " shows 2/10. Input of
                // spaces only keeps the text grey, matching the empty check in onSave.
                String name = etInput.getText().toString().trim();
                tvMenu.setTextColor(TextUtils.isEmpty(name) ? 0xffcbcecf : 0xff00a169);
                tvInputInfo.setText(name.length() + "/10");
            }
        });
        // 延时显示输入键盘
        Utils.mMainHandler.postDelayed(() -> mKeyboardManager.showKeyboard(etInput), 300);
    }

    private void initShortcutEntity() {
        // The text watcher is registered after this method runs, so this setText does not update
        // the counter or the colour; both are set explicitly here.
        etInput.setText(mShortcutEntity.getName());
        tvInputInfo.setText(mShortcutEntity.getName().length() + "/10");
        tvMenu.setTextColor(0xff00a169);
        // Restores the saved tags into the selection and refreshes both tag adapters.
        mSelectList.addAll(mShortcutEntity.getTags());
        mSelectPhotoTagAdapter.notifyDataSetChanged();
        mPhotoAllTagAdapter.notifyDataSetChanged();

        // The entity type indexes the shortcut_scene_icon_small array, and the TypedArray must be
        // recycled after reading.
        TypedArray ta = getResources().obtainTypedArray(R.array.shortcut_scene_icon_small);
        ivScene.setImageResource(ta.getResourceId(mShortcutEntity.getType(), 0));
        ta.recycle();

        // Zero days shows the off label; 7 shows "7天后".
        tvDeleteTime.setText(mShortcutEntity.getDeleteDay() == 0 ? "关闭" : mShortcutEntity.getDeleteDay() + "天后");
        ivLock.setImageResource(mShortcutEntity.isLock() ? R.mipmap.switch_24_on : R.mipmap.switch_24_off);
    }

    /**
     * An id above 0 means the entity was saved before, so it keeps that id.
     */
    private void initId() {
        if (mShortcutEntity.getId() > 0) {
            return;
        }
        Gson gson = new Gson();
        int id = 1;
        String ids = Cache.readString("shortcutIds", null);
        // With no stored list, numbering starts at 1. Unparsable JSON is treated as an empty list.
        if (TextUtils.isEmpty(ids)) {
            mShortcutIds = new ArrayList<>();
        } else {
            try {
                mShortcutIds = gson.fromJson(ids, new TypeToken<List<Integer>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                mShortcutIds = new ArrayList<>();
            }
            // Takes the last stored id plus one, so stored [1, 2, 5] gives 6.
            if (!ArrayUtils.isEmpty(mShortcutIds)) {
                id = mShortcutIds.get(mShortcutIds.size() - 1) + 1;
            }
        }

        // Pinned shortcuts can only be read from API 25. The id is raised past the pinned shortcut
        // that ArrayUtils.find picks by parsed suffix; if that is "shortcut_8", 6 becomes 9. With
        // none, getId(null) is 0 and the stored value stands.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = (ShortcutManager) getSystemService(Context.SHORTCUT_SERVICE);
            List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
            ShortcutInfo max = ArrayUtils.find(pinnedShortcuts, (o1, o2) ->
                    Integer.compare(getId(o2), getId(o1)));
            id = Math.max(id, getId(max) + 1);
        }

        // Appended here so that onComplete persists the extended list.
        mShortcutIds.add(id);
        mShortcutEntity.setId(id);
    }

    /**
     * Maps a shortcut id string to its parsed number for getId.
     */
    private final Map<String, Integer> mIdsMap = new HashMap<>();
    /**
     * Parses the text after the 9-character "shortcut_" prefix, so "shortcut_12" gives 12. A null
     * shortcut, a shorter id or a non-numeric suffix gives 0, and that 0 is cached too.
     */
    private int getId(ShortcutInfo shortcut) {
        if (shortcut == null) {
            return 0;
        }
        Integer id = mIdsMap.get(shortcut.getId());
        if (id == null) {
            try {
                id = Integer.parseInt(shortcut.getId().substring(9));
            } catch (Exception e) {
                e.printStackTrace();
                id = 0;
            }
            mIdsMap.put(shortcut.getId(), id);
        }
        return id;
    }

    private void onSave() {
        if (TextUtils.isEmpty(etInput.getText().toString().trim())) {
            return;
        }
        mShortcutEntity.setName(etInput.getText().toString().trim());
        mShortcutEntity.setTags(mSelectList);

        // The id must exist before the pin request, because the pinned shortcut id and its extras
        // are built from it.
        initId();

        // The pinned shortcut opens CameraActivity1 with the id in its extras. If pinning fails
        // the screen stays open with the id already set, and a later save reuses it.
        if (isCreateScreenShortcut) {
            Bundle bundle = new Bundle();
            bundle.putInt("shortcutId", mShortcutEntity.getId());
            ShortcutRequester.requestPinShortcut(this, "shortcut_" + mShortcutEntity.getId(),
                    mShortcutEntity.getName(), CameraActivity1.class, R.mipmap.bt_camera, bundle, success -> {
                        if (success) {
                            onComplete();
                        }
                    });
        } else {
            onComplete();
        }
    }

    private void onComplete() {
        if (mShortcutEntity == null) {
            return;
        }
        Gson gson = new Gson();

        // Stored under "shortcut_<id>", so saving an edited entity overwrites its earlier entry.
        Cache.writeString("shortcut_" + mShortcutEntity.getId(), gson.toJson(mShortcutEntity));
        if (mShortcutIds != null) {
            Cache.writeString("shortcutIds", gson.toJson(mShortcutIds));
        }

        // From API 25 this also adds a dynamic shortcut with a "shortcut_dynamic_" id, carrying
        // the same "shortcutId" extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Bundle bundle = new Bundle();
            bundle.putInt("shortcutId", mShortcutEntity.getId());
            ShortcutUtils.addDynamicShortcut(this, "shortcut_dynamic_" + mShortcutEntity.getId(),
                    mShortcutEntity.getName(), "快捷方式已失效，请手动移除", "com.ixretia.tagphoto.camera", CameraActivity1.class, R.mipmap.bt_camera, bundle);
        }

        // Refreshes the widget and sends event 4 with the entity before returning it with
        // RESULT_OK.
        PhotoWidgetProvider.notifyUpdate(this);
        com.ixretia.tagphoto.utils.Utils.sendEvent(4, mShortcutEntity);
        Intent result = new Intent();
        result.putExtra("shortcutEntity", mShortcutEntity);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @OnClick(R.id.bt_scene)
    public void onScene() {
        // The menu is built once. Its listener stores the picked index as the type and updates the
        // icon from the same array.
        if (mShortcutSceneMenu == null) {
            mShortcutSceneMenu = new ShortcutSceneMenu(this);
            mShortcutSceneMenu.setListener((view, data) -> {
                mShortcutEntity.setType(data);
                mShortcutSceneMenu.dismiss();

                TypedArray ta = getResources().obtainTypedArray(R.array.shortcut_scene_icon_small);
                ivScene.setImageResource(ta.getResourceId(data, 0));
                ta.recycle();
            });
        }
        // Preselects the current type each time the menu opens.
        mShortcutSceneMenu.setScene(mShortcutEntity.getType());
        mShortcutSceneMenu.show();
    }

    @OnClick(R.id.bt_delete_time)
    public void onDeleteTime() {
        if (mDeleteTimeMenu == null) {
            mDeleteTimeMenu = new DeleteTimeMenu(this);
            mDeleteTimeMenu.setListener(day -> {
                mShortcutEntity.setDeleteDay(day);
                tvDeleteTime.setText(day == 0 ? "关闭" : day + "天后");
            });
        }
        // Hides the keyboard before the delete-time menu appears.
        mKeyboardManager.hiddenKeyboard();
        mDeleteTimeMenu.setDeleteDay(mShortcutEntity.getDeleteDay());
        mDeleteTimeMenu.show();
    }

    @OnClick(R.id.bt_lock)
    public void onLock() {
        // Turning the lock off is always allowed. Turning it on needs checkVipWithEvent to return
        // true, and the short-circuit skips that check when the lock is already on.
        if (mShortcutEntity.isLock() || com.ixretia.tagphoto.utils.Utils.checkVipWithEvent(this, 0)) {
            mShortcutEntity.setLock(!mShortcutEntity.isLock());
            ivLock.setImageResource(mShortcutEntity.isLock() ? R.mipmap.switch_24_on : R.mipmap.switch_24_off);
        }
    }

    @OnClick(R.id.bt_create_screen_shortcut)
    public void onCreateScreenShortcut() {
        // Flips the flag and picks the switch icon in one expression; onSave reads the flag.
        ivCreateShortcut.setImageResource((isCreateScreenShortcut = !isCreateScreenShortcut) ? R.mipmap.switch_24_on : R.mipmap.switch_24_off);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_shortcut_create;
    }

    @Override
    protected boolean useStatusBarWrapper() {
        return true;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs both codes, then leaves the handling to the parent class.
        Logger.d("_test_j_ requestCode : " + requestCode + ", resultCode : " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
