package com.ixretia.tagphoto.mvp.view.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.jess.arms.integration.lifecycle.ActivityLifecycleable;
import com.jess.arms.mvp.IPresenter;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.xuqiqiang.uikit.activity.BaseAppActivity;
import com.xuqiqiang.uikit.utils.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

/**
 * Base of the app's screens. A screen gives its layout either through initView (the whole window;
 * the title bar only if useTitleBar() is true) or through initContentView (placed under the title
 * bar). After the layout is set, the views are bound with ButterKnife, then initData runs, and
 * then the screen is registered with EventBus if useEventBus() says so. The lifecycle events are
 * reported through provideLifecycleSubject() so that streams can end with the screen.
 */
public abstract class BaseActivity<P extends IPresenter> extends BaseAppActivity
        implements ActivityLifecycleable {

    private final BehaviorSubject<ActivityEvent> mLifecycleSubject = BehaviorSubject.create();
    private Unbinder mUnbinder;

    @NonNull
    @Override
    public Subject<ActivityEvent> provideLifecycleSubject() {
        return mLifecycleSubject;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // CREATE comes first: the base onCreate already runs initData, which may bind streams.
        mLifecycleSubject.onNext(ActivityEvent.CREATE);
        super.onCreate(savedInstanceState);
        if (useEventBus() && hasSubscribeMethod() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** EventBus refuses a subscriber with no @Subscribe method: such a screen is not registered. */
    private boolean hasSubscribeMethod() {
        for (java.lang.reflect.Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(org.greenrobot.eventbus.Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        boolean fullScreen = isFullScreen();
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        int layoutId = initView(savedInstanceState);
        if (layoutId == 0 || useTitleBar()) {
            if (layoutId == 0) {
                layoutId = initContentView(savedInstanceState);
            }
            setTitleBarContentView(layoutId);
        } else {
            setContentView(layoutId);
            if (useStatusBarWrapper() && useStatusBarImmersion() && !fullScreen) {
                findViewById(android.R.id.content).setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
            }
        }
        mUnbinder = ButterKnife.bind(this);
    }

    /**
     * Layout of the whole window, or 0 to use initContentView instead.
     */
    public int initView(Bundle savedInstanceState) {
        return 0;
    }

    /**
     * Layout placed under the title bar (used when initView returns 0).
     */
    public int initContentView(Bundle savedInstanceState) {
        return 0;
    }

    /**
     * True puts the initView layout under the title bar too.
     */
    protected boolean useTitleBar() {
        return false;
    }

    /**
     * True keeps an initView layout without title bar below the status bar instead of drawing it
     * under the bar (a title bar always sits below it).
     */
    protected boolean useStatusBarWrapper() {
        return false;
    }

    /**
     * True hides the status bar.
     */
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * True registers this screen with EventBus from after initData until onDestroy, if it has a
     * public @Subscribe method.
     */
    public boolean useEventBus() {
        return false;
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        mLifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mLifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mLifecycleSubject.onNext(ActivityEvent.DESTROY);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mUnbinder != null && mUnbinder != Unbinder.EMPTY) {
            mUnbinder.unbind();
        }
        mUnbinder = null;
        super.onDestroy();
    }
}
