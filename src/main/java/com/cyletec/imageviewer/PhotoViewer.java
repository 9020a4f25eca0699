package com.cyletec.imageviewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixretia.tagphoto.R;

import indi.liyi.viewer.ImageViewer;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer that pages through a list of photos. It starts invisible; show() opens it
 * (zooming out of the view the photo was tapped on) and hide() closes it (back into the view the
 * OnItemChangedListener gives for the current photo). Dragging the photo up pulls the detail
 * panel (fl_detail) over it, dragging down puts it back.
 *
 * The layout of layoutId() must hold fl_image_viewer (an empty frame for the pages), tv_title
 * and fl_detail (a direct child of the root, placed by the subclass just below the viewer).
 */
public abstract class PhotoViewer<T extends IPhotoEntity> extends FrameLayout {
    private static final long TRANSITION_DURATION = 250;
    private static final long DETAIL_DURATION = 200;

    /**
     * The activity the viewer is in.
     */
    protected final Activity mContext;
    protected ImageViewer mImageViewer;
    protected List<T> mPhotoList = new ArrayList<>();
    protected OnItemChangedListener mOnItemChangedListener;
    /**
     * The button on the current page, set by the loader's OnItemButtonListener.
     */
    protected View mItemButton;
    protected View flDetail;
    protected TextView tvTitle;

    private OnPhotoViewerListener mOnPhotoViewerListener;
    private GlideImageLoader mImageLoader;
    private boolean isShowing;
    private Animator mTransition;
    private ValueAnimator mDetailAnimator;
    private float mDetailOffset;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mDragStartOffset;
    private boolean mTouchOnDetail;
    private boolean mDragging;

