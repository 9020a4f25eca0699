// Stand-in for the MVPArms framework (com.jess.arms, not served by any registry): the options a ConfigModule sets (base URL, Gson set-up, OkHttp interceptors).
package com.jess.arms.di.module;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;

public class GlobalConfigModule {
    private final HttpUrl mBaseUrl;
    private final GsonConfiguration mGsonConfiguration;
    private final List<Interceptor> mInterceptors;

    private GlobalConfigModule(Builder builder) {
        mBaseUrl = builder.mBaseUrl;
        mGsonConfiguration = builder.mGsonConfiguration;
        mInterceptors = builder.mInterceptors;
    }

    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public HttpUrl getBaseUrl() {
        if (mBaseUrl == null) {
            throw new IllegalStateException("No base url: call GlobalConfigModule.Builder.baseurl in a ConfigModule");
        }
        return mBaseUrl;
    }

    /**
     * May be null when no ConfigModule adjusts Gson.
     */
    public GsonConfiguration getGsonConfiguration() {
        return mGsonConfiguration;
    }

    /**
     * OkHttp interceptors for every Retrofit service request, in the order added.
     */
    public List<Interceptor> getInterceptors() {
        return mInterceptors;
    }

    public interface GsonConfiguration {
        void configGson(@NonNull Context context, @NonNull GsonBuilder builder);
    }

    public static final class Builder {
        private HttpUrl mBaseUrl;
        private GsonConfiguration mGsonConfiguration;
        private final List<Interceptor> mInterceptors = new ArrayList<>();

        private Builder() {
        }

        /**
         * The server root for the Retrofit services, e.g. "http://127.0.0.1:8080/".
         */
        public Builder baseurl(@NonNull String baseUrl) {
            mBaseUrl = HttpUrl.get(baseUrl);
            return this;
        }

        public Builder gsonConfiguration(GsonConfiguration gsonConfiguration) {
            mGsonConfiguration = gsonConfiguration;
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            mInterceptors.add(interceptor);
            return this;
        }

        public GlobalConfigModule build() {
            return new GlobalConfigModule(this);
        }
    }
}
