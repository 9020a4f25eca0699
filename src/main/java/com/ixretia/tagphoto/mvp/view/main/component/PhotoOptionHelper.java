/*
 * Builds the paged option bar for a photo selection and carries out sharing, deleting into a dated
 * recycle folder, exporting, batch tagging, auto-delete dates and private locking on the selected
 * PhotoEntity items. Every click handler reads the selection through the PhotoList callbacks. Most
 * actions first pass through handlePhotoList, which asks for device credentials when a locked
 * photo is selected and then sets the shared Utils.hasUnlock flag so later calls skip the check.
 * Changes are written both to the in-memory entities and to Realm records that are fetched or
 * created by file name. Results of started activities come back through onActivityResult.
 * initOption must run before onSelectChanged, and the Context must be an Activity that also
 * implements Lifecycleable, since it is cast to both.
 */
package com.ixretia.tagphoto.mvp.view.main.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jess.arms.integration.lifecycle.Lifecycleable;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.model.realm.RMAsset;
import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.ixretia.tagphoto.mvp.view.main.activity.MainActivity;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoHomeOptionAdapter;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoOptionLightAdapter;
import com.ixretia.tagphoto.mvp.view.photo.component.PhotoEditItem;
import com.ixretia.tagphoto.mvp.view.tag.activity.PhotoTagActivity;
import com.ixretia.tagphoto.utils.Constants;
import com.ixretia.tagphoto.utils.RealmUtils;
import com.ixretia.tagphoto.utils.TimeUtils;
import com.ixretia.tagphoto.utils.Utils;
import com.orhanobut.logger.Logger;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxUtils;
import com.xuqiqiang.uikit.fragment.ViewPagerAdapter;
import com.xuqiqiang.uikit.requester.KeyguardRequester;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.FileUtils;
import com.xuqiqiang.uikit.view.ToastMaster;
import com.xuqiqiang.uikit.view.dialog.BaseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the two-page option bar shown while photos are selected, and applies each action to the
 * current selection. setPhotoListHelper (the home's GalleryAdapter, or the PhotoListHelper of a
 * photo list page) must be called before any option is clicked, because every handler reads the
 * selection from it.
 */
public final class PhotoOptionHelper {
    /**
     * Notified after a delete attempt, and asked whether tag filtering is active when an edited
     * photo returns. It may stay null, and every use checks for that.
     */
    OptionListener mListener;
    PhotoList mPhotoListHelper;
    final Context mContext;
    /**
     * The list shown on screen, kept as the same reference the caller passed in, so inserting an
     * edited photo in onActivityResult changes the caller's list too.
     */
    private final List<PhotoEntity> mPhotoList;
    private PhotoHomeOptionAdapter mMoreOptionAdapter;
    /**
     * Items of the second option page. Index 2 is the lock toggle: onSelectChanged keeps its isOn
     * state in line with the selection, and the lock click reads that state to choose between
     * locking and unlocking.
     */
    private List<PhotoEditItem> mMoreOptionList;
    /**
     * Used without a null check for request codes 14119 and 14112, so it must be set before those
     * results arrive.
     */
    private PhotoViewer mPhotoViewer;
    /**
     * The tags that all selected photos shared when the tag picker was last opened.
     * onActivityResult removes these from each photo before adding the picked tags, so tags
     * deselected in the picker are dropped.
     */
    private ArrayList<TagEntity> mCommonList;

    public PhotoOptionHelper(Context context, List<PhotoEntity> photoList) {
        mContext = context;
        mPhotoList = photoList;
    }

    public void setPhotoListHelper(PhotoList photoListHelper) {
        mPhotoListHelper = photoListHelper;
    }

    public void setPhotoViewer(PhotoViewer photoViewer) {
        mPhotoViewer = photoViewer;
    }

    public void setListener(OptionListener listener) {
        mListener = listener;
    }

