/*
 * Sets up and drives Fresco's image pipeline: initFresco loads the native library, builds a disk
 * cache under the PathManager top directory, plugs in an OkHttp-based fetcher, a pool factory and
 * a heap-sized bitmap memory-cache policy, then initializes Fresco. The other static helpers
 * expect that setup to have run: getCacheFile finds a request's file in the main disk cache, and
 * onTrimMemory and clearAllMemoryCaches drop in-memory images. The pool factory lives in one
 * static field that both initFresco and getPoolFactory write.
 */
package io.ixrizo.community.common.fresco;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.getkeepsafe.relinker.ReLinker;

import io.ixrizo.community.manager.PathManager;

import java.io.File;

import okhttp3.OkHttpClient;

import org.apache.log4j.Logger;

public class FrescoHelper {
    private static final String IMAGE_CACHE_NAME = "image_cache";

    /**
     * Heap ceiling in bytes, narrowed to int; for a 256 MB heap the memory cache gets 64 MB and
     * its eviction queue 32 MB.
     */
    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime()
            .maxMemory();
    private static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;

    private static final int MAX_CACHE_ENTRIES = 56;
    private static final int MAX_CACHE_EVICTION_SIZE = MAX_MEMORY_CACHE_SIZE / 2;

    private static final int MAX_CACHE_EVICTION_ENTRIES = 5;
    private static final int MAX_CACHE_ASHM_ENTRIES = 128;

    private static final long MAX_DISK_CACHE_SIZE = 40 * ByteConstants.MB;
    /**
     * Kept so getPoolFactory can hand out the same factory the pipeline was configured with.
     */
    private static PoolFactory mPoolFactory;
    private static Logger logger = Logger.getLogger("Fresco");

    public static DiskCacheConfig buildDiskCacheConfig(Context context) {
        DiskCacheConfig diskCacheConfig;
        String cachePath = PathManager.instance().getTopDir();
        // With no top directory this returns null and initFresco leaves Fresco's default disk
        // cache in place.
        if (TextUtils.isEmpty(cachePath)) {
            diskCacheConfig = null;
        } else {
            File cacheFileDir = new File(PathManager.instance().getTopDir());
            // The cache sits in an image_cache subdirectory of the top dir and shrinks from 200 MB
            // to 20 MB or 10 MB as disk space runs low.
            diskCacheConfig = DiskCacheConfig.newBuilder(context)
                    .setBaseDirectoryPath(cacheFileDir)
                    .setBaseDirectoryName(IMAGE_CACHE_NAME)
                    .setMaxCacheSize(200 * ByteConstants.MB)
                    .setMaxCacheSizeOnLowDiskSpace(20 * ByteConstants.MB)
                    .setMaxCacheSizeOnVeryLowDiskSpace(10 * ByteConstants.MB)
                    .build();
        }
        return diskCacheConfig;
    }

    public static String imageCachePath() {
        // Joins the strings with no separator added, so this names the cache directory only if
        // getTopDir already ends with one.
        return PathManager.instance().getTopDir() + IMAGE_CACHE_NAME;
    }

    public static void initFresco(Context context, OkHttpClient client) {
        // The native image pipeline library is loaded before Fresco is initialized below.
        ReLinker.loadLibrary(context, "imagepipeline");
        DiskCacheConfig diskCacheConfig = buildDiskCacheConfig(context);
        final ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
                .setNetworkFetcher(new MyOkHttpNetworkFetcher(client));
        if (diskCacheConfig != null) {
            builder.setMainDiskCacheConfig(diskCacheConfig);
        }

        // A factory created earlier by getPoolFactory is replaced here by this one.
        mPoolFactory = new PoolFactory(PoolConfig.newBuilder().build());

        // RGB_565 uses two bytes per pixel instead of four, halving decoded bitmap memory;
        // downsampling and network resizing let large images decode nearer view size.
        builder.setPoolFactory(mPoolFactory)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true);

        builder.setBitmapMemoryCacheParamsSupplier(
                new Supplier<MemoryCacheParams>() {
                    @Override
                    public MemoryCacheParams get() {
                        MemoryCacheParams cacheParams;
                        // From Lollipop on the cache is bounded by a quarter of the heap and by 56
                        // entries, with an eviction queue of half that size; older devices leave
                        // the entry count unbounded.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            cacheParams = new MemoryCacheParams(
                                    MAX_MEMORY_CACHE_SIZE,              // Max total size of elements in the cache
                                    MAX_CACHE_ENTRIES,                  // Max entries in the cache
                                    MAX_CACHE_EVICTION_SIZE,            // Max total size of elements in eviction queue
                                    Integer.MAX_VALUE,                  // Max cache entries in eviction queue
                                    Integer.MAX_VALUE);                 // Max cache entry size
                        } else {
                            cacheParams = new MemoryCacheParams(
                                    MAX_MEMORY_CACHE_SIZE,              // Max cache size
                                    Integer.MAX_VALUE,                  // Max count of bitmap cache items
                                    MAX_CACHE_ASHM_ENTRIES,             // Max total size of elements in eviction queue
                                    Integer.MAX_VALUE,                  // Max entries in the eviction queue
                                    Integer.MAX_VALUE);                 // Max cache entry size
                        }
                        return cacheParams;
                    }
                }
        );

        ImagePipelineConfig config = builder.build();
        // If the configured initialization did not take effect, Fresco falls back to its defaults
        // so later getImagePipeline calls still find a pipeline.
        Fresco.initialize(context, config);
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context);
        }
    }

    /**
     * Returns the disk file holding a request's encoded image, or null when it is not cached or
     * the lookup throws; initFresco does not replace the default key factory, so keys match what
     * the pipeline wrote.
     */
    public static File getCacheFile(ImageRequest request) {
        File file = null;
        DefaultCacheKeyFactory factory = DefaultCacheKeyFactory.getInstance();
        if (factory != null) {
            try {
                CacheKey cacheKey = factory.getEncodedCacheKey(request, false);
                BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                if (resource != null) {
                    // Any resource that is not file-backed makes this cast throw, which the catch
                    // turns into a null result.
                    file = ((FileBinaryResource) resource).getFile();
                }
            } catch (Exception e) {
                logger.trace("get cache resource error", e);
            }
        }
        return file;
    }

    public static PoolFactory getPoolFactory() {
        // Created lazily when asked for before initFresco runs.
        if (mPoolFactory == null) {
            mPoolFactory = new PoolFactory(PoolConfig.newBuilder().build());
        }
        return mPoolFactory;
    }

    public static void onTrimMemory(int level) {
        // Acts only at TRIM_MEMORY_MODERATE and above, including TRIM_MEMORY_COMPLETE; lighter
        // levels such as TRIM_MEMORY_RUNNING_LOW keep the caches, and exceptions such as an
        // uninitialized Fresco are swallowed.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            try {
                clearAllMemoryCaches();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Empties Fresco's bitmap and encoded memory caches; the disk cache stays.
     */
    public static void clearAllMemoryCaches(){
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.clearMemoryCaches();
    }
}