    public PhotoViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = findActivity(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setVisibility(INVISIBLE);
        // Touches never reach what lies under the open viewer.
        setClickable(true);
        View view = LayoutInflater.from(context).inflate(layoutId(), this, false);
        addView(view);
        initView(view);
    }

    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("PhotoViewer needs an activity context");
        }
        return (Activity) context;
    }

    protected abstract int layoutId();

    /**
     * Called once from the constructor with the inflated layout.
     */
    protected void initView(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        flDetail = view.findViewById(R.id.fl_detail);
        mImageViewer = new ImageViewer(mContext);
        ViewGroup flImageViewer = view.findViewById(R.id.fl_image_viewer);
        flImageViewer.addView(mImageViewer, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mImageViewer.setOnItemChangedListener(this::onPageChanged);
    }

    /**
     * Called on the first show(); the loader serves every page of this viewer.
     */
    protected abstract GlideImageLoader initImageLoader();

    /**
     * Shows list from position. When the viewer is already open the pages are replaced in place;
     * otherwise it opens, zooming out of fromView (may be null). An int[]{width, height} tag on
     * fromView is taken as the photo's size. An empty list does nothing.
     */
    public void show(List<T> list, int position, View fromView) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (mImageLoader == null) {
            mImageLoader = initImageLoader();
            mImageViewer.setImageLoader(mImageLoader);
        }
        position = Math.max(0, Math.min(position, list.size() - 1));
        // A copy, so that callers may change their list while it is shown.
        mPhotoList = new ArrayList<>(list);
        boolean opening = !isShowing;
        isShowing = true;
        cancelTransition();
        setVisibility(VISIBLE);
        if (opening) {
            setDetailOffset(0);
        }
        mImageViewer.setImageData(mPhotoList, position);
        onPageChanged(position);
        if (opening) {
            if (mOnPhotoViewerListener != null) {
                mOnPhotoViewerListener.onShowChanged(true);
            }
            startTransition(fromView, true);
        }
    }

    /**
     * Closes the viewer; it is invisible once the closing animation is over.
     */
    public void hide() {
        if (!isShowing) {
            return;
        }
        isShowing = false;
        if (mOnPhotoViewerListener != null) {
            mOnPhotoViewerListener.onShowChanged(false);
        }
        View target = mOnItemChangedListener == null ? null
                : mOnItemChangedListener.onItemChanged(getCurrentPosition());
        startTransition(target, false);
    }

    public boolean isImageShowing() {
        return isShowing;
    }

    public int getCurrentPosition() {
        return mImageViewer.getCurrentPosition();
    }

    /**
     * Back closes the detail panel first, then the viewer. Returns false when the viewer is not
     * showing, so the caller handles back itself.
     */
    public boolean onBackPressed() {
        if (!isShowing) {
            return false;
        }
        if (mDetailOffset > 0) {
            animateDetail(0);
        } else {
            hide();
        }
        return true;
    }

    /**
     * For the activity's onResume while the viewer is showing: tells the listener again that
     * the viewer covers the screen and shows the current photo's info again.
     */
    public void onResume() {
        if (!isShowing) {
            return;
        }
        if (mOnPhotoViewerListener != null) {
            mOnPhotoViewerListener.onShowChanged(true);
        }
        refreshPhotoInfo(mPhotoList.get(getCurrentPosition()));
    }

    /**
     * Results of activities started from the viewer; subclasses that start some handle them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Loads the pages and the current photo's info again, e.g. after its lock changed.
     */
    public void refreshPhoto() {
        if (mPhotoList.isEmpty()) {
            return;
        }
        mImageViewer.refresh();
        refreshPhotoInfo(mPhotoList.get(getCurrentPosition()));
    }

    public void setOnItemChangedListener(OnItemChangedListener listener) {
        mOnItemChangedListener = listener;
    }

    public void setOnPhotoViewerListener(OnPhotoViewerListener listener) {
        mOnPhotoViewerListener = listener;
    }

    /**
     * Shows the info of the current photo; by default its place in the list as "n/N".
     */
    protected void refreshPhotoInfo(T photo) {
        if (tvTitle != null) {
            tvTitle.setText((getCurrentPosition() + 1) + "/" + mPhotoList.size());
        }
    }

    /**
     * Called each time a photo becomes the current one, after refreshPhotoInfo.
     */
    protected void onItemChanged(int position, T photo) {
    }

    /**
     * Whether the drag gesture of the detail panel is off; by default while the photo is zoomed.
     */
    protected boolean isDisallowGesture() {
        ImageView image = mImageViewer.getCurrentImageView();
        return image != null && image.getScaleX() > 1f;
    }

    private void onPageChanged(int position) {
        T photo = mPhotoList.get(position);
        refreshPhotoInfo(photo);
        onItemChanged(position, photo);
    }

    private static boolean animationsOn() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ValueAnimator.areAnimatorsEnabled();
    }

    /**
     * Zooms the pages between anchor and their place while the viewer fades in or out. Without
     * animations (or an unmeasured viewer) the end state is applied at once.
     */
    private void startTransition(View anchor, boolean enter) {
        cancelTransition();
        if (!animationsOn() || getWidth() == 0 || mImageViewer.getWidth() == 0) {
            finishTransition();
            return;
        }
        float scale = 1f;
        float dx = 0;
        float dy = 0;
        if (anchor != null && anchor.isAttachedToWindow() && anchor.getWidth() > 0
                && anchor.getHeight() > 0) {
            int pw = mImageViewer.getWidth();
            int ph = mImageViewer.getHeight();
            int aw = anchor.getWidth();
            int ah = anchor.getHeight();
            float iw = aw;
            float ih = ah;
            if (anchor.getTag() instanceof int[] && ((int[]) anchor.getTag()).length >= 2) {
                int[] size = (int[]) anchor.getTag();
                if (size[0] > 0 && size[1] > 0) {
                    iw = size[0];
                    ih = size[1];
                }
            }
            // The photo fits the pages but fills (crops into) the anchor.
            float fit = Math.min(pw / iw, ph / ih);
            float fill = Math.max(aw / iw, ah / ih);
            scale = fill / fit;
            int[] from = new int[2];
            int[] to = new int[2];
            anchor.getLocationOnScreen(from);
            mImageViewer.getLocationOnScreen(to);
            dx = from[0] + aw / 2f - (to[0] + pw / 2f);
            dy = from[1] + ah / 2f - (to[1] + ph / 2f);
        }
        final float startScale = scale;
        final float startX = dx;
        final float startY = dy;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(TRANSITION_DURATION);
        animator.addUpdateListener(a -> {
            float f = enter ? a.getAnimatedFraction() : 1f - a.getAnimatedFraction();
            applyTransition(f, startScale, startX, startY);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mTransition == animation) {
                    finishTransition();
                }
            }
        });
        applyTransition(enter ? 0f : 1f, startScale, startX, startY);
        mTransition = animator;
        animator.start();
    }

    /**
     * open is 0 at the anchor and 1 when the viewer is fully open.
     */
    private void applyTransition(float open, float scale, float dx, float dy) {
        setAlpha(open);
        float s = scale + (1f - scale) * open;
        mImageViewer.setScaleX(s);
        mImageViewer.setScaleY(s);
        mImageViewer.setTranslationX(dx * (1f - open));
        mImageViewer.setTranslationY(dy * (1f - open));
    }

    private void cancelTransition() {
        if (mTransition != null) {
            Animator animator = mTransition;
            mTransition = null;
            animator.cancel();
            finishTransition();
        }
    }

    private void finishTransition() {
        mTransition = null;
        applyTransition(1f, 1f, 0, 0);
        if (!isShowing) {
            setVisibility(INVISIBLE);
            setDetailOffset(0);
        }
    }

    /**
     * offset is how far the detail panel is pulled up, from 0 to its height. The current page's
     * button fades out as the panel comes up.
     */
    private void setDetailOffset(float offset) {
        if (mDetailAnimator != null) {
            ValueAnimator animator = mDetailAnimator;
            mDetailAnimator = null;
            animator.cancel();
        }
        moveDetail(offset);
    }

    private void moveDetail(float offset) {
        mDetailOffset = offset;
        if (flDetail != null) {
            flDetail.setTranslationY(-offset);
        }
        ImageView image = mImageViewer.getCurrentImageView();
        if (mItemButton != null && image != null && mItemButton.getParent() == image.getParent()) {
            int height = flDetail == null ? 0 : flDetail.getHeight();
            mItemButton.setAlpha(height == 0 ? 1f : 1f - Math.min(1f, offset / height));
        }
    }

    private void animateDetail(float target) {
        setDetailOffset(mDetailOffset);
        if (!animationsOn()) {
            moveDetail(target);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(mDetailOffset, target);
        animator.setDuration(DETAIL_DURATION);
        animator.addUpdateListener(a -> {
            if (mDetailAnimator == a) {
                moveDetail((float) a.getAnimatedValue());
            }
        });
        mDetailAnimator = animator;
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return startDrag(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging && !startDrag(ev)) {
            return super.onTouchEvent(ev);
        }
        int height = flDetail.getHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setDetailOffset(Math.max(0, Math.min(height, mDragStartOffset - (ev.getY() - mDownY))));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // A third of the way is enough to open it, or to close it again.
                boolean open = mDragStartOffset > 0 ? mDetailOffset > height * 2f / 3
                        : mDetailOffset > height / 3f;
                animateDetail(open ? height : 0);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Watches a touch and returns true once it has become a vertical drag of the detail panel.
     * Touches that start on the open panel stay with it (it scrolls).
     */
    private boolean startDrag(MotionEvent ev) {
        if (mDragging) {
            return true;
        }
        if (!isShowing || flDetail == null || flDetail.getHeight() == 0 || isDisallowGesture()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchOnDetail = mDetailOffset > 0
                        && ev.getY() >= flDetail.getTop() + flDetail.getTranslationY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mTouchOnDetail || ev.getPointerCount() > 1) {
                    return false;
                }
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    mDragging = true;
                    mDownY = ev.getY();
                    mDragStartOffset = mDetailOffset;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public interface OnItemChangedListener {
        /**
         * The view that shows the photo at position outside the viewer (the viewer closes into
         * it), or null.
         */
        View onItemChanged(int position);

        /**
         * The photo at position was deleted from the viewer; the listener updates its list and
         * shows the viewer again, or hides it.
         */
        void onItemDeleted(int position);
    }

    public interface OnPhotoViewerListener {
        /**
         * showing is true when the viewer (dark) opens and false when it closes.
         */
        void onShowChanged(boolean showing);
    }
}
