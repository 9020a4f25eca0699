package com.selbeto.xsdk.feedback;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches uncaught exceptions: the crash is written to crash/crash-&lt;time&gt;.txt in the app's
 * files directory, the listener hears about it on a thread of its own that can show a toast, and
 * after a short wait the crash goes on to the handler that was there before (which ends the
 * process), or the process is ended.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final long NOTIFY_MILLIS = 2000;
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    private OnCrashListener mListener;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public interface OnCrashListener {
        /**
         * @param message the crash report as written to the file
         */
        void onCrash(String message);
    }

    /**
     * Calling it again only replaces the context and the listener.
     */
    public void init(Context context, OnCrashListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String message = buildReport(thread, throwable);
        save(message);
        OnCrashListener listener = mListener;
        if (listener != null) {
            Thread notifier = new Thread(() -> {
                Looper.prepare();
                listener.onCrash(message);
                Looper.loop();
            });
            notifier.setDaemon(true);
            notifier.start();
            try {
                Thread.sleep(NOTIFY_MILLIS);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        } else {
            // Without a platform handler the thread just ends, as the JVM's own default does.
            throwable.printStackTrace();
        }
    }

    private static String buildReport(Thread thread, Throwable throwable) {
        Writer stack = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack));
        return "time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + "\n"
                + "device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (" + Build.VERSION.SDK_INT + ")\n"
                + "thread: " + thread.getName() + "\n\n"
                + stack;
    }

    private void save(String message) {
        if (mContext == null) {
            return;
        }
        File dir = new File(mContext.getFilesDir(), "crash");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".txt";
        try (FileWriter writer = new FileWriter(new File(dir, name))) {
            writer.write(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
