/*
 * Gets the file path from the "filePath" extra that start sets, and closes at once if it is
 * missing. mPosition carries the playback point across pause and resume, and across recreation
 * through the "position" key of the saved state. A playback error shows a message and closes the
 * screen.
 */
package com.ixretia.tagphoto.mvp.view.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;

/**
 * Plays one video file full screen with the system playback controls.
 */
public class VideoActivity extends BaseActivity<IPresenter> {

    private VideoView mVideoView;
    /**
     * Where playback stood when the screen was left, so it goes on from there.
     */
    private int mPosition;

    public static void start(Context context, String filePath) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("filePath", filePath);
        context.startActivity(intent);
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_video;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String filePath = getIntent().getStringExtra("filePath");
        // Returning here leaves mVideoView null, which is what the null checks in onResume,
        // onPause and onSaveInstanceState guard against.
        if (filePath == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt("position");
        }
        mVideoView = findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(mVideoView);
        mVideoView.setMediaController(controller);
        // A restored point is applied only once the media is prepared. With mPosition 0, playback
        // starts from the beginning.
        mVideoView.setOnPreparedListener(mp -> {
            if (mPosition > 0) {
                mVideoView.seekTo(mPosition);
            }
            mVideoView.start();
        });
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            showMessage("无法播放该视频");
            finish();
            return true;
        });
        mVideoView.setVideoPath(filePath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a resume with a stored point and no playback under way restarts here. On a first
        // launch mPosition is 0, so the prepared listener starts playback instead.
        if (mVideoView != null && mPosition > 0 && !mVideoView.isPlaying()) {
            mVideoView.seekTo(mPosition);
            mVideoView.start();
        }
    }

    @Override
    protected void onPause() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            // The point is read before pausing. If the video was not playing, the earlier
            // mPosition is kept.
            mPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mVideoView != null) {
            // Saves the later of the two points. For example, 42000 stored and 0 reported saves
            // 42000.
            outState.putInt("position", Math.max(mPosition, mVideoView.getCurrentPosition()));
        }
    }
}
