// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): one shared progress dialog, built in code.
package com.xuqiqiang.uikit.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.utils.Utils;

/**
 * A spinner with a message over the given activity. Only one exists at a time: showing it again
 * updates it (or moves it to another activity). Any thread may call; work runs on the main thread.
 * A context that is not an activity (e.g. the application) cannot host a dialog and is ignored.
 */
public class CustomProgressDialog {

    private static Dialog sDialog;
    private static TextView sMessageView;
    private static String sMessage;

    public static void show(Context context, String message) {
        show(context, message, true);
    }

    public static void show(Context context, String message, boolean cancelable) {
        runOnMain(() -> {
            Activity activity = findActivity(context);
            if (activity == null || activity.isFinishing()) return;
            if (sDialog != null && sDialog.getOwnerActivity() != activity) dismiss();
            if (sDialog == null) create(activity);
            sMessage = message;
            sMessageView.setText(message);
            sDialog.setCancelable(cancelable);
            if (!sDialog.isShowing()) sDialog.show();
        });
    }

    /** Shows the percentage after the message. */
    public static void setProgress(int progress) {
        runOnMain(() -> {
            if (sMessageView != null) sMessageView.setText(sMessage + " " + progress + "%");
        });
    }

    public static void close() {
        runOnMain(CustomProgressDialog::dismiss);
    }

    private static void create(Activity activity) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = (int) DisplayUtils.dip2px(activity, 20);
        content.setPadding(padding, padding, padding, padding);
        content.setMinimumWidth((int) DisplayUtils.dip2px(activity, 120));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(DisplayUtils.dip2px(activity, 8));
        content.setBackground(background);

        content.addView(new ProgressBar(activity));
        sMessageView = new TextView(activity);
        sMessageView.setTextColor(Color.WHITE);
        sMessageView.setTextSize(14);
        sMessageView.setGravity(Gravity.CENTER);
        sMessageView.setPadding(0, (int) DisplayUtils.dip2px(activity, 12), 0, 0);
        content.addView(sMessageView);

        sDialog = new Dialog(activity);
        sDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sDialog.setOwnerActivity(activity);
        sDialog.setContentView(content);
        sDialog.setCanceledOnTouchOutside(false);
        Window window = sDialog.getWindow();
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sDialog.setOnDismissListener(d -> {
            if (sDialog == d) {
                sDialog = null;
                sMessageView = null;
            }
        });
    }

    private static void dismiss() {
        Dialog dialog = sDialog;
        sDialog = null;
        sMessageView = null;
        if (dialog == null) return;
        try {
            dialog.dismiss();
        } catch (RuntimeException e) {
            // The owner activity is already gone; nothing is left on screen.
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else Utils.mMainHandler.post(task);
    }
}
