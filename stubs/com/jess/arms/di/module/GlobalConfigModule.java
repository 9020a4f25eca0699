// Stand-in for the MVPArms framework (com.jess.arms, not served by any registry): the options a ConfigModule sets (base URL, Gson set-up).
package com.jess.arms.di.module;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;

import okhttp3.HttpUrl;

public class GlobalConfigModule {
    private final HttpUrl mBaseUrl;
    private final GsonConfiguration mGsonConfiguration;

    private GlobalConfigModule(Builder builder) {
        mBaseUrl = builder.mBaseUrl;
        mGsonConfiguration = builder.mGsonConfiguration;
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

    public interface GsonConfiguration {
        void configGson(@NonNull Context context, @NonNull GsonBuilder builder);
    }

    public static final class Builder {
        private HttpUrl mBaseUrl;
        private GsonConfiguration mGsonConfiguration;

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

        public GlobalConfigModule build() {
            return new GlobalConfigModule(this);
        }
    }
}