    /**
     * Creates both pager pages as 5-column vertical grids: page 0 holds the five main actions, and
     * page 1 holds the back, auto-delete and lock items. The views passed in are captured by the
     * click handlers and reused each time the auto-delete option opens.
     */
    public void initOption(ViewPager pager, View deleteOptionView, RecyclerView deleteDayRecycler) {
        RecyclerView optionRecycler = new RecyclerView(mContext);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 5);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        optionRecycler.setLayoutManager(gridLayoutManager);
        List<PhotoEditItem> optionList = ArrayUtils.createList(
                new PhotoEditItem(R.mipmap.home_photo_share, "分享"),
                new PhotoEditItem(R.mipmap.home_photo_delete, "删除"),
                new PhotoEditItem(R.mipmap.home_photo_upload, "导出"),
                new PhotoEditItem(R.mipmap.home_photo_tag, "标签"),
                new PhotoEditItem(R.mipmap.home_photo_more, "更多"));
        PhotoHomeOptionAdapter photoHomeOptionAdapter = new PhotoHomeOptionAdapter(mContext, optionList);
        // Positions follow optionList order. The selection is read at click time, and a click with
        // nothing selected does nothing, including the switch to the second page.
        photoHomeOptionAdapter.setOnItemClickListener((itemView, position) -> {
            List<PhotoEntity> photoList = mPhotoListHelper.getSelectedList();
            if (ArrayUtils.isEmpty(photoList)) return;
            // The last item only flips to page 1 and skips the lock check. The other four go
            // through handlePhotoList, which may hold them back until authentication succeeds.
            if (position == 4) {
                pager.setCurrentItem(1);
            } else {
                handlePhotoList(photoList, () -> {
                    if (position == 0) {
                        Utils.sharePhotos(mContext, photoList);
                    } else if (position == 1) {
                        new BaseDialog.Builder(mContext)
                                .setTitle("删除")
                                .setMessage("是否删除选中的图片")
                                .setPositiveButton("删除", 0xffd33636, (dialog, which) -> {
                                    // Watching stops while files are moved into the recycle folder
                                    // and resumes in onNext, which onError also runs. This keeps
                                    // the moves made here from reaching the observer as outside
                                    // changes.
                                    if (MainActivity.mPhotoFileObserver != null) {
                                        MainActivity.mPhotoFileObserver.stopWatching();
                                    }
                                    // The moves run inside RxUtils.observable with the given
                                    // progress message. mContext is cast to Lifecycleable here, so
                                    // a Context without that interface throws ClassCastException.
                                    RxUtils.observable(() -> {
                                        for (PhotoEntity entity : photoList) {
                                            File oldFile = new File(entity.getFilePath());
                                            // recycle bin folder is named after the date 30 days from now
                                            long deleteTime = System.currentTimeMillis() + 30 * 24 * 60L * 60 * 1000L;
                                            // The 30-day offset is 2,592,000,000 ms, which is
                                            // beyond the int maximum of 2,147,483,647, so the L
                                            // suffixes keep the multiplication in long. Formatting
                                            // the result as yyyyMMdd gives one folder per target
                                            // day.
                                            String name = TimeUtils.formatTime(deleteTime, "yyyyMMdd");
                                            String saveDir = Cache.createRealFilePath("/recycle") + File.separator + name;
                                            // Sets (TYPE_SET) are moved as whole directories.
                                            // All other entries are moved as single files.
                                            if (entity.getType() == PhotoEntity.TYPE_SET) {
                                                FileUtils.moveDir(oldFile, new File(saveDir, oldFile.getName()));
                                            } else {
                                                FileUtils.moveFile(oldFile, new File(saveDir, oldFile.getName()));
                                            }
                                        }
                                        // The callable returns true unconditionally, so a false
                                        // value reaches onNext only from onError below.
                                        return true;
                                    }, (Lifecycleable) mContext, "正在删除中")
                                            .subscribe(new HandleSubscriber<Boolean>() {

                                                @Override
                                                public void onNext(Boolean moved) {
                                                    ToastMaster.showToast(mContext, moved ? "已放入回收站" : "无法删除");
                                                    // This runs on failure too, so the selection is
                                                    // cleared and the listener is told even when moves
                                                    // failed.
                                                    mPhotoListHelper.clearSelectList();
                                                    if (mListener != null) {
                                                        mListener.onDeleted(photoList);
                                                    }
                                                    if (MainActivity.mPhotoFileObserver != null) {
                                                        MainActivity.mPhotoFileObserver.startWatching();
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable t) {
                                                    super.onError(t);
                                                    // A failed move ends as "无法删除", and the
                                                    // selection, lists and watching are restored.
                                                    onNext(false);
                                                }
                                            });
                                    // The dialog closes right after subscribing, while the moves
                                    // may still be running.
                                    dialog.cancel();
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .create().show();
                    } else if (position == 2) {
                        Utils.dialogExportPhotos(mContext, photoList);
                    } else if (position == 3) {
                        // Starts from the first photo's tags and keeps only those that are equal
                        // to a tag of every later photo. For example, photos tagged {a,b} and
                        // {b,c} give {b}. get(0) cannot fail, because the handler returned earlier
                        // on an empty selection.
                        ArrayList<TagEntity> commonList = new ArrayList<>(photoList.get(0).getTags());
                        for (int i = 1; i < photoList.size(); i++) {
                            commonList.retainAll(photoList.get(i).getTags());
                        }
                        // Saved so that the result for request 14120 knows which shared tags the
                        // picker was showing.
                        mCommonList = commonList;
                        Logger.d("retainAll:" + commonList);
                        // The title depends on whether any tag is shared, and the picker's result
                        // returns with request code 14120. mContext must be an Activity for this
                        // cast.
                        PhotoTagActivity.start((Activity) mContext, commonList,
                                ArrayUtils.isEmpty(commonList) ? "批量添加标签" : "修改共有标签",
                                14120);
                    }
                });
            }
        });
        optionRecycler.setAdapter(photoHomeOptionAdapter);

        RecyclerView moreOptionRecycler = new RecyclerView(mContext);
        GridLayoutManager moreLayoutManager = new GridLayoutManager(mContext, 5);
        moreLayoutManager.setOrientation(RecyclerView.VERTICAL);
        moreOptionRecycler.setLayoutManager(moreLayoutManager);
        mMoreOptionList = ArrayUtils.createList(
                new PhotoEditItem(R.mipmap.ic_back, null),
                new PhotoEditItem(R.mipmap.home_photo_auto_delete, "自动删除"),
                new PhotoEditItem(R.mipmap.home_photo_lock, "私密加锁"));
        mMoreOptionAdapter = new PhotoHomeOptionAdapter(mContext, mMoreOptionList);
        // The back item at position 0 also needs a non-empty selection to take effect.
        mMoreOptionAdapter.setOnItemClickListener((itemView, position) -> {
            List<PhotoEntity> photoList = mPhotoListHelper.getSelectedList();
            if (ArrayUtils.isEmpty(photoList)) return;
            if (position == 0) {
                pager.setCurrentItem(0);
            } else if (position == 1) {
                // Auto-delete only reveals the day picker. The dates are written when a day is
                // chosen there.
                handlePhotoList(photoList, () -> showDeleteOption(deleteOptionView, deleteDayRecycler));
            } else if (position == 2) {
                // isOn is true when onSelectChanged found every selected photo locked, so this
                // branch unlocks and the other branch locks.
                if (mMoreOptionList.get(2).isOn()) {
                    BaseDialog.show(mContext, "私密加锁",
                            "是否为选中的" + Utils.getPhotoCountInfo(photoList) + "解锁?", dialog -> {
                                // Unlocking asks for device credentials every time, regardless of
                                // Utils.hasUnlock. Locking below needs no authentication.
                                KeyguardRequester.requestAuthentication(mContext, isReady -> {
                                    Logger.d("PHOTO_DEVICE_CREDENTIALS 1:" + isReady);
                                    if (isReady) {
                                        for (PhotoEntity entity : photoList) {
                                            if (entity.isLock()) {
                                                RealmUtils.getOrCreateRMAsset(
                                                        new File(entity.getFilePath()).getName(),
                                                        (realm, rmAsset) -> {
                                                            rmAsset.setIs_private(false);
                                                        });
                                                entity.setLock(false);
                                            }
                                        }
                                        // Redraws the list, and onSelectChanged sets the toggle
                                        // back to its lock form because the selected photos are
                                        // now unlocked.
                                        mPhotoListHelper.notifyDataSetChanged();
                                        onSelectChanged();
                                    }
                                });
                                return true;
                            }, null);
                } else {
                    BaseDialog.show(mContext, "私密加锁",
                            "是否为选中的" + Utils.getPhotoCountInfo(photoList) + "加密?", dialog -> {
                                // hasChange skips the refresh when every selected photo was
                                // already locked.
                                boolean hasChange = false;
                                for (PhotoEntity entity : photoList) {
                                    if (!entity.isLock()) {
                                        RealmUtils.getOrCreateRMAsset(
                                                new File(entity.getFilePath()).getName(),
                                                (realm, rmAsset) -> {
                                                    rmAsset.setIs_private(true);
                                                });
                                        entity.setLock(true);
                                        hasChange = true;
                                    }
                                }
                                if (hasChange) {
                                    mPhotoListHelper.notifyDataSetChanged();
                                    onSelectChanged();
                                }
                                return true;
                            }, null);
                }
            }
        });
        moreOptionRecycler.setAdapter(mMoreOptionAdapter);

        pager.setAdapter(new ViewPagerAdapter(ArrayUtils.createList(optionRecycler, moreOptionRecycler)));
    }

    /**
     * Shows the day picker panel and builds a new horizontal list and adapter on each call. Each
     * entry comes from Constants.DELETE_DAY: 0 becomes the off label, and any other value n
     * becomes n followed by the day character.
     */
    private void showDeleteOption(View deleteOptionView, RecyclerView deleteDayRecycler) {
        deleteOptionView.setVisibility(View.VISIBLE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        deleteDayRecycler.setLayoutManager(linearLayoutManager);

        List<PhotoEditItem> dayList = ArrayUtils.convert(Constants.DELETE_DAY,
                i -> new PhotoEditItem(i == 0 ? "关闭" : String.valueOf(i) + "天"));
        PhotoOptionLightAdapter photoOptionLightAdapter = new PhotoOptionLightAdapter(mContext, dayList);
        photoOptionLightAdapter.setOnItemClickListener((itemView, position) -> {
            // The update runs 200 ms after the tap as a low-priority task on mMainHandler, and the
            // selection is read at that moment rather than at tap time.
            com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayedTaskLowPriority(() -> {
                int deleteDay = 0;
                try {
                    String dayStr = dayList.get(position).getText();
                    // The day count comes from dropping the last character of the label: "7天"
                    // gives "7" and then 7. For the off label the rest is not a number, so
                    // parseInt throws, the catch keeps deleteDay at 0, and a delete time of 0 is
                    // stored.
                    deleteDay = Integer.parseInt(dayStr.substring(0, dayStr.length() - 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.d("delete_day:" + deleteDay);
                // For 7 days, 7 * 24 * 60L * 60 * 1000 = 604,800,000 ms is added to the current
                // time. The long factor keeps larger day counts from overflowing int.
                long deleteTime = deleteDay == 0 ? 0 : System.currentTimeMillis() + deleteDay * 24 * 60L * 60 * 1000L;
                for (PhotoEntity entity : mPhotoListHelper.getSelectedList()) {
                    RealmUtils.getOrCreateRMAsset(
                            new File(entity.getFilePath()).getName(),
                            (realm, rmAsset) -> {
                                rmAsset.setDelete_date(deleteTime);
                            });
                    entity.setDeleteTime(deleteTime);
                }
                // The panel hides itself once the dates are stored in both Realm and the entities.
                deleteOptionView.setVisibility(View.GONE);
            }, 200);
        });
        deleteDayRecycler.setAdapter(photoOptionLightAdapter);
    }

    /**
     * Runs the action at once unless some photo in the list is locked and Utils.hasUnlock is still
     * false. In that case a dialog asks for device credentials. On success it sets the flag, sends
     * event 9 and runs the action; on failure the action never runs. A null runnable is allowed.
     */
    public void handlePhotoList(List<PhotoEntity> photoList, Runnable runnable) {
        boolean isLock = false;
        // While the flag is set the scan is skipped, so after one successful authentication,
        // locked photos pass without being checked.
        if (!Utils.hasUnlock) {
            for (PhotoEntity entity : photoList) {
                if (entity.isLock()) {
                    isLock = true;
                    break;
                }
            }
        }
        if (isLock) {
            BaseDialog.show(mContext, "操作中包含加锁内容",
                    "当前所选内容中，包含私密加锁内容，需先完成密码解锁，再进行操作", dialog -> {
                        KeyguardRequester.requestAuthentication(mContext, isReady -> {
                            if (isReady) {
                                ToastMaster.showToast(mContext, "已解锁");
                                Utils.hasUnlock = true;
                                Utils.sendEvent(9);
                                if (runnable != null) {
                                    runnable.run();
                                }
                            }
                        });
                        return true;
                    }, null);
        } else {
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Sets the lock toggle at index 2 of the second page from the current selection. With an empty
     * selection the loop never runs, so the toggle shows its unlock state. mMoreOptionList and
     * mMoreOptionAdapter are created only in initOption, which must run first.
     */
    public void onSelectChanged() {
        boolean hasUnlocked = false;
        for (PhotoEntity entity : mPhotoListHelper.getSelectedList()) {
            // hasUnlocked becomes true at the first photo that is not locked.
            if (!entity.isLock()) {
                hasUnlocked = true;
                break;
            }
        }
        if (hasUnlocked) {
            mMoreOptionList.get(2).setIcon(R.mipmap.home_photo_lock);
            mMoreOptionList.get(2).setOn(false);
            mMoreOptionList.get(2).setText("私密加锁");
        } else {
            mMoreOptionList.get(2).setIcon(R.mipmap.home_photo_lock_on);
            mMoreOptionList.get(2).setOn(true);
            mMoreOptionList.get(2).setText("点击解锁");
        }
        mMoreOptionAdapter.notifyDataSetChanged();
    }

    /**
     * Dispatches results by request code. Codes not listed here are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 14119: // 查看页
                mPhotoViewer.onActivityResult(requestCode, resultCode, data);
                break;
            case 14120:
                // A cancelled picker or a missing intent leaves every photo's tags as they were.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    List<TagEntity> tagList = (List<TagEntity>) data.getSerializableExtra("selectTagList");
                    List<PhotoEntity> photoList = mPhotoListHelper.getSelectedList();
                    if (ArrayUtils.isEmpty(photoList)) return;
                    // Only the tags that were shared are replaced, and each photo's other tags
                    // stay. For example, a photo with {a,b}, shared tags {b} and chosen tags {c}
                    // ends with {a,c}; with chosen tags {a,c} it ends with {a,c} too, each once.
                    RealmUtils.executeTransaction((realm) -> {
                        List<TagEntity> selectTagList;
                        for (PhotoEntity photoEntity : photoList) {
                            // The photo's own tag list is edited in place and then mirrored into
                            // Realm.
                            selectTagList = photoEntity.getTags();
                            if (!ArrayUtils.isEmpty(mCommonList)) {
                                selectTagList.removeAll(mCommonList);
                            }
                            if (!ArrayUtils.isEmpty(tagList)) {
                                // Removing the picked tags before adding them keeps each tag once
                                // when the photo already had it.
                                selectTagList.removeAll(tagList);
                                selectTagList.addAll(tagList);
                            }
                            RMAsset rmAsset = RealmUtils.getOrCreateRMAsset(realm, photoEntity.getFileName());
                            // The Realm tag list is cleared and rebuilt from the edited list.
                            // Every tag written, whether kept or new, has its use count raised by
                            // one and its last-use time set, once per photo.
                            rmAsset.getTags().clear();
                            long currentTime = System.currentTimeMillis();
                            for (TagEntity tagEntity : selectTagList) {
                                RMTag rmTag = RealmUtils.getOrCreateRMTag(realm, tagEntity.getName());
                                rmTag.setMarking_use_count(rmTag.getMarking_use_count() + 1);
                                rmTag.setLast_marking_use_date(currentTime);
                                rmAsset.getTags().add(rmTag);
                            }
                        }
                        // Event 8 is sent inside the transaction callback, after all photos are
                        // written.
                        Utils.sendEvent(8);
                    });
                }
                break;
            case 14121:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The picked file paths are imported into the app's camera folder. An empty
                    // list returns without doing anything.
                    ArrayList<String> fileList = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
                    if (ArrayUtils.isEmpty(fileList)) return;
                    RxUtils.observable(() -> Utils.importPhotos(fileList, Cache.getRealFilePath("/camera")),
                            (Lifecycleable)mContext,"正在导入中")
                            .subscribe(new HandleSubscriber<Boolean>() {
                                @Override
                                public void onNext(Boolean success) {
                                    // The toast reports the Boolean that Utils.importPhotos
                                    // returned.
                                    ToastMaster.showToast(mContext, success ? "导入完成" : "导入出错");
                                }
                            });
                }
                break;
            case 14112:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String filePath = data.getStringExtra("filePath");
                    Logger.d("PHOTO_EDIT filePath:" + filePath);
                    if (TextUtils.isEmpty(filePath)) return;
                    // Paths containing the /camera/SET_ segment are ignored here and enter neither
                    // list.
                    if (filePath.contains("/camera/SET_")) return;
                    File file = new File(filePath);
                    PhotoEntity photoEntity = PhotoEntity.parse(file);
                    // A null from PhotoEntity.parse ends the handling.
                    if (photoEntity == null) return;
                    // The shared all-photo list is guarded by Utils.mAllPhotoLock. contains
                    // prevents a second entry for the same photo, and add(0) puts the edited photo
                    // first.
                    synchronized (Utils.mAllPhotoLock) {
                        if (!Utils.mAllPhotoList.contains(photoEntity)) {
                            Utils.mAllPhotoList.add(0, photoEntity);
                        }
                    }
                    // The shown list stays unchanged when there is no listener or the listener
                    // reports selected tags. The photo is then only in the shared list.
                    if (mListener == null || mListener.hasSelectTags()) return;
                    if (!mPhotoList.contains(photoEntity)) {
                        mPhotoList.add(0, photoEntity);
                    }
                    mPhotoListHelper.notifyDataSetChanged(true);
                    // 100 ms later the viewer opens at index 0, which holds the photo when it was
                    // just inserted, using the preview view the list returns for that index.
                    com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayed(() ->
                            mPhotoViewer.show(mPhotoList, 0, mPhotoListHelper.getPhotoPreviewPhoto(0)), 100);
                }
                break;
        }
    }

    /**
     * The photo list the options act on.
     */
    public interface PhotoList {
        /**
         * Read at every option click, so it must reflect the current selection. An empty result
         * makes the option handlers return.
         */
        List<PhotoEntity> getSelectedList();

        void clearSelectList();

        void notifyDataSetChanged();

        /**
         * Called with true after an edited photo is inserted into the shown list.
         */
        void notifyDataSetChanged(boolean updatePhotoList);

        /**
         * Supplies the view that the viewer is given for the photo at this index.
         */
        View getPhotoPreviewPhoto(int index);
    }

    public interface OptionListener {
        /**
         * Called after every delete attempt, whether or not the moves succeeded, with the list
         * that was selected.
         */
        void onDeleted(List<PhotoEntity> photoList);

        /**
         * When this returns true, onActivityResult does not insert an edited photo into the shown
         * list.
         */
        boolean hasSelectTags();
    }
}
