/*
 * Wraps Universal Image Loader's process-wide ImageLoader with a few display presets. The
 * constructor initialises the shared loader once with the default configuration. Each display call
 * builds options whose placeholders, caching and view reset are chosen by its arguments.
 */
package com.tortalor.ebssign.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Universal Image Loader 封装，第一次使用时初始化
 */
public class UniversalImageLoader {
    private ImageLoader imageLoader;

    public UniversalImageLoader(Context context) {
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            // The loader is initialised with the application context, so the shared loader does
            // not keep a reference to the Activity passed in.
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /**
     * @param isCache 是否缓存到内存和磁盘
     */
    public void imgLoader(String uri, ImageView imageView, int defaultRes, boolean isCache) {
        // One drawable serves as the loading image, the empty-Uri image and the failure image.
        imageLoader.displayImage(uri, imageView, options(defaultRes, defaultRes, isCache, false));
    }

    /**
     * 列表中使用：加载前先清掉复用 View 上的旧图，避免图片重复错位
     */
    public void imgLoaderNoRepeat(String uri, ImageView imageView, int defaultRes, boolean isCache) {
        imageLoader.displayImage(uri, imageView, options(defaultRes, defaultRes, isCache, true));
    }

    public void imgLoaderNoRepeat(String uri, ImageView imageView, int loadingRes, int failRes,
                                  ImageLoadingListener listener) {
        // This variant always caches to memory and disk, and reports loading events to listener.
        imageLoader.displayImage(uri, imageView, options(loadingRes, failRes, true, true), listener);
    }

    private DisplayImageOptions options(int loadingRes, int failRes, boolean isCache, boolean reset) {
        // A new options object is built per call; resetViewBeforeLoading clears the view's old
        // image before the new load starts.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingRes)
                .showImageForEmptyUri(failRes)
                .showImageOnFail(failRes)
                .cacheInMemory(isCache)
                .cacheOnDisk(isCache)
                .resetViewBeforeLoading(reset)
                .build();
    }
}
