// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): runs tasks off the main thread.
package com.xuqiqiang.uikit.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
