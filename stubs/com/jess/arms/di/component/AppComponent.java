// Stand-in for the MVPArms framework (com.jess.arms, not served by any registry): the app-wide objects (application, Gson, Retrofit services, image loader), built once by BaseApplication.
package com.jess.arms.di.component;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jess.arms.di.module.GlobalConfigModule;
import com.jess.arms.http.imageloader.ImageLoader;
import com.jess.arms.integration.IRepositoryManager;
import com.jess.arms.integration.RepositoryManager;

public class AppComponent {
    private final Application mApplication;
    private final Gson mGson;
    private final ImageLoader mImageLoader;
    private final IRepositoryManager mRepositoryManager;

    /**
     * The objects are built directly in this stub from the config; MVPArms defines AppComponent as
     * a Dagger component interface that gets these objects from its modules.
     */
    public AppComponent(Application application, GlobalConfigModule config) {
        mApplication = application;
        GsonBuilder gsonBuilder = new GsonBuilder();
        if (config.getGsonConfiguration() != null) {
            config.getGsonConfiguration().configGson(application, gsonBuilder);
        }
        mGson = gsonBuilder.create();
        mImageLoader = new ImageLoader();
        mRepositoryManager = new RepositoryManager(config.getBaseUrl(), mGson, config.getInterceptors());
    }

    public Application application() {
        return mApplication;
    }

    public Gson gson() {
        return mGson;
    }

    public ImageLoader imageLoader() {
        return mImageLoader;
    }

    public IRepositoryManager repositoryManager() {
        return mRepositoryManager;
    }
}
