/*
 * An image loader for the picker, built on Fresco. The constructor initializes the global pipeline
 * with OkHttp networking, downsampling and a main disk cache under Cache.rootName; the static
 * loadBitmap and evictFromCache calls use Fresco.getImagePipeline and need that setup. bindImage
 * turns a Uri into a resized request with a BlurPostprocessor and attaches it to a DraweeView. For
 * .mp4 sources it first looks for a frame JPEG that the postprocessor saved earlier, and
 * evictFromCache deletes those files. ImagePipelineConfigUtils builds a separate config with
 * explicit memory and disk cache limits.
 */
package com.ixretia.tagphoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.disk.NoOpDiskTrimmableRegistry;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.imnjh.imagepicker.ImageLoader;
import com.ixretia.tagphoto.R;
import com.cyletec.librxutils.RxImageUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.StringUtils;
import com.xuqiqiang.uikit.utils.UriUtils;

import java.io.File;

import okhttp3.OkHttpClient;

public class FrescoImageLoader implements ImageLoader {

    private static final String TAG = "FrescoImageLoader";

    public FrescoImageLoader(Context context) {
        // Fresco.initialize sets process-wide state, so the settings here apply to every request
        // made through Fresco afterwards. setDownsampleEnabled lets ResizeOptions shrink images
        // while they are decoded.
        final DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(new File(Cache.rootName)).build();

        Fresco.initialize(context,
                OkHttpImagePipelineConfigFactory.newBuilder(context, new OkHttpClient.Builder().build())
                        .setDownsampleEnabled(true)
                        .setMainDiskCacheConfig(diskCacheConfig)
                        .build());
    }

    /**
     * The path overloads convert with UriUtils.toUri. Passing width and height of 0 means no
     * resize is requested.
     */
    public static void loadBitmap(Context context, String filePath, RxImageUtils.LoadBitmapListener listener) {
        loadBitmap(context, UriUtils.toUri(filePath), 0, 0, listener);
    }

    public static void loadBitmap(Context context, String filePath, int width, int height,
                                  RxImageUtils.LoadBitmapListener listener) {
        loadBitmap(context, UriUtils.toUri(filePath), width, height, listener);
    }

    public static void loadBitmap(Context context, Uri uri, RxImageUtils.LoadBitmapListener listener) {
        loadBitmap(context, uri, 0, 0, listener);
    }

