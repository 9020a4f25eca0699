// Stand-in for the indi.liyi.viewer image viewer (not served by any registry): its pager of zoomable pages.
package indi.liyi.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import indi.liyi.viewer.scimgv.PhotoView;

import java.util.Collections;
import java.util.List;

/**
 * Pages through a list of sources, one PhotoView per page, loaded by the ImageLoader. The
 * position given to ImageLoader.displayImage is one of the LOAD_ codes, not the index. Each page
 * is a FrameLayout holding its PhotoView first; views a loader adds to it are removed before the
 * page's next load.
 */
public class ImageViewer extends FrameLayout {
    /** The page the viewer opens on. */
    public static final int LOAD_OPEN = 0;
    /** A page next to the current one, loaded ahead of time. */
    public static final int LOAD_NEIGHBOUR = 1;
    /** A page that became current by paging, or was reloaded while current. */
    public static final int LOAD_CURRENT = 2;

    private final ViewPager mPager;
    private final SparseArray<Page> mPages = new SparseArray<>();
    private List<?> mData = Collections.emptyList();
    private ImageLoader mImageLoader;
    private OnItemChangedListener mOnItemChangedListener;
    private int mCurrent;
    private boolean mOpenPending;
    private boolean mSettingData;

    public ImageViewer(Context context) {
        super(context);
        mPager = new ViewPager(context);
        mPager.setAdapter(new Adapter());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mSettingData || position == mCurrent) {
                    return;
                }
                mCurrent = position;
                Page page = mPages.get(position);
                if (page != null) {
                    load(page);
                }
                if (mOnItemChangedListener != null) {
                    mOnItemChangedListener.onItemChanged(position);
                }
            }
        });
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    /**
     * Called when paging makes another page current (not for setImageData).
     */
    public void setOnItemChangedListener(OnItemChangedListener listener) {
        mOnItemChangedListener = listener;
    }

    /**
     * Replaces all pages and shows the one at position. The list is read, never changed.
     */
    public void setImageData(List<?> data, int position) {
        mData = data;
        mCurrent = position;
        mOpenPending = true;
        // Pages made while the pager settles on the new data are loaded once it has.
        mSettingData = true;
        mPager.getAdapter().notifyDataSetChanged();
        mPager.setCurrentItem(position, false);
        mSettingData = false;
        for (int i = 0; i < mPages.size(); i++) {
            load(mPages.valueAt(i));
        }
    }

    public int getCurrentPosition() {
        return mCurrent;
    }

    /**
     * The current page's image, or null before that page is made.
     */
    public ImageView getCurrentImageView() {
        Page page = mPages.get(mCurrent);
        return page == null ? null : page.image;
    }

    /**
     * Loads every page that exists again.
     */
    public void refresh() {
        for (int i = 0; i < mPages.size(); i++) {
            load(mPages.valueAt(i));
        }
    }

    private void load(Page page) {
        int code;
        if (page.index != mCurrent) {
            code = LOAD_NEIGHBOUR;
        } else if (mOpenPending) {
            mOpenPending = false;
            code = LOAD_OPEN;
        } else {
            code = LOAD_CURRENT;
        }
        final int load = ++page.loads;
        if (page.view.getChildCount() > 1) {
            page.view.removeViews(1, page.view.getChildCount() - 1);
        }
        page.image.setTouchScaleEnabled(true);
        if (mImageLoader == null) {
            return;
        }
        // Results of an earlier load of the page, or of a removed page, are dropped.
        mImageLoader.displayImage(mData.get(page.index), code, page.image, new ImageLoader.LoadCallback() {
            private boolean stale() {
                return page.removed || page.loads != load;
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                if (!stale()) {
                    page.image.setImageDrawable(placeholder);
                }
            }

            @Override
            public boolean onLoadSucceed(Bitmap bitmap) {
                return stale();
            }

            @Override
            public void onLoadFailed(Drawable error) {
                if (!stale()) {
                    page.image.setImageDrawable(error);
                }
            }
        });
    }

    public interface OnItemChangedListener {
        void onItemChanged(int position);
    }

    private static final class Page {
        final int index;
        final FrameLayout view;
        final PhotoView image;
        int loads;
        boolean removed;

        Page(Context context, int index) {
            this.index = index;
            view = new FrameLayout(context);
            image = new PhotoView(context);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private final class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Page page = new Page(container.getContext(), position);
            mPages.put(position, page);
            container.addView(page.view);
            if (!mSettingData) {
                load(page);
            }
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            Page page = (Page) object;
            page.removed = true;
            container.removeView(page.view);
            if (mPages.get(position) == page) {
                mPages.remove(position);
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return ((Page) object).view == view;
        }

        /**
         * New data replaces every page.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
