// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): reports an AppBarLayout becoming expanded, collapsed or in between.
package com.xuqiqiang.uikit.view.listener;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED, COLLAPSED, IDLE
    }

    private State mState = State.IDLE;

    public State getState() {
        return mState;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        State state;
        if (verticalOffset == 0) {
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = State.COLLAPSED;
        } else {
            state = State.IDLE;
        }
        if (state != mState) {
            State last = mState;
            mState = state;
            onStateChanged(appBarLayout, state, last);
        }
    }

    /** Called when the state changes, with the new state and the one before it. */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state, State lastState);
}
