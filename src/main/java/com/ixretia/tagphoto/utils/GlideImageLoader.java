/*
 * A viewer image loader that adds two PhotoEntity cases on top of the base Glide loader. Locked
 * items appear blurred behind an unlock button until Utils.hasUnlock is set. Photo sets appear as
 * a grid of up to six child images. Grids are assembled on one background thread: a layout is
 * inflated by child count, cells fill as each child bitmap arrives, and the layout is rendered to
 * a bitmap after each one. Each render is posted to the main thread, and once all cells are filled
 * it is written to a thumbnail file that later calls reuse. Other PhotoEntity items go to the base
 * loader unchanged.
 */
package com.ixretia.tagphoto.utils;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.PhotoEntity;
import com.orhanobut.logger.Logger;
import com.cyletec.camera2.utils.BlurryUtils;
import com.cyletec.imageviewer.ImageUtils;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.ObjectUtils;
import com.xuqiqiang.uikit.utils.ScreenUtils;
import com.xuqiqiang.uikit.utils.ViewUtils;

import indi.liyi.viewer.ImageLoader;
import indi.liyi.viewer.ImageViewer;
import indi.liyi.viewer.scimgv.PhotoView;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GlideImageLoader extends com.cyletec.imageviewer.GlideImageLoader {

    /**
     * Grid layouts for sets of two to six children, indexed by child count minus two. Larger sets
     * use the last layout.
     */
    public final static int[] mLayouts = new int[]{
            R.layout.photo_set_view_2,
            R.layout.photo_set_view_3,
            R.layout.photo_set_view_4,
            R.layout.photo_set_view_5,
            R.layout.photo_set_view_6,
    };
    /**
     * Cell ids in fill order. The array's length of six caps how many children are drawn.
     */
    public final static int[] mIds = new int[]{
            R.id.iv_photo_1,
            R.id.iv_photo_2,
            R.id.iv_photo_3,
            R.id.iv_photo_4,
            R.id.iv_photo_5,
            R.id.iv_photo_6,
    };

    /**
     * A single thread runs all grid tasks in order, so the shared layout and its tag_second
     * counter are changed by one task at a time.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    @Override
    public void displayImage(Object imageInfo, int position, ImageView imageView, ImageLoader.LoadCallback loadCallback) {
        if (imageInfo instanceof PhotoEntity) {
            PhotoEntity info = (PhotoEntity) imageInfo;
            // A locked item gets a lock button and zooming is turned off. Only a 100x100 preview,
            // blurred with radius 10, is decoded, never the full image.
            if (info.isLock() && !Utils.hasUnlock) {
                ViewGroup view = createButton(imageView);
                ((ImageView) view.getChildAt(0)).setImageResource(R.mipmap.photo_detail_lock);
                // Only the opened or current page reports its button; neighbouring pages that are
                // preloaded do not.
                if ((position == ImageViewer.LOAD_OPEN || position == ImageViewer.LOAD_CURRENT) && onItemButtonChangeListener != null) {
                    onItemButtonChangeListener.onItemButtonChange(view);
                }
                view.setOnClickListener(v -> {
                    Logger.d("_testd_ haslock");
                    if (onItemButtonChangeListener instanceof OnItemButtonListener) {
                        ((OnItemButtonListener) onItemButtonChangeListener).onUnlock(view);
                    }
                });
                ((PhotoView) imageView).setTouchScaleEnabled(false);
                if (position == ImageViewer.LOAD_OPEN) {
                    if (loadCallback != null) {
                        loadCallback.onLoadStarted(getPlaceholder(imageView.getContext()));
                    }
                }
                ImageUtils.loadBitmap(imageView.getContext(), info.getDisplayFilePath(), 100, 100,
                        bitmap -> {
                            if (bitmap != null) {
                                BlurryUtils.blurBitmap(bitmap, 10);
                                // A true return from onLoadSucceed means the callback has handled
                                // display; otherwise the bitmap is set on the view directly.
                                if (loadCallback == null || !loadCallback.onLoadSucceed(bitmap)) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            } else {
                                // A failed decode shows the placeholder through onLoadFailed. With
                                // no callback, the view is left as it was.
                                if (loadCallback != null) {
                                    loadCallback.onLoadFailed(getPlaceholder(imageView.getContext()));
                                }
                            }
                        });
            } else if (info.getType() == PhotoEntity.TYPE_SET) {
                ViewGroup view = createButton(imageView);
                ((ImageView) view.getChildAt(0)).setImageResource(R.mipmap.photo_detail_photo_set);
                if ((position == ImageViewer.LOAD_OPEN || position == ImageViewer.LOAD_CURRENT) && onItemButtonChangeListener != null) {
                    onItemButtonChangeListener.onItemButtonChange(view);
                }
                view.setOnClickListener(v -> {
                    Logger.d("_testd_ ivPhoto");
                    if (onItemButtonChangeListener instanceof OnItemButtonListener) {
                        ((OnItemButtonListener) onItemButtonChangeListener).onPhotoSet(view);
                    }
                });
                ((PhotoView) imageView).setTouchScaleEnabled(false);
                // A set with exactly one child is shown from the set's display path like a plain
                // image, with no grid.
                if (ArrayUtils.size(info.getChildren()) == 1) {
                    super.displayImage(info.getDisplayFilePath(), position, imageView, loadCallback);
                    return;
                }
                // The composed grid is stored as a file named thumbnail inside the set's file
                // path. It is reused only if it is a regular file modified after the fixed
                // millisecond cutoff; an older file leads to the grid being rebuilt.
                String path = info.getFilePath() + File.separator + "thumbnail";
                File file = new File(path);
                if (file.exists() && file.isFile() && file.lastModified() > 1604634037493L) {
                    super.displayImage(path, position, imageView, loadCallback);
                    return;
                }
                // LOAD_OPEN shows a placeholder and then builds the grid. LOAD_NEIGHBOUR gets only a
                // 72x72 preview and no grid.
                if (position == ImageViewer.LOAD_OPEN) {
                    if (loadCallback != null) {
                        loadCallback.onLoadStarted(getPlaceholder(imageView.getContext()));
                    }
                } else if (position == ImageViewer.LOAD_NEIGHBOUR) {
                    ImageUtils.loadBitmap(imageView.getContext(), info.getDisplayFilePath(), 72, 72,
                            bitmap -> {
                                if (loadCallback == null || !loadCallback.onLoadSucceed(bitmap)) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            });
                    return;
                }
                final List<PhotoEntity> children = info.getChildren();
                // Each child is decoded as a square: the first at half the screen width and the
                // rest at a third. On a 1080-pixel screen, that is 540x540, then 360x360.
                for (int i = 0; i < Math.min(children.size(), mIds.length); i++) {
                    int width = ScreenUtils.getWidth();
                    width = i == 0 ? width / 2 : width / 3;
                    final int finalI = i;
                    ImageUtils.loadBitmap(imageView.getContext(), children.get(finalI).getDisplayFilePath(), width, width,
                            bitmap -> {
                                // Decode callbacks hand their bitmap to the single grid thread, so
                                // cells fill in the order the decodes finish, not in index order.
                                mExecutorService.execute(() -> {
                                    View contentView = (View) imageView.getTag();
                                    // The composed layout is kept as the image view's untagged
                                    // tag. It is rebuilt when its recorded set and child count
                                    // (tag_first) differ, so another set starts from empty cells.
                                    if (contentView == null ||
                                            !ObjectUtils.equals(contentView.getTag(R.id.tag_first), path + children.size())) {
                                        contentView = LayoutInflater.from(imageView.getContext())
                                                .inflate(mLayouts[Math.min(children.size() - 2, mLayouts.length - 1)], null);
                                        contentView.setTag(R.id.tag_first, path + children.size());
                                        if (children.size() > mIds.length) {
                                            TextView textView = contentView.findViewById(R.id.tv_more);
                                            // The label counts the hidden children plus the last
                                            // cell it covers. With nine children it reads +4,
                                            // since 9 - 6 + 1 = 4.
                                            textView.setText("+" + (children.size() - mIds.length + 1));
                                            textView.setVisibility(View.VISIBLE);
                                        }
                                        imageView.setTag(contentView);
                                    }
                                    ImageView ivPhoto = contentView.findViewById(mIds[finalI]);
                                    // Only the sixth cell is blurred, and only when the set has
                                    // more children than cells, so it sits under the +N label.
                                    boolean blur = finalI == mIds.length - 1 && children.size() > mIds.length;
                                    if (blur) {
                                        BlurryUtils.blurBitmap(bitmap, 10);
                                    }
                                    ivPhoto.setImageBitmap(bitmap);
                                    Integer childCount = (Integer) contentView.getTag(R.id.tag_second);
                                    // tag_second counts cells filled in this layout, so a newly
                                    // inflated layout counts its first cell as 1.
                                    childCount = childCount == null ? 1 : childCount + 1;
                                    contentView.setTag(R.id.tag_second, childCount);
                                    // The layout is rendered at screen width with a 3:4 height,
                                    // for example 1080x1440. It is copied so the render bitmap can
                                    // be recycled at once, while the copy goes to the main thread.
                                    Bitmap viewBitmap = ViewUtils.getViewBitmap(contentView,
                                            ScreenUtils.getWidth(),
                                            (int) (ScreenUtils.getWidth() * 4 / 3f));
                                    if (viewBitmap != null) {
                                        Bitmap bm = viewBitmap.copy(Bitmap.Config.ARGB_8888, false);
                                        viewBitmap.recycle();
                                        com.xuqiqiang.uikit.utils.Utils.mMainHandler.post(() -> {
                                            if (loadCallback == null || !loadCallback.onLoadSucceed(bm)) {
                                                imageView.setImageBitmap(bm);
                                            }
                                        });
                                        // Partial grids are shown but not saved. The thumbnail is
                                        // written only when the count reaches the number of cells
                                        // to fill, the smaller of the child count and six; with
                                        // four children, that is after the fourth cell.
                                        if (childCount < children.size() && childCount < mIds.length) return;
                                        Cache cache = Cache.getInstance();
                                        try {
                                            // The write is skipped if initWrite fails. Exceptions
                                            // are only printed, and saveWrite in the finally block
                                            // closes the write on every path.
                                            if (cache.initWrite(path, false)) {
                                                cache.writeBitmap(bm, Bitmap.CompressFormat.JPEG);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            cache.saveWrite();
                                        }
                                    }
                                });
                            });
                }
            } else {
                super.displayImage(imageInfo, position, imageView, loadCallback);
            }
        }
    }

    /**
     * Tap callbacks for the photo-set and unlock buttons. They fire only when the listener set on
     * the base class implements this interface.
     */
    public interface OnItemButtonListener extends com.cyletec.imageviewer.GlideImageLoader.OnItemButtonListener {
        void onPhotoSet(View btnImage);

        void onUnlock(View btnImage);
    }
}
