/*
 * Shows one-time guide overlays on top of an activity's window, each guarded by a boolean flag in
 * Cache that is written as soon as the step is picked, so it shows at most once. mGuideView holds
 * at most one overlay. Each step first calls onBackPressed to close what is open, then usually
 * posts to a target view so its layout is done, adds a guide layout and moves a highlight to the
 * target's on-screen position. Steps chain by storing a Runnable in the overlay's tag, which
 * onBackPressed runs after removing the overlay. reset clears every flag so the guides show again.
 */
package com.ixretia.tagphoto.mvp.view.main.component;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.camera.activity.CameraActivity1;
import com.ixretia.tagphoto.mvp.view.main.activity.MainActivity;
import com.ixretia.tagphoto.utils.RealmUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.utils.Utils;
import com.xuqiqiang.uikit.utils.ViewUtils;

/**
 * Steps are chained only through the tag of mGuideView, so any code that closes an overlay must go
 * through onBackPressed for the next step to run.
 */
public class GuideHelper {

    /**
     * Created lazily by getInstance without locking, so the single-instance rule holds only when
     * every call comes from one thread, as the view posts used here do.
     */
    private static GuideHelper instance;
    /**
     * Overlay now on screen, or null when none is shown; its tag may hold the Runnable for the
     * step that follows it.
     */
    private View mGuideView;

    /**
     * Kept in fields so onBackPressed, or a repeat of camera set step 3, can cancel the infinite
     * ripple animations.
     */
    private ObjectAnimator mPhotoSetAnimator1;
    private ObjectAnimator mPhotoSetAnimator2;

    public static GuideHelper getInstance() {
        if (instance == null) {
            instance = new GuideHelper();
        }
        return instance;
    }

    /**
     * Every guide layout must contain bt_ok; otherwise findViewById returns null and setting the
     * listener throws. The button closes the overlay through onBackPressed, which also runs any
     * chained step.
     */
    private View createGuideView(Activity activity, int layoutRes) {
        mGuideView = ViewUtils.addTopView(activity, layoutRes);
        mGuideView.findViewById(R.id.bt_ok).setOnClickListener(v -> onBackPressed());
        return mGuideView;
    }

    //////////////////PhotoViewer////////////////
    public void checkGuidePhotoViewer1(Activity activity) {
        // Default false means a missing key counts as not yet shown; writing true before showing
        // means leaving the screen without closing still marks the step as seen.
        if (!Cache.readBoolean(PHOTO_VIEWER_1, false)) {
            Cache.writeBoolean(PHOTO_VIEWER_1, true);
            // Closing the previous overlay also runs its tagged Runnable, so a pending chained
            // step runs before this overlay is added.
            onBackPressed();
            createGuideView(activity, R.layout.guide_photo_viewer_1);
        }
    }

    public void checkGuidePhotoViewer2(Activity activity) {
        if (!Cache.readBoolean(PHOTO_VIEWER_2, false)) {
            Cache.writeBoolean(PHOTO_VIEWER_2, true);
            onBackPressed();
            createGuideView(activity, R.layout.guide_photo_viewer_2);
        }
    }

    /**
     * Points at the middle visible item of a horizontal or vertical list. The flag is already set
     * when the posted block runs, so the early returns inside it skip this guide for good.
     */
    public void checkGuidePhotoViewer3(Activity activity, RecyclerView recyclerView) {
        if (!Cache.readBoolean(PHOTO_VIEWER_3, false)) {
            Cache.writeBoolean(PHOTO_VIEWER_3, true);
            onBackPressed();
            // Posting waits until the RecyclerView has laid out its children; before that, the
            // visible positions and child locations are not known.
            recyclerView.post(() -> {
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                if (layoutManager == null) {
                    return;
                }
                // Integer division picks the lower middle; with items 3 to 6 visible, (3 + 6) / 2
                // = 4.
                int focusIndex = (layoutManager.findFirstVisibleItemPosition()
                        + layoutManager.findLastVisibleItemPosition()) / 2;
                View childView = layoutManager.findViewByPosition(focusIndex);
                if (childView == null) {
                    return;
                }
                int[] location = new int[2];
                childView.getLocationOnScreen(location);

                // Center of the chosen item in screen coordinates, taken from its top-left corner
                // plus half its size.
                int x = location[0] + childView.getWidth() / 2;
                int y = location[1] + childView.getHeight() / 2;
                createGuideView(activity, R.layout.guide_photo_viewer_3);
                View photoView = mGuideView.findViewById(R.id.iv_photo_1);
                // Shifts the hint image 82dp left and 114dp up from the item's center; at a
                // density of 2 and a center x of 540, the left margin is 540 - 164 = 376.
                ViewUtils.setMargins(photoView, (int) (x - DisplayUtils.dip2px(activity, 82)),
                        (int) (y - DisplayUtils.dip2px(activity, 114)), 0, 0);
                photoView.setVisibility(View.VISIBLE);
            });
        }
    }

