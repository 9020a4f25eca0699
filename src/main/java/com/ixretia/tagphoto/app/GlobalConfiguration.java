package com.ixretia.tagphoto.app;

import android.content.Context;

import androidx.annotation.NonNull;

import com.imnjh.imagepicker.PickerConfig;
import com.imnjh.imagepicker.SImagePicker;
import com.ixretia.tagphoto.mvp.model.api.service.MainService;
import com.ixretia.tagphoto.mvp.model.entity.UserInfo;
import com.ixretia.tagphoto.utils.Utils;
import com.ixretia.tagphoto.utils.FrescoImageLoader;
import com.jess.arms.base.delegate.AppLifecycles;
import com.jess.arms.di.module.GlobalConfigModule;
import com.jess.arms.integration.ConfigModule;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.xuqiqiang.uikit.utils.Cache;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;

/**
 * The app's start-up configuration, named in the manifest's meta-data: the server address and
 * Gson for the network layer, and the one-time set-up done before any screen opens.
 */
public final class GlobalConfiguration implements ConfigModule {
    /**
     * The server root. The system property "tagphoto.server" overrides it; the default is this
     * machine.
     */
    public static final String SERVER_PROPERTY = "tagphoto.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8080/";

    /**
     * Background work shared by the app, such as writing blurred video frames to disk.
     */
    public static ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlobalConfigModule.Builder builder) {
        builder.baseurl(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER))
                // URLs (avatars, uploads) stay as written in the JSON that is sent and stored.
                .gsonConfiguration((appContext, gsonBuilder) -> gsonBuilder.disableHtmlEscaping())
                // Requests act for the signed-in user: its token goes in MainService.TOKEN_HEADER.
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    UserInfo user = Utils.getUserInfo();
                    if (Utils.checkLogin(user)) {
                        request = request.newBuilder().header(MainService.TOKEN_HEADER, user.getToken()).build();
                    }
                    return chain.proceed(request);
                });
    }

    @Override
    public void injectAppLifecycle(@NonNull Context context, @NonNull List<AppLifecycles> lifecycles) {
        lifecycles.add(application -> {
            // The cache root first: FrescoImageLoader puts Fresco's disk cache under it.
            Cache.initialize(application, "/tagphoto");
            SImagePicker.init(new PickerConfig.Builder()
                    .setImageLoader(new FrescoImageLoader(application)).build());
            Logger.addLogAdapter(new AndroidLogAdapter());
        });
    }
}