    /**
     * A resize is applied only when both dimensions are positive: 200x200 is resized, while 200x0
     * decodes at full size. On failure the listener receives null instead of a bitmap.
     */
    public static void loadBitmap(Context context, Uri uri, int width, int height,
                                  RxImageUtils.LoadBitmapListener listener) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true);
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(builder.build(), context);
        // BaseBitmapDataSubscriber lends the bitmap only while onNewResultImpl runs, because the
        // pipeline closes its reference afterwards. A listener that keeps the bitmap has to copy
        // it.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                if (listener != null) {
                    listener.onLoad(bitmap);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                if (listener != null) {
                    listener.onLoad(null);
                }
            }
        }, CallerThreadExecutor.getInstance());
    }


    /**
     * Removes the Uri from Fresco's caches. For .mp4 sources it also deletes every file in the
     * cache directory whose name starts with the video's short name, which covers the frames saved
     * for each size and blur, such as name_540_540_0.jpg and name_540_540_10.jpg.
     */
    public static void evictFromCache(Uri uri) {
        Fresco.getImagePipeline().evictFromCache(uri);
        String filePath = uri.getPath();
        if (filePath != null && filePath.endsWith(".mp4")) {
            String name = StringUtils.getShortName(filePath);
            File[] children = new File(Cache.getRealFilePath("/cache")).listFiles();
            // listFiles returns null when the directory is missing or cannot be read; the loop
            // then runs over an empty array and deletes nothing.
            for (File child : children == null ? new File[0] : children) {
                if (child.getName().startsWith(name)) {
                    child.delete();
                }
            }
        }
    }

    @Override
    public void bindImage(ImageView photoImageView, Uri uri, int width, int height, int blur) {
        DraweeView draweeView = (DraweeView) photoImageView;
        String filePath = uri.getPath();
        if (filePath != null && filePath.endsWith(".mp4")) {
            String name = StringUtils.getShortName(filePath);
            String path = Cache.getRealFilePath("/cache") + File.separator + name
                    + "_" + width + "_" + height + "_" + blur + ".jpg";
            File file = new File(path);
            if (file.exists()) {
                uri = Uri.fromFile(file);
                bindImage(photoImageView, uri, width, height);
                return;
            }
        }

        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        } else {
            width = draweeView.getWidth();
            height = draweeView.getHeight();
            if (width > 0 && height > 0) {
                builder.setResizeOptions(new ResizeOptions(width, height));
            }
        }
        // The postprocessor receives the resolved width and height, so a saved frame's file name
        // records the size actually used.
        builder.setPostprocessor(new BlurPostprocessor(uri, width, height, blur));
        // tag_image_loaded is cleared while the request is pending. onFinalImageSet sets it to
        // true and stores the decoded image's width and height as an int[] in the view's untagged
        // tag.
        photoImageView.setTag(R.id.tag_image_loaded, null);
        ImageRequest request = builder.build();
        // Passing the old controller lets Fresco reuse the view's existing controller for the new
        // request instead of building from scratch.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.getController())
                .setControllerListener(new ControllerListener<ImageInfo>() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {
                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        photoImageView.setTag(new int[]{imageInfo.getWidth(), imageInfo.getHeight()});
                        photoImageView.setTag(R.id.tag_image_loaded, true);
                    }

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {

                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {

                    }

                    @Override
                    public void onRelease(String id) {

                    }
                })
                .setImageRequest(request)
                .build();
        draweeView.setController(controller);
    }

    @Override
    public void bindImage(ImageView imageView, Uri uri, int width, int height) {
        // Blur 0 means BlurPostprocessor skips blurring but still saves .mp4 frames under a name
        // ending in _0.
        bindImage(imageView, uri, width, height, 0);
    }

    @Override
    public void bindImage(ImageView imageView, Uri uri) {
        // Zero width and height make the five-argument overload fall back to the view's laid-out
        // size.
        bindImage(imageView, uri, 0, 0, 0);
    }

    @Override
    public ImageView createImageView(Context context) {
        return new SimpleDraweeView(context);
    }

    @Override
    public ImageView createFakeImageView(Context context) {
        // This view scales with the fill-center-inside type below instead of the default scale
        // type.
        SimpleDraweeView draweeView = new SimpleDraweeView(context);
        draweeView.getHierarchy().setActualImageScaleType(ScaleTypeFillCenterInside.INSTANCE);
        return draweeView;
    }

    /**
     * Scales the image by the smaller of the two fit ratios and centres it in the parent. Unlike a
     * plain centre-inside it also enlarges small images. Example: parent 1000x1000, child 250x500
     * gives scaleX 4 and scaleY 2, so scale 2, a 500x1000 result, dx 250 and dy 0.
     */
    static class ScaleTypeFillCenterInside extends ScalingUtils.AbstractScaleType {

        public static final ScalingUtils.ScaleType INSTANCE =
                new ScaleTypeFillCenterInside();

        @Override
        public void getTransformImpl(
                Matrix outTransform,
                Rect parentRect,
                int childWidth,
                int childHeight,
                float focusX,
                float focusY,
                float scaleX,
                float scaleY) {
            float scale = Math.min(scaleX, scaleY);
            float dx = parentRect.left + (parentRect.width() - childWidth * scale) * 0.5f;
            float dy = parentRect.top + (parentRect.height() - childHeight * scale) * 0.5f;
            outTransform.setScale(scale, scale);
            // Adding 0.5 before the int cast rounds each non-negative offset to the nearest whole
            // pixel.
            outTransform.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        }
    }


    /**
     * Builds an ImagePipelineConfig with explicit memory and disk cache limits. It only takes
     * effect if the returned config is passed to Fresco when it is initialized.
     */
    public static class ImagePipelineConfigUtils {
        /**
         * maxMemory is cast to int, and a quarter of it caps the bitmap memory cache. For example,
         * a 256 MB heap gives a 64 MB cache.
         */
        private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
        private static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;
        private static final int MAX_DISK_CACHE_LOW_SIZE = 62914560;
        private static final int MAX_DISK_CACHE_SIZE = 104857600;
        private static final int MAX_DISK_CACHE_VERYLOW_SIZE = 20971520;
        private static final int MAX_SMALL_DISK_LOW_CACHE_SIZE = 62914560;
        private static final int MAX_SMALL_DISK_VERYLOW_CACHE_SIZE = 20971520;

        private static final String IMAGE_PIPELINE_SMALL_CACHE_DIR = "ImagePipelineCacheSmall";
        private static final String IMAGE_PIPELINE_CACHE_DIR = "ImagePipelineCacheDefault";

        public static ImagePipelineConfig getDefaultImagePipelineConfig(Context context) {
            // In MemoryCacheParams order, the quarter heap caps both the cache size and the
            // eviction queue size. Entry counts and the size of a single entry are left at
            // Integer.MAX_VALUE, so only the byte totals limit the cache.
            final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                    MAX_MEMORY_CACHE_SIZE,
                    Integer.MAX_VALUE,
                    MAX_MEMORY_CACHE_SIZE,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE);

            // The supplier returns the same params object on each call, so the limits stay fixed
            // after build.
            Supplier<MemoryCacheParams> mSupplierMemoryCacheParams = new Supplier<MemoryCacheParams>() {
                @Override
                public MemoryCacheParams get() {
                    return bitmapCacheParams;
                }
            };
            //SmallDiskCacheConfig 小图片缓存
            DiskCacheConfig diskSmallCacheConfig = DiskCacheConfig.newBuilder(context)
                    .setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
                    .setBaseDirectoryName(IMAGE_PIPELINE_SMALL_CACHE_DIR)
                    .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                    .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)
                    .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERYLOW_SIZE)
                    .setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance())
                    .build();

            //DefaultCacheConfig
            DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                    .setBaseDirectoryPath(new File(Cache.rootName))
                    .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
                    .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                    .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)
                    .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERYLOW_SIZE)
                    .setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance())
                    .build();

            // RGB_565 stores two bytes per pixel instead of four and drops alpha, halving bitmap
            // memory. Network images may also be resized and rotated while they are decoded.
            ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
                    .setBitmapsConfig(Bitmap.Config.RGB_565)
                    .setBitmapMemoryCacheParamsSupplier(mSupplierMemoryCacheParams)
                    .setSmallImageDiskCacheConfig(diskSmallCacheConfig)
                    .setMainDiskCacheConfig(diskCacheConfig)
                    .setMemoryTrimmableRegistry(NoOpMemoryTrimmableRegistry.getInstance())
                    .setResizeAndRotateEnabledForNetwork(true);

            // When trim is called, the memory caches are cleared only for the close-to-heap-limit
            // and the two system-low-memory trim types. Types are matched by suggested ratio, so
            // any other type with an equal ratio also clears the caches.
            NoOpMemoryTrimmableRegistry.getInstance().registerMemoryTrimmable(new MemoryTrimmable() {
                @Override
                public void trim(MemoryTrimType trimType) {
                    final double suggestedTrimRatio = trimType.getSuggestedTrimRatio();
                    if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
                            || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio()
                            == suggestedTrimRatio
                            || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio()
                            == suggestedTrimRatio) {
                        // ImagePipelineFactory.getInstance needs Fresco to be initialized already.
                        ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
                    }
                }
            });
            return builder.build();
        }

    }
}
