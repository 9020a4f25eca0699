/*
 * Builds its own view, a horizontal progress bar over a one-line status text, and wires the three
 * AlertDialog buttons to an OnDownloadDialogListener in place of the default close-on-click. The
 * owner pushes state in through update, which stores the status, sets the bar and text and
 * relabels the pause button. The pause button's click reads that stored status to choose between
 * pause and resume. describe turns sizes, speed and status into the line shown here, and the same
 * line is used in notifications.
 */
package com.selbeto.xsdk.downloadmanager.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbeto.xsdk.downloadmanager.beans.DownloadBean;

/**
 * Progress of one download, with 后台下载 (hide, keep downloading), 暂停/继续 (when pausing is
 * allowed; 继续 also retries a failed download) and 取消 (stop and forget the download).
 */
public class DownloadDialog extends AlertDialog {

    private final OnDownloadDialogListener mListener;
    private final ProgressBar mProgressBar;
    private final TextView mInfoView;
    /**
     * Last status passed to update; it starts as running so the pause button reads 暂停 before the
     * first update.
     */
    private int mStatus = DownloadBean.STATUS_START;

    public DownloadDialog(Context context, String title, boolean canPause,
                          OnDownloadDialogListener listener) {
        super(context);
        mListener = listener;
        setTitle(title);
        // 20 dp in pixels; for example, a density of 2.0 gives 40 px at the sides, 20 px at the
        // top and 10 px above the text.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, 0);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        layout.addView(mProgressBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mInfoView = new TextView(context);
        mInfoView.setPadding(0, padding / 4, 0, 0);
        layout.addView(mInfoView);
        setView(layout);
        // Click handling is replaced in onCreate, so these buttons do not always close the dialog.
        setButton(BUTTON_POSITIVE, "后台下载", (OnClickListener) null);
        if (canPause) {
            setButton(BUTTON_NEUTRAL, "暂停", (OnClickListener) null);
        }
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
        setCanceledOnTouchOutside(false);
        // The back key hides the dialog; the download goes on.
        setOnCancelListener(dialog -> mListener.onMoveToBack());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closing depends on the listener's answer, since this replaces AlertDialog's own click
        // handler.
        getButton(BUTTON_POSITIVE).setOnClickListener(v -> {
            if (mListener.onMoveToBack()) {
                dismiss();
            }
        });
        Button pause = getButton(BUTTON_NEUTRAL);
        // Null when canPause was false, because the neutral button was never added.
        if (pause != null) {
            pause.setOnClickListener(v -> {
                // Any status other than running (paused, failed or stopped) resumes, which is how
                // 重试 retries.
                if (mStatus == DownloadBean.STATUS_START) {
                    mListener.onPause();
                } else {
                    mListener.onResume();
                }
            });
        }
        getButton(BUTTON_NEGATIVE).setOnClickListener(v -> {
            // Dismissed before onRemove, so the owner finds the dialog already closing.
            dismiss();
            mListener.onRemove();
        });
        // The buttons exist only from here on, so the label that matches mStatus is applied now.
        updatePauseButton();
    }

    /**
     * Sizes in bytes (fileSize 0 when unknown), speed in bytes per millisecond.
     */
    public void update(long fileSize, long downloadedSize, double speed, int status) {
        mStatus = status;
        // Spins only while running with an unknown size; a paused download of unknown size shows
        // an empty bar instead.
        mProgressBar.setIndeterminate(fileSize <= 0 && status == DownloadBean.STATUS_START);
        // Example: 1,048,576 of 4,194,304 bytes gives 104,857,600 / 4,194,304 = 25.
        mProgressBar.setProgress(fileSize > 0 ? (int) (downloadedSize * 100 / fileSize) : 0);
        mInfoView.setText(describe(getContext(), fileSize, downloadedSize, speed, status));
        updatePauseButton();
    }

    private void updatePauseButton() {
        // Null before onCreate and when pausing is not allowed, so update can run at any time.
        Button pause = getButton(BUTTON_NEUTRAL);
        if (pause != null) {
            // 暂停 while running, 重试 after an error and 继续 for every other status.
            pause.setText(mStatus == DownloadBean.STATUS_START ? "暂停"
                    : mStatus == DownloadBean.STATUS_ERROR ? "重试" : "继续");
        }
    }

    /**
     * One line for a download's state, e.g. "1.2 MB / 5.0 MB  300 kB/s".
     */
    public static String describe(Context context, long fileSize, long downloadedSize,
                                  double speed, int status) {
        String size = Formatter.formatFileSize(context, downloadedSize)
                + (fileSize > 0 ? " / " + Formatter.formatFileSize(context, fileSize) : "");
        switch (status) {
            case DownloadBean.STATUS_PAUSE:
                return "已暂停  " + size;
            case DownloadBean.STATUS_ERROR:
                return "下载失败  " + size;
            case DownloadBean.STATUS_STOP:
                return "已取消";
            case DownloadBean.STATUS_COMPLETE:
                // Shows only the total size, with no progress or speed.
                return "下载完成  " + Formatter.formatFileSize(context, fileSize);
            default:
                // Covers running and any unlisted status; speed is in bytes per millisecond, so
                // multiplying by 1000 gives bytes per second, e.g. 300.0 becomes 300,000 bytes,
                // formatted with "/s".
                return size + "  " + Formatter.formatFileSize(context, (long) (speed * 1000)) + "/s";
        }
    }

    /**
     * The dialog calls onMoveToBack from the positive button and the back key, onPause and
     * onResume from the neutral button, and onRemove from the negative button.
     */
    public interface OnDownloadDialogListener {
        /**
         * @return true to close the dialog while the download goes on
         */
        boolean onMoveToBack();

        void onPause();

        void onResume();

        void onStop();

        void onRemove();
    }
}