    ////////////////////PhotoList/////////////
    public void checkGuidePhotoList1(Activity activity) {
        if (!Cache.readBoolean(PHOTO_LIST_1, false)) {
            Cache.writeBoolean(PHOTO_LIST_1, true);
            onBackPressed();
            createGuideView(activity, R.layout.guide_photo_list_1);
        }
    }

    /**
     * Shows the tag-selection hint at the first child of the container, then chains to step 3 with
     * the same container when the overlay closes.
     */
    public void checkGuidePhotoList2(Activity activity, ViewGroup container) {
        if (!Cache.readBoolean(PHOTO_LIST_2, false)) {
            Cache.writeBoolean(PHOTO_LIST_2, true);
            onBackPressed();
            // The container must have at least one child; getChildAt returns null for an empty
            // container and the post call would throw.
            View firstChild = container.getChildAt(0);
            firstChild.post(() -> {
                int[] location = new int[2];
                firstChild.getLocationOnScreen(location);

                createGuideView(activity, R.layout.guide_photo_list_2);
                mGuideView.setTag((Runnable) () -> {
                    checkGuidePhotoList3(activity, container);
                });
                View selectTags = mGuideView.findViewById(R.id.ll_select_tags);
                // Sets the hint's top margin to the first child's screen y, so it lines up with
                // that child when the overlay starts at the top of the screen.
                ViewUtils.setMarginTop(selectTags, location[1]);
                selectTags.setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * Reached from step 2's tag, or called on its own; in both cases it shows only if its own flag
     * is unset.
     */
    public void checkGuidePhotoList3(Activity activity, ViewGroup container) {
        if (!Cache.readBoolean(PHOTO_LIST_3, false)) {
            Cache.writeBoolean(PHOTO_LIST_3, true);
            onBackPressed();
            View firstChild = container.getChildAt(0);
            firstChild.post(() -> {
                int[] location = new int[2];
                firstChild.getLocationOnScreen(location);

                createGuideView(activity, R.layout.guide_photo_list_3);
                View selectTags = mGuideView.findViewById(R.id.ll_select_tags);
                ViewUtils.setMarginTop(selectTags, location[1]);
                selectTags.setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * doNext runs in both branches: right away when the guide was already shown, or when this
     * overlay closes, so callers can put their follow-up work here either way.
     */
    public void checkGuidePhotoList4(MainActivity activity, Runnable doNext) {
        if (!Cache.readBoolean(PHOTO_LIST_4, false)) {
            Cache.writeBoolean(PHOTO_LIST_4, true);
            onBackPressed();
            createGuideView(activity, R.layout.guide_photo_list_4);
            mGuideView.setTag(doNext);
        } else if (doNext != null) {
            doNext.run();
        }
    }

    //////////////Camera Tools/////////////
    public void checkGuideCameraTools1(CameraActivity1 activity, Runnable doNext) {
        if (!Cache.readBoolean(CAMERA_TOOLS_1, false)) {
            Cache.writeBoolean(CAMERA_TOOLS_1, true);
            onBackPressed();
            activity.btAutoDelete.post(() -> {
                int[] location = new int[2];
                activity.btAutoDelete.getLocationOnScreen(location);

                createGuideView(activity, R.layout.guide_camera_tools_1);
                mGuideView.setTag(doNext);
                View fl_auto_delete = mGuideView.findViewById(R.id.fl_auto_delete);
                ViewUtils.setMarginTop(fl_auto_delete, location[1]);
                fl_auto_delete.setVisibility(View.VISIBLE);
            });
        } else if (doNext != null) {
            doNext.run();
        }
    }

    /**
     * Places the hint at the lock button's screen y; doNext runs now if already shown, otherwise
     * when this overlay is closed.
     */
    public void checkGuideCameraTools2(CameraActivity1 activity, Runnable doNext) {
        if (!Cache.readBoolean(CAMERA_TOOLS_2, false)) {
            Cache.writeBoolean(CAMERA_TOOLS_2, true);
            onBackPressed();
            activity.btLock.post(() -> {
                int[] location = new int[2];
                activity.btLock.getLocationOnScreen(location);

                createGuideView(activity, R.layout.guide_camera_tools_2);
                mGuideView.setTag(doNext);
                View fl_lock = mGuideView.findViewById(R.id.fl_lock);
                ViewUtils.setMarginTop(fl_lock, location[1]);
                fl_lock.setVisibility(View.VISIBLE);
            });
        } else if (doNext != null) {
            doNext.run();
        }
    }

    ///////////////////Camera Set/////////////////
    public void checkGuideCameraSet1(CameraActivity1 activity, Runnable doNext) {
        if (!Cache.readBoolean(CAMERA_SET_1, false)) {
            Cache.writeBoolean(CAMERA_SET_1, true);
            onBackPressed();
            activity.btPhotoSet.post(() -> {
                int[] location = new int[2];
                activity.btPhotoSet.getLocationOnScreen(location);

                createGuideView(activity, R.layout.guide_camera_set_1);
                // setTag takes an Object, so the lambda is cast to Runnable, the type
                // onBackPressed reads back.
                mGuideView.setTag((Runnable) () -> checkGuideCameraSet2(activity, doNext));
                View btPhotoSet = mGuideView.findViewById(R.id.bt_photo_set);
                ViewUtils.setMarginTop(btPhotoSet, location[1]);
            });
        } else {
            checkGuideCameraSet2(activity, doNext);
        }
    }

    /**
     * Aligns the shutter hint with mShutter's screen y; closing it moves on to step 3 with the
     * same doNext.
     */
    public void checkGuideCameraSet2(CameraActivity1 activity, Runnable doNext) {
        if (!Cache.readBoolean(CAMERA_SET_2, false)) {
            Cache.writeBoolean(CAMERA_SET_2, true);
            onBackPressed();
            activity.mShutter.post(() -> {
                int[] location = new int[2];
                activity.mShutter.getLocationOnScreen(location);

                createGuideView(activity, R.layout.guide_camera_set_2);
                mGuideView.setTag((Runnable) () -> checkGuideCameraSet3(activity, doNext));
                View btShutter = mGuideView.findViewById(R.id.bt_shutter);
                ViewUtils.setMarginTop(btShutter, location[1]);
            });
        } else {
            checkGuideCameraSet3(activity, doNext);
        }
    }

    /**
     * Last step of the set chain; besides the hint it starts two ripples that pulse around the
     * photo set button until the overlay is closed.
     */
    public void checkGuideCameraSet3(CameraActivity1 activity, Runnable doNext) {
        if (!Cache.readBoolean(CAMERA_SET_3, false)) {
            Cache.writeBoolean(CAMERA_SET_3, true);
            onBackPressed();
            activity.btPhotoSet.post(() -> {
                int[] location = new int[2];
                activity.btPhotoSet.getLocationOnScreen(location);

                createGuideView(activity, R.layout.guide_camera_set_3);
                mGuideView.setTag(doNext);
                View fl_photo_set_finish = mGuideView.findViewById(R.id.fl_photo_set_finish);
                ViewUtils.setMarginTop(fl_photo_set_finish,
                        (int) (location[1] - DisplayUtils.dip2px(activity, 8)));
                fl_photo_set_finish.setVisibility(View.VISIBLE);

                View ripple1 = mGuideView.findViewById(R.id.fl_photo_set_ripple_1);
                View ripple2 = mGuideView.findViewById(R.id.fl_photo_set_ripple_2);
                // Cancels a leftover animator before the field is replaced, so an older one is not
                // left running with no reference to stop it.
                if (mPhotoSetAnimator1 != null) {
                    mPhotoSetAnimator1.cancel();
                }
                // Each cycle grows the ripple by about 22% while fading alpha from 1 to 0.2 over
                // 1500 ms, repeating until onBackPressed cancels it.
                mPhotoSetAnimator1 = ObjectAnimator.ofPropertyValuesHolder(ripple1,
                        PropertyValuesHolder.ofFloat("scaleX", 1.f, 1.22222f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.f, 1.22222f),
                        PropertyValuesHolder.ofFloat("alpha", 1.f, .2f));
                mPhotoSetAnimator1.setDuration(1500);
                mPhotoSetAnimator1.setRepeatCount(ValueAnimator.INFINITE);
                mPhotoSetAnimator1.start();
                // second ripple starts half a second later, unless the guide was closed by then
                Utils.mMainHandler.postDelayed(() -> {
                    // onBackPressed removes the overlay, which detaches ripple2, so this check
                    // keeps an animator from starting on a view that has left the screen.
                    if (!ripple2.isAttachedToWindow()) {
                        return;
                    }
                    if (mPhotoSetAnimator2 != null) {
                        mPhotoSetAnimator2.cancel();
                    }
                    mPhotoSetAnimator2 = ObjectAnimator.ofPropertyValuesHolder(ripple2,
                            PropertyValuesHolder.ofFloat("scaleX", 1.f, 1.22222f),
                            PropertyValuesHolder.ofFloat("scaleY", 1.f, 1.22222f),
                            PropertyValuesHolder.ofFloat("alpha", 1.f, .2f));
                    mPhotoSetAnimator2.setDuration(1500);
                    mPhotoSetAnimator2.setRepeatCount(ValueAnimator.INFINITE);
                    mPhotoSetAnimator2.start();
                }, 500);
            });
        } else if (doNext != null) {
            doNext.run();
        }
    }

    ///////////////////camera/////////////////
    public void checkGuideCamera1(CameraActivity1 activity) {
        if (!Cache.readBoolean(CAMERA_1, false)) {
            Cache.writeBoolean(CAMERA_1, true);
            onBackPressed();
            activity.btTag.post(() -> {
                int[] location = new int[2];
                activity.btTag.getLocationOnScreen(location);

                createGuideView(activity, R.layout.guide_camera_1);
                mGuideView.setTag((Runnable) () -> checkGuideCamera2(activity));
                View flTag = mGuideView.findViewById(R.id.fl_tag);
                ViewUtils.setMarginTop(flTag, location[1]);
            });
        } else {
            checkGuideCamera2(activity);
        }
    }

    public void checkGuideCamera2(CameraActivity1 activity) {
        if (!Cache.readBoolean(CAMERA_2, false)) {
            Cache.writeBoolean(CAMERA_2, true);
            onBackPressed();
            // onTag is called before posting, so the llTags position and snapshot are read only
            // after the layout changes it queues have run.
            activity.onTag();

            activity.llTags.post(() -> {
                int[] location = new int[2];
                activity.llTags.getLocationOnScreen(location);

                createGuideView(activity, R.layout.guide_camera_2);
                mGuideView.setTag((Runnable) () -> checkGuideCamera3(activity));
                ImageView ivAllTags = mGuideView.findViewById(R.id.iv_all_tags);
                // The overlay shows a bitmap snapshot of llTags at the same screen y, so the tags
                // look uncovered while the overlay intercepts touches.
                ivAllTags.setImageBitmap(ViewUtils.getViewBitmap(activity.llTags));
                ViewUtils.setMarginTop(ivAllTags, location[1]);
            });
        } else {
            checkGuideCamera3(activity);
        }
    }

    public void checkGuideCamera3(CameraActivity1 activity) {
        if (!Cache.readBoolean(CAMERA_3, false)) {
            Cache.writeBoolean(CAMERA_3, true);
            onBackPressed();
            // onTagClose is called before the post, so the shutter and rvSelectTags positions are
            // read after the layout changes it causes.
            activity.onTagClose();

            activity.mShutter.post(() -> {
                int[] location = new int[2];
                activity.mShutter.getLocationOnScreen(location);

                createGuideView(activity, R.layout.guide_camera_3);
                View btShutter = mGuideView.findViewById(R.id.bt_shutter);
                ViewUtils.setMarginTop(btShutter, location[1]);

                // Reuses the location array; the shutter margin has already been applied, so
                // overwriting it here is harmless.
                activity.rvSelectTags.getLocationOnScreen(location);
                View rvSelectTags = mGuideView.findViewById(R.id.rv_select_tags);
                ViewUtils.setMarginTop(rvSelectTags, location[1]);
            });
        }
    }

    /**
     * Uses adapter position 1, the second item; if that item is not laid out, for example with
     * fewer than two items, nothing shows even though the flag is already set.
     */
    public void checkGuideShortcut1(Activity activity, RecyclerView recyclerView) {
        if (!Cache.readBoolean(SHORTCUT_GUIDE_1, false)) {
            Cache.writeBoolean(SHORTCUT_GUIDE_1, true);
            onBackPressed();
            recyclerView.post(() -> {
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                if (layoutManager == null) {
                    return;
                }
                View childView = layoutManager.findViewByPosition(1);
                if (childView == null) {
                    return;
                }
                int[] location = new int[2];
                childView.getLocationOnScreen(location);

                createGuideView(activity, R.layout.guide_photo_shortcut_1);
                View llShortCut = mGuideView.findViewById(R.id.ll_short_cut);
                ViewUtils.setMarginTop(llShortCut, location[1]);
            });
        }
    }

    /**
     * Copies the middle visible item into the overlay at its exact screen position and reveals the
     * delete hint next to it.
     */
    public void checkGuideShortcut2(Activity activity, RecyclerView recyclerView) {
        if (!Cache.readBoolean(SHORTCUT_GUIDE_2, false)) {
            Cache.writeBoolean(SHORTCUT_GUIDE_2, true);
            onBackPressed();
            recyclerView.post(() -> {
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                if (layoutManager == null) {
                    return;
                }
                int focusIndex = (layoutManager.findFirstVisibleItemPosition()
                        + layoutManager.findLastVisibleItemPosition()) / 2;
                View childView = layoutManager.findViewByPosition(focusIndex);
                if (childView == null) {
                    return;
                }
                int[] location = new int[2];
                childView.getLocationOnScreen(location);
                childView.requestLayout();
                createGuideView(activity, R.layout.guide_photo_shortcut_2);
                ImageView ivShortCut = mGuideView.findViewById(R.id.iv_short_cut);
                // Screen coordinates are used as margins unchanged, so the snapshot overlaps the
                // item only when the overlay starts at the screen's top-left.
                ViewUtils.setMargins(ivShortCut, location[0], location[1], 0, 0);
                ivShortCut.setImageBitmap(ViewUtils.getViewBitmap(childView,
                        childView.getWidth(), childView.getHeight()));
                mGuideView.findViewById(R.id.ll_delete).setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * Removes every flag listed in mKeys; a flag constant left out of that array keeps its stored
     * value and its guide never returns.
     */
    public void reset() {
        RealmUtils.execute(realm -> {
            for (String key : mKeys) {
                Cache.removeKey(key);
            }
        });
    }

    /**
     * Returns true when an overlay was closed, so the host activity can treat the back press as
     * handled, and false when none was open.
     */
    public boolean onBackPressed() {
        if (mGuideView != null) {
            if (mPhotoSetAnimator1 != null) {
                mPhotoSetAnimator1.cancel();
            }
            if (mPhotoSetAnimator2 != null) {
                mPhotoSetAnimator2.cancel();
            }
            ViewUtils.removeView(mGuideView);
            // the tag holds the next guide step to run after this one is closed
            Runnable doNext = (Runnable) mGuideView.getTag();
            // Cleared before doNext runs because the next step calls onBackPressed itself; if the
            // old view were still here, that call would remove it again and rerun the same
            // Runnable, recursing.
            mGuideView = null;
            if (doNext != null) {
                doNext.run();
            }
            return true;
        }
        return false;
    }

    /**
     * These strings are the stored Cache keys; changing one leaves the old flag behind and shows
     * that guide again.
     */
    private static final String PHOTO_VIEWER_1 = "hasShowGuidePhotoViewer1";
    private static final String PHOTO_VIEWER_2 = "hasShowGuidePhotoViewer2";
    private static final String PHOTO_VIEWER_3 = "hasShowGuidePhotoViewer3";

    private static final String PHOTO_LIST_1 = "hasShowGuidePhotoList1";
    private static final String PHOTO_LIST_2 = "hasShowGuidePhotoList2";
    private static final String PHOTO_LIST_3 = "hasShowGuidePhotoList3";

    private static final String CAMERA_TOOLS_1 = "hasShowGuideCameraTools1";
    private static final String CAMERA_TOOLS_2 = "hasShowGuideCameraTools2";

    private static final String CAMERA_SET_1 = "hasShowGuideCameraSet1";
    private static final String CAMERA_SET_2 = "hasShowGuideCameraSet2";
    private static final String CAMERA_SET_3 = "hasShowGuideCameraSet3";

    private static final String CAMERA_1 = "hasShowGuideCamera1";
    private static final String CAMERA_2 = "hasShowGuideCamera2";
    private static final String CAMERA_3 = "hasShowGuideCamera3";

    private static final String SHORTCUT_GUIDE_1 = "hasShowGuideShortcut1";
    private static final String SHORTCUT_GUIDE_2 = "hasShowGuideShortcut2";

    private static final String PHOTO_LIST_4 = "hasShowGuidePhotoList4";

    /**
     * Every flag that reset clears; it currently holds all 17 constants declared above.
     */
    private static final String[] mKeys = new String[]{
            PHOTO_VIEWER_1, PHOTO_VIEWER_2, PHOTO_VIEWER_3,
            PHOTO_LIST_1, PHOTO_LIST_2, PHOTO_LIST_3, PHOTO_LIST_4,
            CAMERA_TOOLS_1, CAMERA_TOOLS_2,
            CAMERA_SET_1, CAMERA_SET_2, CAMERA_SET_3,
            CAMERA_1, CAMERA_2, CAMERA_3,
            SHORTCUT_GUIDE_1, SHORTCUT_GUIDE_2};
}
