package com.ixretia.tagphoto.host;

import com.facebook.imagepipeline.core.NativeCodeSetup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host has none of Fresco's native libraries (they are built for Android's own C library),
 * so in Robolectric Fresco runs with its Java code only: memory chunks on the Java heap and the
 * platform's decoders, as Fresco does on a device where native code is turned off.
 * Registered for every run in robolectric.properties.
 */
@Implements(value = NativeCodeSetup.class, isInAndroidSdk = false)
public class ShadowFrescoNativeCode {

    @Implementation
    protected static boolean getUseNativeCode() {
        return false;
    }

    @Implements(value = com.facebook.imagepipeline.core.ImagePipelineConfig.class, isInAndroidSdk = false)
    public static class Config {
        @Implementation
        protected int getMemoryChunkType() {
            return com.facebook.imagepipeline.core.MemoryChunkType.BUFFER_MEMORY;
        }
    }

    @Implements(value = com.facebook.imagepipeline.core.ImagePipelineExperiments.class, isInAndroidSdk = false)
    public static class Experiments {
        @Implementation
        protected boolean isNativeCodeDisabled() {
            return true;
        }
    }
}
