/*
 * A full-screen viewer for photos, videos and photo sets that extends a generic image viewer and
 * adds an info panel, tag chips, a description, file details and a paged options bar. The instance
 * built from a layout also makes a second instance of itself in code; it shows the children of a
 * set, and the missing attributes mark it as the nested one. Each time the shown item changes,
 * refreshPhotoInfo rebuilds the tags, the description, the file details and the option states.
 * Option and dialog actions write to Realm through RealmUtils, update the in-memory entity, and
 * post code 6 with the file path. onGetMessage picks that event up and reloads the current entity
 * from disk. Activity results come back through onActivityResult, matched on the request codes
 * passed when those activities are started.
 */
package com.ixretia.tagphoto.mvp.view.main.component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jess.arms.integration.EventBusManager;
import com.jess.arms.integration.lifecycle.ActivityLifecycleable;
import com.library.flowlayout.FlowLayoutManager;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.ixretia.tagphoto.mvp.view.main.activity.VideoActivity;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoOptionAdapter;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoViewerTagAdapter;
import com.ixretia.tagphoto.mvp.view.main.adapter.PhotoViewerTagLightAdapter;
import com.ixretia.tagphoto.mvp.view.photo.activity.EditPhotoActivity;
import com.ixretia.tagphoto.mvp.view.photo.activity.PhotoDescActivity;
import com.ixretia.tagphoto.mvp.view.photo.activity.PhotoSetActivity;
import com.ixretia.tagphoto.mvp.view.photo.adapter.PhotoEditAdapter;
import com.ixretia.tagphoto.mvp.view.photo.component.PhotoEditItem;
import com.ixretia.tagphoto.mvp.view.tag.activity.PhotoTagActivity;
import com.ixretia.tagphoto.mvp.view.tag.component.SpaceItemDecoration;
import com.ixretia.tagphoto.utils.Constants;
import com.ixretia.tagphoto.utils.GlideImageLoader;
import com.ixretia.tagphoto.utils.RealmUtils;
import com.ixretia.tagphoto.utils.TimeUtils;
import com.ixretia.tagphoto.utils.Utils;
import com.orhanobut.logger.Logger;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxUtils;
import com.cyletec.librxutils.entity.BaseEvent;
import com.xuqiqiang.uikit.activity.BaseAppActivity;
import com.xuqiqiang.uikit.fragment.ViewPagerAdapter;
import com.xuqiqiang.uikit.requester.KeyguardRequester;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.BitmapUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.utils.FileUtils;
import com.xuqiqiang.uikit.utils.ObjectUtils;
import com.xuqiqiang.uikit.utils.ScreenUtils;
import com.xuqiqiang.uikit.utils.StringUtils;
import com.xuqiqiang.uikit.view.ToastMaster;
import com.xuqiqiang.uikit.view.dialog.BaseDialog;
import com.xuqiqiang.uikit.view.listener.OnItemClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoViewer extends com.cyletec.imageviewer.PhotoViewer<PhotoEntity> {

    @BindView(R.id.ll_photo_info) View llPhotoInfo;
    @BindView(R.id.bt_show_photo_info) View btShowPhotoInfo;
    @BindView(R.id.tv_desc) TextView tvDesc;
    @BindView(R.id.bt_add_desc) View btAddDesc;
    @BindView(R.id.bt_tag_delete) View btTagDelete;
    @BindView(R.id.fl_delete_time) View flDeleteTime;
    @BindView(R.id.rv_delete_time) RecyclerView rvDeleteTime;
    @BindView(R.id.tv_tag_delete) TextView tvTagDelete;
    @BindView(R.id.rv_tags) RecyclerView rvTags;
    @BindView(R.id.vp_edit) TouchViewPager vpEdit;
    @BindView(R.id.ll_detail_mask) View llDetailMask;
    @BindView(R.id.tv_title_detail_desc) TextView tvTitleDetailDesc;
    @BindView(R.id.tv_detail_desc) TextView tvDetailDesc;
    @BindView(R.id.rv_detail_tags) RecyclerView rvDetailTags;
    @BindView(R.id.tv_title_detail_tags) TextView tvTitleDetailTags;
    @BindView(R.id.tv_file_name) TextView tvFileName;
    @BindView(R.id.tv_file_time) TextView tvFileTime;
    @BindView(R.id.fl_photo_set) ViewGroup flPhotoSet;
    @BindView(R.id.tv_file_type) TextView tvFileType;
    @BindView(R.id.tv_file_size) TextView tvFileSize;
    @BindView(R.id.tv_file_device) TextView tvFileDevice;
    @BindView(R.id.fl_file_size) View flFileSize;

    /**
     * Child viewer for the items inside a set; it stays null in the nested instance itself, so
     * every use checks for null or runs only when isPhotoSet is false.
     */
    private PhotoViewer mPhotoViewerSet;
    /**
     * Fixed at construction from whether attributes were passed; it picks the option set, which
     * file details are shown and which gestures are blocked.
     */
    private final boolean isPhotoSet;

    /**
     * Icons on the first options page; its order is relied on by index in initDeleteTime, initLock
     * and the click handler in initOption.
     */
    private List<PhotoEditItem> mOptionList;
    private PhotoEditAdapter mOptionAdapter;
    /**
     * Second options page, built only for the outer viewer; index 1 is the edit entry that
     * refreshPhotoInfo enables or disables.
     */
    private List<PhotoEditItem> mMoreOptionList;
    private PhotoEditAdapter mMoreOptionAdapter;
    /**
     * Inflated grid of cells for a set with more than one child; its tag holds the child count it
     * was built for, so it can be reused for another set of the same size.
     */
    private View mPhotoSetView;

    public PhotoViewer(Context context) {
        this(context, null);
    }

    public PhotoViewer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Registered here and unregistered in onDetachedFromWindow; onGetMessage depends on this
        // to receive events.
        EventBusManager.getInstance().register(this);
        // The bound views are used right after super(), so binding through initView has to happen
        // during base construction.
        rvTags.addItemDecoration(new SpaceItemDecoration(
                (int) DisplayUtils.dip2px(mContext, 4),
                (int) DisplayUtils.dip2px(mContext, 6)
        ));
        // The inline tag list is laid out in full and does not scroll on its own; the detail list
        // below keeps default scrolling.
        rvTags.setLayoutManager(new FlowLayoutManager() {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        rvDetailTags.addItemDecoration(new SpaceItemDecoration(
                (int) DisplayUtils.dip2px(mContext, 4),
                (int) DisplayUtils.dip2px(mContext, 6)
        ));
        rvDetailTags.setLayoutManager(new FlowLayoutManager());

        // The nested viewer for photo sets is created in code without attributes
        isPhotoSet = attrs == null;
        Logger.d("isPhotoSet:" + isPhotoSet);

        // Only the outer viewer creates a child, which stops the nested instance from creating
        // another viewer of its own.
        if (!isPhotoSet) {
            mPhotoViewerSet = new PhotoViewer(mContext);
            mPhotoViewerSet.setVisibility(View.INVISIBLE);
            // The child's listener gives back the cell in the set grid that matches a child
            // position, which acts as the view the child viewer opens from and returns to.
            mPhotoViewerSet.setOnItemChangedListener(new OnItemChangedListener() {
                @Override
                public void onItemDeleted(int position) {

                }

                @Override
                public View onItemChanged(int position) {
                    // Reads the outer viewer's current item, not the child's. It returns null only
                    // for a set with exactly one child, which onPhotoSet also opens with no start
                    // view.
                    PhotoEntity photo = mPhotoList.get(mImageViewer.getCurrentPosition());
                    if (photo.getType() != PhotoEntity.TYPE_SET
                            || ArrayUtils.size(photo.getChildren()) != 1) {
                        // The position is clamped to the last cell id; for example, position 7
                        // with five ids uses mIds[4].
                        return mPhotoSetView == null ? null :
                                mPhotoSetView.findViewById(GlideImageLoader.mIds[
                                        Math.min(position, GlideImageLoader.mIds.length - 1)]);
                    }
                    return null;
                }
            });
            addView(mPhotoViewerSet, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // Must run after isPhotoSet is assigned, since initOption picks its option list and page
        // count from that flag.
        vpEdit.setAdapter(new ViewPagerAdapter(initOption()));

        // Posted so the viewer's height is known. The detail panel is made 220dp shorter than the
        // viewer and pushed down by the full height, starting just below the visible area. For a
        // height of 2000px at density 3, it becomes 1340px tall with a 2000px top margin.
        post(() -> {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) flDetail.getLayoutParams();
            params.height = (int) (getHeight() - DisplayUtils.dip2px(mContext, 220));
            params.setMargins(0, getHeight(), 0, 0);
            flDetail.setLayoutParams(params);
        });
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        ButterKnife.bind(this, view);
    }

    @Override
    protected void refreshPhotoInfo(PhotoEntity photo) {
        // initDesc runs before initLock, so for a locked photo the hiding done by initLock wins
        // over the visibility set by initDesc.
        initTag(photo);
        initDesc(photo);
        initFileInfo(photo);
        if (!isPhotoSet) {
            // Lock and auto-delete state apply only to the outer viewer, once its options have
            // been built.
            if (!ArrayUtils.isEmpty(mOptionList)) {
                initDeleteTime(photo);
                initLock(photo);
            }
        }
        tvTitleDetailDesc.setText(photo.getType() == PhotoEntity.TYPE_SET ?
                "图+备忘" : "备忘");
        tvTitleDetailTags.setText(photo.getType() == PhotoEntity.TYPE_SET ?
                "图+标签" : "标签");

        // Updates only when the edit entry's state is wrong for the type: disabled while showing
        // an image, or enabled while showing a video or set. For example, on a video with the
        // entry enabled, false == false holds, so it is disabled and redrawn.
        if (mMoreOptionList != null && (mMoreOptionList.get(1).isDisabled() ==
                (photo.getType() == PhotoEntity.TYPE_IMAGE))) {
            mMoreOptionList.get(1).setDisabled(photo.getType() != PhotoEntity.TYPE_IMAGE);
            mMoreOptionAdapter.notifyItemChanged(1);
        }
    }

    @Override
    protected void onItemChanged(int position, PhotoEntity photo) {
        // The use counter in Realm goes up each time an item is shown, but only in the outer
        // viewer, and the entity copies the new count.
        if (!isPhotoSet) {
            RealmUtils.getOrCreateRMAsset(photo.getFileName(),
                    (realm, rmAsset) -> {
                        rmAsset.setUsed_amount(rmAsset.getUsed_amount() + 1);
                        photo.setUsedAmount(rmAsset.getUsed_amount());
                    });
        }

        if (photo.getType() == PhotoEntity.TYPE_SET) {
            GuideHelper.getInstance().checkGuidePhotoViewer2(mContext);
        } else if (!isPhotoSet) {
            GuideHelper.getInstance().checkGuidePhotoViewer1(mContext);
        }

        // Leaving an item closes any open auto-delete picker, so it never shows the previous
        // item's choices.
        if (flDeleteTime.getVisibility() == View.VISIBLE) {
            flDeleteTime.setVisibility(View.GONE);
        }
    }

    @Override
    protected GlideImageLoader initImageLoader() {
        GlideImageLoader imageLoader = new GlideImageLoader();
        imageLoader.setOnItemButtonListener(new GlideImageLoader.OnItemButtonListener() {
            @Override
            public void onItemButtonChange(View view) {
                // Keeps the current item's overlay button in the base class's field.
                mItemButton = view;
            }

            @Override
            public void onPlay(View view) {
                VideoActivity.start(mContext, mPhotoList.get(
                        mImageViewer.getCurrentPosition()).getFilePath());
            }

            @Override
            public void onUnlock(View view) {
                // After a successful authentication a shared unlock flag is set; the lock checks
                // in initDeleteTime, initLock and initDesc read it, and event 9 is posted before
                // the view redraws.
                KeyguardRequester.requestAuthentication(mContext, succeed -> {
                    if (succeed) {
                        ToastMaster.showToast(mContext, "已解锁");
                        Utils.hasUnlock = true;
                        Utils.sendEvent(9);
                        refreshPhoto();
                    }
                });
            }

            @Override
            public void onPhotoSet(View view) {
                PhotoEntity photo = mPhotoList.get(mImageViewer.getCurrentPosition());
                if (photo.getType() != PhotoEntity.TYPE_SET) {
                    return;
                }
                // A set with several children opens from a grid cell. A set with one child or none
                // opens from no start view.
                if (ArrayUtils.size(photo.getChildren()) > 1) {
                    List<PhotoEntity> list = photo.getChildren();
                    // Inflates again only when the cached grid was built for a different child
                    // count. The layout index is the count minus 2, clamped to the last layout;
                    // for example, 3 children use mLayouts[1] and 20 children use the last one.
                    if (mPhotoSetView == null || !ObjectUtils.equals(mPhotoSetView.getTag(),
                            list.size())) {

                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        mPhotoSetView = inflater.inflate(GlideImageLoader.mLayouts[
                                Math.min(list.size() - 2, GlideImageLoader.mLayouts.length - 1)],
                                null);
                        mPhotoSetView.setVisibility(View.INVISIBLE);
                        flPhotoSet.removeAllViews();
                        // The grid is as wide as the screen and 4/3 as tall, centred; for example,
                        // a 1080px screen gives a height of 1440px.
                        flPhotoSet.addView(mPhotoSetView, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, (int) (ScreenUtils.getWidth()
                                * 4 / 3f), Gravity.CENTER));
                        mPhotoSetView.setTag(list.size());
                    }
                    View firstCell = mPhotoSetView.findViewById(GlideImageLoader.mIds[0]);
                    // Posted so the first cell is laid out before the child viewer uses it. The
                    // cell's tag carries the first child's bitmap width and height as an int pair.
                    firstCell.post(() -> {
                        Point point = BitmapUtils.getBitmapSize(list.get(0).getDisplayFilePath());
                        firstCell.setTag(new int[]{point.x, point.y});
                        mPhotoViewerSet.show(photo.getChildren(), 0, firstCell);
                    });
                } else {
                    mPhotoViewerSet.show(photo.getChildren(), 0, null);
                }
            }
        });
        return imageLoader;
    }

    /**
     * Option 0 shows whether auto-delete is set, and its label gives the remaining days.
     */
    private void initDeleteTime(PhotoEntity photo) {
        if (photo.getDeleteTime() > 0) {
            mOptionList.get(0).setIcon(R.mipmap.photo_auto_delete_on);
            mOptionList.get(0).setOn(true);

            tvTagDelete.setText(photo.getDeleteDay() + "天后删");
        } else {
            mOptionList.get(0).setIcon(R.mipmap.photo_delete);
            mOptionList.get(0).setOn(false);
        }
        // This reads as (locked and not unlocked) or no delete time. The delete badge is hidden in
        // either case and shown otherwise.
        btTagDelete.setVisibility(photo.isLock() && !Utils.hasUnlock || (photo
                .getDeleteTime()) <= 0 ? View.GONE : View.VISIBLE);
        mOptionAdapter.notifyItemChanged(0);
    }

    /**
     * Option 1 reflects the lock. A locked photo with no session unlock hides the description, the
     * add button and the tags, blocks swipes on the options pager, and shows the detail mask.
     */
    private void initLock(PhotoEntity photo) {
        if (photo.isLock()) {
            mOptionList.get(1).setIcon(R.mipmap.photo_lock_on);
            mOptionList.get(1).setOn(true);
        } else {
            mOptionList.get(1).setIcon(R.mipmap.photo_lock);
            mOptionList.get(1).setOn(false);
        }
        mOptionAdapter.notifyItemChanged(1);

        if (photo.isLock() && !Utils.hasUnlock) {
            btAddDesc.setVisibility(View.GONE);

            tvDesc.setVisibility(View.GONE);
            rvTags.setVisibility(View.GONE);
            vpEdit.setTouchable(false);
            llDetailMask.setVisibility(View.VISIBLE);
        } else {
            rvTags.setVisibility(View.VISIBLE);
            vpEdit.setTouchable(true);
            llDetailMask.setVisibility(View.GONE);
        }
    }

    private void initDesc(PhotoEntity photo) {
        String desc = photo.getDesc();
        // The inline description views change only when the photo is not locked or the session is
        // unlocked. The detail text is set in every case, with the placeholder when there is no
        // description, and with the stored value for a locked photo.
        if (!photo.isLock() || Utils.hasUnlock) {
            if (TextUtils.isEmpty(desc)) {
                // The nested viewer shows a "no memo" placeholder, since onDesc does nothing
                // there; the outer one invites the user to add one.
                desc = isPhotoSet ? "暂无备忘" : "添加备忘…";
                btAddDesc.setVisibility(View.VISIBLE);
                tvDesc.setVisibility(View.GONE);
            } else {
                btAddDesc.setVisibility(View.GONE);
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(desc);
            }
        }
        tvDetailDesc.setText(desc);
    }

    private void initFileInfo(PhotoEntity photo) {
        // In the nested viewer the title is only a counter; for example, position 2 of 5 shows
        // "3/5", and no file details are filled in.
        if (isPhotoSet) {
            tvTitle.setText((getCurrentPosition() + 1) + "/" + mPhotoList.size());
            return;
        }

        // The title and detail time both come from the file's modification time, not from EXIF
        // data.
        File file = new File(photo.getFilePath());
        String time = TimeUtils.formatTime(file.lastModified(), "MM月dd日 HH:mm");
        tvTitle.setText(time);

        tvFileName.setText(file.getName());
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(file.lastModified());
        String[] week = {"-", "日", "一", "二", "三", "四", "五", "六"};
        String[] times = time.split(" ");
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so
        // index 0 is filler. The split relies on the time format having exactly one space, between
        // the date and the clock.
        time = times[0] + " 星期" + week[calendar.get(Calendar.DAY_OF_WEEK)] + " " + times[1];
        tvFileTime.setText(time);

        String sizeText;
        // A set has no single size, so the size row is hidden and sizeText is not assigned on that
        // path.
        if (photo.getType() == PhotoEntity.TYPE_SET) {
            flFileSize.setVisibility(View.GONE);
        } else {
            flFileSize.setVisibility(View.VISIBLE);
            if (photo.getType() == PhotoEntity.TYPE_IMAGE) {
                // Image size reads the bitmap dimensions from the display path and the byte size
                // from the original file.
                Point size = BitmapUtils.getBitmapSize(photo.getDisplayFilePath());
                sizeText = size.x + "x" + size.y + " " + StringUtils
                        .getFormatSize(file.length());
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(photo.getDisplayFilePath());
                    String width = retriever.extractMetadata(MediaMetadataRetriever
                            .METADATA_KEY_VIDEO_WIDTH);
                    String height = retriever.extractMetadata(MediaMetadataRetriever
                            .METADATA_KEY_VIDEO_HEIGHT);
                    // If the rotation is missing or not a number, degree stays 0 and the stored
                    // orientation is used.
                    int degree = 0;
                    String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    try {
                        degree = Integer.parseInt(rotation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Width and height are swapped for a quarter turn; for example, 1920x1080 with
                    // rotation 90 gives 1080x1920, while 0 or 180 keeps 1920x1080.
                    sizeText = (degree % 180 == 0 ? width + "x" + height : height + "x" + width)
                            + " " + StringUtils.getFormatSize(file.length());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure to read the video metadata shows three dashes instead of a size.
                    sizeText = "---";
                } finally {
                    // The retriever holds native media resources until released, on either path.
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            tvFileSize.setText(sizeText);
        }

        tvFileType.setText(photo.getType() == PhotoEntity.TYPE_SET ? "图+" :
                (photo.getType() == PhotoEntity.TYPE_IMAGE ? "照片" : "视频"));

        ExifInterface exif;
        // sizeText is reused for the camera maker and model. If no EXIF can be read it stays
        // empty, which clears the device row.
        sizeText = "";
        try {
            exif = new ExifInterface(photo.getDisplayFilePath());
            String make = exif.getAttribute(ExifInterface.TAG_MAKE);
            if (!TextUtils.isEmpty(make)) {
                sizeText = make + " ";
            }
            String model = exif.getAttribute(ExifInterface.TAG_MODEL);
            if (!TextUtils.isEmpty(model)) {
                sizeText += model;
            }
        } catch (IOException e) {
        }
        tvFileDevice.setText(sizeText);
    }

    private void initTag(PhotoEntity photo) {
        // Only a click reported with position -1 opens the tag picker, with a title that depends
        // on whether tags exist; other positions are ignored. The cast needs getTags to return an
        // ArrayList.
        OnItemClickListener listener = (itemView, position) -> {
            if (position == -1) {
                PhotoEntity entity = mPhotoList.get(mImageViewer.getCurrentPosition());
                ArrayList<TagEntity> list = (ArrayList<TagEntity>) entity.getTags();
                // Request code 0x3727 is the one onActivityResult checks for to apply the chosen
                // tags.
                PhotoTagActivity.start(mContext, list,
                        ArrayUtils.isEmpty(list) ? "添加标签" : "修改标签", 0x3727);
            }
        };
        // New adapters are made on every refresh for both the inline and the detail tag lists,
        // sharing one click listener.
        PhotoViewerTagAdapter tagAdapter = new PhotoViewerTagAdapter(mContext,
                photo.getTags());
        tagAdapter.setOnItemClickListener(listener);
        rvTags.setAdapter(tagAdapter);

        PhotoViewerTagLightAdapter detailTagAdapter = new PhotoViewerTagLightAdapter(mContext,
                photo.getTags());
        detailTagAdapter.setOnItemClickListener(listener);
        rvDetailTags.setAdapter(detailTagAdapter);
    }

    protected List<View> initOption() {
        RecyclerView rvIcon = new RecyclerView(mContext);
        // Five columns, matching the five entries of each option list.
        final GridLayoutManager manager = new GridLayoutManager(mContext, 5);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        rvIcon.setLayoutManager(manager);

        if (!isPhotoSet) {
            // Outer viewer: auto-delete, lock, share, delete and more. Only the lock entry is
            // marked as requiring VIP, and onLock checks that again.
            mOptionList = ArrayUtils.createList(
                    new PhotoEditItem(R.mipmap.photo_delete, "自动删除"),
                    new PhotoEditItem(R.mipmap.photo_lock, "私密加锁"),
                    new PhotoEditItem(R.mipmap.photo_share, "分享"),
                    new PhotoEditItem(R.mipmap.photo_delete, "删除"),
                    new PhotoEditItem(R.mipmap.photo_more, "更多"));
            mOptionList.get(1).setVip(true);
        } else {
            // Nested viewer: share, export, edit, delete, and organise the set's folder.
            mOptionList = ArrayUtils.createList(
                    new PhotoEditItem(R.mipmap.photo_share, "分享"),
                    new PhotoEditItem(R.mipmap.photo_export, "导出"),
                    new PhotoEditItem(R.mipmap.photo_edit, "编辑"),
                    new PhotoEditItem(R.mipmap.photo_delete, "删除"),
                    new PhotoEditItem(R.mipmap.photo_set_adjust, "整理"));
        }
        mOptionAdapter = new PhotoEditAdapter(mContext, mOptionList);
        // Each click resolves the current item when it happens, so actions always apply to the
        // item on screen and not to the one shown when the options were built.
        mOptionAdapter.setOnItemClickListener((itemView, position) -> {
            PhotoEntity photo = mPhotoList.get(mImageViewer.getCurrentPosition());
            if (!isPhotoSet) {
                if (position == 0) {
                    showDeleteOption();
                } else if (position == 1) {
                    onLock();
                } else if (position == 2) {
                    Utils.sharePhotos(mContext, ArrayUtils.createList(photo));
                } else if (position == 3) {
                    onDelete();
                } else if (position == 4) {
                    // "More" moves the pager to the second page; the back entry there and
                    // onBackPressed move it back.
                    vpEdit.setCurrentItem(1);
                }
            } else if (position == 0) {
                Utils.sharePhotos(mContext, ArrayUtils.createList(photo));
            } else if (position == 1) {
                onExport();
            } else if (position == 2) {
                onEdit();
            } else if (position == 3) {
                onDelete();
            } else if (position == 4) {
                File file = new File(photo.getFilePath());
                // The set's folder is the parent directory of the current child file. 0x3720 is
                // the same request code used for photo editing.
                PhotoSetActivity.start(mContext, file.getParent(), 0x3720);
            }
        });
        rvIcon.setAdapter(mOptionAdapter);
        // The nested viewer gets one page, the outer viewer gets two.
        if (isPhotoSet) {
            return ArrayUtils.createList(rvIcon);
        } else {
            RecyclerView rvMoreIcon = new RecyclerView(mContext);
            final GridLayoutManager moreManager = new GridLayoutManager(mContext, 5);
            moreManager.setOrientation(GridLayoutManager.VERTICAL);
            rvMoreIcon.setLayoutManager(moreManager);
            mMoreOptionList = ArrayUtils.createList(
                    new PhotoEditItem(R.mipmap.ic_back_dark, null),
                    new PhotoEditItem(R.mipmap.photo_edit, "编辑"),
                    new PhotoEditItem(R.mipmap.photo_export, "导出"));
            mMoreOptionAdapter = new PhotoEditAdapter(mContext, mMoreOptionList);
            mMoreOptionAdapter.setOnItemClickListener((itemView, position) -> {
                if (position == 0) {
                    vpEdit.setCurrentItem(0);
                } else if (position == 1) {
                    onEdit();
                } else if (position == 2) {
                    onExport();
                }
            });
            rvMoreIcon.setAdapter(mMoreOptionAdapter);
            return ArrayUtils.createList(rvIcon, rvMoreIcon);
        }
    }

    private void onEdit() {
        PhotoEntity photo = mPhotoList.get(mImageViewer.getCurrentPosition());
        // Sets cannot be edited. The nested viewer saves edits next to the child file; the outer
        // one saves into the cache camera folder.
        if (photo.getType() != PhotoEntity.TYPE_SET) {
            String savePath = isPhotoSet ? new File(photo.getFilePath()).getParent() :
                    Cache.getRealFilePath("/camera");
            EditPhotoActivity.start(mContext, photo.getFilePath(), savePath, 0x3720);
        }
    }

    private void onDelete() {
        new BaseDialog.Builder(mContext).setTitle("删除").setMessage("是否删除此图片")
                .setPositiveButton("删除", 0xffd33636, (dialog, which) -> {
                    PhotoEntity photo = mPhotoList.get(mImageViewer.getCurrentPosition());
                    File file = new File(photo.getFilePath());
                    boolean delete;
                    // In the nested viewer the child file is deleted at once. In the outer viewer
                    // the item is moved, not deleted.
                    if (isPhotoSet) {
                        delete = FileUtils.delete(photo.getFilePath());
                    } else {
                        // Move into the recycle folder named after the date 30 days ahead
                        String time = TimeUtils.formatTime(System.currentTimeMillis()
                                + 30L * 24L * 60L * 60L * 1000L, "yyyyMMdd");
                        String directory = Cache.createRealFilePath("/recycle")
                                + File.separator + time;
                        // A set is moved as a whole directory and other items as single files,
                        // keeping the file name inside the dated folder.
                        if (photo.getType() == PhotoEntity.TYPE_SET) {
                            delete = FileUtils.moveDir(file, new File(directory, file.getName()));
                        } else {
                            delete = FileUtils.moveFile(file, new File(directory, file.getName()));
                        }
                    }
                    // Only a successful delete or move is reported to the item listener, with the
                    // current position, so the owner can drop it from the list.
                    if (delete) {
                        mOnItemChangedListener.onItemDeleted(mImageViewer.getCurrentPosition());
                    } else {
                        ToastMaster.showToast(mContext, "无法删除");
                    }
                    dialog.cancel();
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void onExport() {
        BaseDialog.show(mContext, "导出", "是否将图片导出至本地相册",
                dialog -> {
                    // The current item is resolved and exported inside the observable, with a
                    // progress message tied to the activity's lifecycle. The context must be both
                    // an ActivityLifecycleable and a BaseAppActivity.
                    RxUtils.observable(() -> {
                        PhotoEntity photo = mPhotoList.get(mImageViewer.getCurrentPosition());
                        return Utils.exportPhoto(photo);
                    }, (ActivityLifecycleable) mContext, "正在导入到相册")
                            .subscribe(new HandleSubscriber<Boolean>() {
                                @Override
                                public void onNext(Boolean succeed) {
                                    ((BaseAppActivity) mContext).showMessage(
                                            succeed ? "已导入到相册" : "无法导入到相册");
                                }
                            });
                    return true;
                }, null);
    }

    private void onLock() {
        // Both locking and unlocking first pass the VIP check.
        if (!Utils.checkVipWithEvent(mContext, 0)) {
            return;
        }
        PhotoEntity photo = mPhotoList.get(mImageViewer.getCurrentPosition());
        // Removing the lock needs device authentication, while adding it does not. Both paths
        // write Realm, update the entity, post event 6 with the path and refresh.
        if (photo.isLock()) {
            KeyguardRequester.requestAuthentication(mContext, succeed -> {
                if (succeed) {
                    RealmUtils.getOrCreateRMAsset(new File(photo.getFilePath()).getName(),
                            (realm, rmAsset) -> rmAsset.setIs_private(false));
                    photo.setLock(false);
                    Utils.sendEvent(6, photo.getFilePath());
                    ((BaseAppActivity) mContext).showMessage("已关闭私密加锁");
                    refreshPhoto();
                }
            });
        } else {
            RealmUtils.getOrCreateRMAsset(new File(photo.getFilePath()).getName(),
                    (realm, rmAsset) -> rmAsset.setIs_private(true));
            photo.setLock(true);
            Utils.sendEvent(6, photo.getFilePath());
            ((BaseAppActivity) mContext).showMessage("已开启私密加锁");
            refreshPhoto();
        }
        // Runs once the request has been made, on both paths, so the option icon and masking match
        // the entity's current lock flag.
        initLock(photo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Object data) {
        // Events can arrive while no list is loaded. Every posted object is cast to BaseEvent.
        if (ArrayUtils.isEmpty(mPhotoList)) {
            return;
        }
        BaseEvent event = (BaseEvent) data;
        if (event.getCode() == 6) {
            String filePath = (String) event.getData();
            PhotoEntity photo = mPhotoList.get(mImageViewer.getCurrentPosition());
            // Only an event for the file on screen causes a reload; changes to other items are
            // left to their own refresh.
            if (TextUtils.equals(filePath, photo.getFilePath())) {
                // The entity is parsed again from the file inside a Realm block and copied into
                // the existing object, so the list keeps the same instance. The UI refresh is then
                // posted to the main handler.
                RealmUtils.execute(realm -> {
                    File file = new File(filePath);
                    PhotoEntity result = PhotoEntity.parse(file);
                    if (result != null) {
                        photo.cloneEntity(result);
                    }
                    com.xuqiqiang.uikit.utils.Utils.mMainHandler.post(() -> refreshPhotoInfo(photo));
                });
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Matches the registration in the constructor; a detached viewer stops receiving events.
        EventBusManager.getInstance().unregister(this);
    }

    @OnClick(R.id.bt_tag_delete)
    public void showDeleteOption() {
        PhotoEntity photo = mPhotoList.get(mImageViewer.getCurrentPosition());
        flDeleteTime.setVisibility(View.VISIBLE);
        final LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        rvDeleteTime.setLayoutManager(manager);

        // One chip per value in DELETE_DAY: 0 becomes the "off" chip and any other value n becomes
        // "n天". The else branch marks the first chip, so DELETE_DAY must begin with 0.
        List<PhotoEditItem> list = ArrayUtils.convert(
                Constants.DELETE_DAY, value -> new PhotoEditItem(value == 0 ? "关闭"
                        : String.valueOf(value) + "天"));
        // The chip is picked by matching the remaining day count as text. If no chip matches, none
        // is marked.
        if (photo.getDeleteTime() != 0) {
            int deleteDay = photo.getDeleteDay();
            for (PhotoEditItem item : list) {
                if ((deleteDay + "天").equalsIgnoreCase(item.getText())) {
                    item.setOn(true);
                    break;
                }
            }
        } else {
            list.get(0).setOn(true);
        }

        final PhotoOptionAdapter adapter = new PhotoOptionAdapter(mContext, list);
        adapter.setOnItemClickListener((itemView, position) -> {
            // The change is applied after a 200ms delay at low priority, not at once.
            com.xuqiqiang.uikit.utils.Utils.mMainHandler.postDelayedTaskLowPriority(() -> {
                int day = 0;
                try {
                    String str = list.get(position).getText();
                    // The day count is parsed by removing the last character; for example, "7天"
                    // gives 7. The "off" chip fails to parse, which leaves day at 0.
                    day = Integer.parseInt(str.substring(0, str.length() - 1));
                } catch (Exception e) {
                }
                Logger.d("delete_day:" + day);
                // Zero clears the delete time. Otherwise the days are added to the current time;
                // for example, 7 days adds 604,800,000 ms. The 1000L makes the result long.
                final long deleteDate = day == 0 ? 0 : (System.currentTimeMillis() + day * 24 * 60 * 60 * 1000L);
                RealmUtils.getOrCreateRMAsset(new File(photo.getFilePath()).getName(),
                        (realm, rmAsset) -> rmAsset.setDelete_date(deleteDate));
                photo.setDeleteTime(deleteDate);
                flDeleteTime.setVisibility(View.GONE);
                initDeleteTime(photo);
                Utils.sendEvent(6, photo.getFilePath());
                if (day > 0) {
                    ((BaseAppActivity) mContext).showMessage("已设置" + day + "天后自动删除");
                }
            }, 200);
        });
        rvDeleteTime.setAdapter(adapter);
    }

    @OnClick(R.id.bt_delete_cancel)
    public void onDeleteTimeCancel() {
        flDeleteTime.setVisibility(View.GONE);
    }

    /**
     * The handler is empty; having a click listener makes the mask catch touches so they do not
     * reach the hidden content below it.
     */
    @OnClick(R.id.ll_detail_mask)
    public void onDetailMask() {
    }

    public PhotoViewer getPhotoViewerSet() {
        return mPhotoViewerSet;
    }

    /**
     * Overridden only so the hide button can be bound to the base class's hide.
     */
    @Override
    @OnClick(R.id.bt_hide)
    public void hide() {
        super.hide();
    }

    /**
     * Only the outer viewer opens the description editor, for the current item's path.
     */
    @OnClick({R.id.tv_desc, R.id.bt_add_desc, R.id.ll_detail_desc})
    public void onDesc() {
        if (isPhotoSet) {
            return;
        }
        PhotoEntity photo = mPhotoList.get(mImageViewer.getCurrentPosition());
        PhotoDescActivity.start(mContext, photo.getFilePath(), 0);
    }

    private void initDescInput(PhotoEntity photo, View view) {
        // The input is at least 72dp tall. It is filled only when a description already exists,
        // otherwise the input keeps its own content.
        view.setMinimumHeight((int) DisplayUtils.dip2px(mContext, 72));
        if (!TextUtils.isEmpty(photo.getDesc())) {
            ((EditText) view.findViewById(R.id.et_input)).setText(photo.getDesc());
        }
    }

    /**
     * The dialog is closed first. A trimmed text equal to the stored description skips the Realm
     * write and the event. Otherwise it is stored, posted as event 6, and the description views
     * are redrawn.
     */
    private void saveDesc(PhotoEntity photo, DialogInterface dialog, int which) {
        dialog.cancel();
        BaseDialog baseDialog = (BaseDialog) dialog;
        EditText editText = baseDialog.getInnerView()
                .findViewById(R.id.et_input);
        String desc = editText.getText().toString().trim();
        if (TextUtils.equals(desc, photo.getDesc())) {
            return;
        }
        RealmUtils.getOrCreateRMAsset(new File(photo.getFilePath()).getName(),
                (realm, rmAsset) -> rmAsset.setFile_desc(desc));
        photo.setDesc(desc);
        Utils.sendEvent(6, photo.getFilePath());
        initDesc(photo);
    }

    @OnClick(R.id.bt_show_photo_info)
    public void onShowPhotoInfo() {
        btShowPhotoInfo.setVisibility(View.GONE);
        llPhotoInfo.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.bt_hide_photo_info)
    public void onHidePhotoInfo() {
        btShowPhotoInfo.setVisibility(View.VISIBLE);
        llPhotoInfo.setVisibility(View.GONE);
    }

    @Override
    protected boolean isDisallowGesture() {
        // The nested viewer blocks these gestures in every case. The outer one blocks them while
        // its child viewer is showing an image, so the two viewers do not both react to the same
        // touch.
        return isPhotoSet || (mPhotoViewerSet != null && mPhotoViewerSet.isImageShowing())
                || super.isDisallowGesture();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the tag picker's result is handled here; any other request code or a cancelled
        // result is ignored.
        if (requestCode == 0x3727 && resultCode == Activity.RESULT_OK && data != null) {
            List<TagEntity> list = (List<TagEntity>) data.getSerializableExtra("selectTagList");
            PhotoEntity photo = mPhotoList.get(mImageViewer.getCurrentPosition());
            // A null list or one equal to the current tags leaves everything unchanged.
            if (list == null || list.equals(photo.getTags())) {
                return;
            }
            photo.setTags(list);
            initTag(photo);
            // The asset's tag links are replaced with the new list. Each chosen tag has its use
            // count increased and gets the same timestamp, and event 8 is posted inside the Realm
            // block.
            RealmUtils.getOrCreateRMAsset(photo.getFileName(), (realm, rmAsset) -> {
                rmAsset.getTags().clear();
                long now = System.currentTimeMillis();
                for (TagEntity dbTag : list) {
                    RMTag rmTag = RealmUtils.getOrCreateRMTag(realm, dbTag.getName());
                    rmTag.setMarking_use_count(rmTag.getMarking_use_count() + 1);
                    rmTag.setLast_marking_use_date(now);
                    rmAsset.getTags().add(rmTag);
                }
                Utils.sendEvent(8);
            });
            return;
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.gallery_photo_viewer;
    }

    @Override
    public boolean onBackPressed() {
        // Back is handled by the first layer that is open: the guide, the child set viewer, the
        // auto-delete picker, the second options page, and then the base viewer.
        if (GuideHelper.getInstance().onBackPressed()) {
            return true;
        }
        if (mPhotoViewerSet != null && mPhotoViewerSet.onBackPressed()) {
            return true;
        }
        if (flDeleteTime.getVisibility() == View.VISIBLE) {
            flDeleteTime.setVisibility(View.GONE);
            return true;
        }
        if (vpEdit.getCurrentItem() != 0) {
            vpEdit.setCurrentItem(0);
            return true;
        }
        return super.onBackPressed();
    }
}
