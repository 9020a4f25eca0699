package com.cyletec.librxutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyletec.librxutils.exception.ApiException;
import com.xuqiqiang.uikit.utils.Utils;
import com.xuqiqiang.uikit.view.ToastMaster;

/**
 * The Observer for requests whose failures the user should hear about: an ApiException with a
 * message (the server's reason, or "网络异常") is shown as a toast on the main thread, whatever
 * thread the error arrives on. Other errors are only printed. Subclasses that override onError
 * call super.onError to keep the toast.
 */
public abstract class HandleSubscriber<T> extends HandleObserver<T> {

    @Override
    public void onError(Throwable t) {
        super.onError(t);
        if (t instanceof ApiException && !TextUtils.isEmpty(t.getMessage())) {
            String message = t.getMessage();
            new Handler(Looper.getMainLooper()).post(() -> {
                Context context = Utils.getApp();
                if (context != null) {
                    ToastMaster.showToast(context, message);
                }
            });
        }
    }
}
