/*
 * Extends PhotoViewer for photos in a recycle area and replaces its option bar with a two-column
 * grid of two actions: permanent delete and restore. Both actions work on the entry at the
 * viewer's current position. Each runs its file work through RxUtils against the hosting activity,
 * then shows a result message and passes the current position to
 * mOnItemChangedListener.onItemDeleted so the caller can drop the entry. mContext is cast to both
 * ActivityLifecycleable and BaseAppActivity, so the host activity must be both.
 */
package com.ixretia.tagphoto.mvp.view.user.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jess.arms.integration.lifecycle.ActivityLifecycleable;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoViewer;
import com.ixretia.tagphoto.mvp.view.photo.adapter.PhotoEditAdapter;
import com.ixretia.tagphoto.mvp.view.photo.component.PhotoEditItem;
import com.ixretia.tagphoto.utils.RealmUtils;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxUtils;
import com.xuqiqiang.uikit.activity.BaseAppActivity;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.FileUtils;
import com.xuqiqiang.uikit.view.dialog.BaseDialog;

import java.io.File;
import java.util.List;

public class RecyclePhotoViewer extends PhotoViewer{
    public RecyclePhotoViewer(Context context) {
        super(context);
    }

    public RecyclePhotoViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclePhotoViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected List<View> initOption() {
        // The bar is a single RecyclerView, returned as a one-element list.
        RecyclerView optionView = new RecyclerView(mContext);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        optionView.setLayoutManager(layoutManager);
        // The list order fixes the positions checked in the click handler: 0 is delete and 1 is
        // restore.
        List<PhotoEditItem> optionList = ArrayUtils.createList(new PhotoEditItem(R.mipmap.photo_delete, "删除")
                , new PhotoEditItem(R.mipmap.camera_refresh_tag, "恢复"));
        PhotoEditAdapter optionAdapter = new PhotoEditAdapter(mContext, optionList);
        optionAdapter.setOnItemClickListener((view, position) -> {
            // The entry is captured when the option is tapped, before any dialog or background
            // work.
            PhotoEntity photoEntity = mPhotoList.get(mImageViewer.getCurrentPosition());
            if (position == 0) {// 删除
                // Deletion needs confirmation, because it removes the file and its Realm record.
                new BaseDialog.Builder(mContext).setTitle("删除")
                        .setMessage("是否永久删除该图片？")
                        .setPositiveButton("删除", 0xffd33636, (dialog, which) -> {
                            RxUtils.observable(() -> {
                                String name = photoEntity.getFileName();
                                // The Realm record is removed only if the file deletion succeeded,
                                // and the result tells whether it did. The name is read first so
                                // it is available for that call.
                                if (FileUtils.delete(photoEntity.getFilePath())) {
                                    RealmUtils.deleteRMAsset(name, null);
                                    return true;
                                }
                                return false;
                            }, (ActivityLifecycleable) mContext, "正在删除中")
                                    .subscribe(new HandleSubscriber<Boolean>() {
                                        @Override
                                        public void onNext(Boolean result) {
                                            ((BaseAppActivity)mContext).showMessage(result ? "已删除" : "无法删除");
                                            // Only a successful deletion notifies the listener, so
                                            // a failed one leaves the entry in the list.
                                            if (result) {
                                                mOnItemChangedListener.onItemDeleted(mImageViewer.getCurrentPosition());
                                            }
                                        }
                                    });
                            // The dialog closes as soon as the deletion has started, without
                            // waiting for it to finish.
                            dialog.cancel();
                        }).setNegativeButton(R.string.cancel, null).create().show();
            } else if (position == 1){// 恢复
                // Restore moves the item into the "/camera" path from Cache and keeps its file
                // name. A TYPE_SET entry is moved as a whole directory, anything else as a single
                // file.
                RxUtils.observable(() -> {
                    File srcFile = new File(photoEntity.getFilePath());
                    String destPath = Cache.createRealFilePath("/camera");
                    if (photoEntity.getType() == PhotoEntity.TYPE_SET) {
                        FileUtils.moveDir(srcFile, new File(destPath, srcFile.getName()));
                    } else {
                        FileUtils.moveFile(srcFile, new File(destPath, srcFile.getName()));
                    }
                    // The lambda returns true once the move call returns, so onNext shows the
                    // restored message.
                    return true;
                }, (ActivityLifecycleable) mContext, "正在恢复中")
                        .subscribe(new HandleSubscriber<Boolean>() {
                            @Override
                            public void onNext(Boolean result) {
                                ((BaseAppActivity)mContext).showMessage(result ? "已恢复" : "无法恢复");
                                // A restored item no longer belongs in the recycle list, so it is
                                // reported through onItemDeleted like a deletion.
                                mOnItemChangedListener.onItemDeleted(mImageViewer.getCurrentPosition());
                            }
                        });
            }
        });
        optionView.setAdapter(optionAdapter);
        return ArrayUtils.createList(optionView);
    }
}
