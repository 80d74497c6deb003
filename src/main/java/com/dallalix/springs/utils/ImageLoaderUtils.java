/*
 * Loads images into ImageViews through Glide and fetches bitmaps synchronously, reached through a
 * lazily created single instance. Each load method returns silently on a null context and skips
 * the request when its source is empty, zero or null, leaving the view as it was. Every call
 * builds a fresh RequestOptions, sets caching, priority, placeholder and error drawables or
 * transforms on it, then applies it to a drawable, GIF or bitmap request. The network and resource
 * loaders bypass both caches, while the video and GIF loaders keep decoded results.
 */
package com.dallalix.springs.utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.BaseRequestOptions;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;


import com.dallalix.springs.common.RoundCornerTransform;

import java.io.File;

/**
 * 加载图片工具类
 *
 */

public class ImageLoaderUtils {

    /**
     * The only instance, created on first use by getInstance; the class holds no other state.
     */
    private static ImageLoaderUtils imageLoader;

    private ImageLoaderUtils() {
    }

    public static ImageLoaderUtils getInstance() {

        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both passed it from each creating one.
        if (imageLoader == null) {

            synchronized (ImageLoaderUtils.class) {

                if (imageLoader == null) {

                    imageLoader = new ImageLoaderUtils();

                }

            }

        }

        return imageLoader;
    }

    /**
     * 加载圆形图片
     * @param context
     * @param url
     * @param imageView
     */
    public void loadCircleImage(Context context, String url, ImageView imageView) {

        if (context == null)
            return;

        if (!TextUtils.isEmpty(url)) {
            // The builder is set up in separate statements, and CircleCrop then crops the result
            // to a circle before display.
            RequestBuilder requestBuilder = Glide.with(context).asDrawable();
            requestBuilder.load(url);

            // 圆形裁剪
            requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().transform(new CircleCrop())).into(imageView);
        }
    }

    /**
     * 加载本地图片
     * @param context
     * @param resourceId
     * @param imageView
     */
    public void loadImage(Context context, int resourceId, int error, int loading, ImageView imageView) {
        if (context == null)
            return;

        // A resource id of 0 is treated as "no image" and nothing is loaded.
        if (resourceId != 0) {

            BaseRequestOptions<com.bumptech.glide.request.RequestOptions> requestOptions = new com.bumptech.glide.request.RequestOptions();
            // Memory and disk caching are both off, so every call decodes the resource again.
            // loading is shown meanwhile and error on failure.
            requestOptions.skipMemoryCache(true);
            requestOptions.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
            requestOptions.priority(com.bumptech.glide.Priority.HIGH);
            requestOptions.placeholder(loading);
            requestOptions.error(error);

            Glide.with(context)
                    .asDrawable()
                    .load(resourceId)
                    .apply(requestOptions)
                    .into(imageView);
        }
    }

    /**
     * 加载圆角图片
     * @param context
     * @param url
     * @param corner
     * @param imageView
     */
    public void loadRoundCornerImage(Context context, String url, int corner, ImageView imageView) {
        if (context == null)
            return;

        if (!TextUtils.isEmpty(url)) {
            BaseRequestOptions<com.bumptech.glide.request.RequestOptions> requestOptions = new com.bumptech.glide.request.RequestOptions();
            // corner is taken in dp and converted with DensityUtil.dp2px before it reaches
            // RoundCornerTransform.
            requestOptions.transform(new RoundCornerTransform(DensityUtil.dp2px(context, corner)));

            RequestBuilder requestBuilder = Glide.with(context).asDrawable();
            requestBuilder.load(url);
            requestBuilder.apply(requestOptions).into(imageView);
        }
    }

    /**
     * 加载图片
     * @param context
     * @param url
     * @param imageView
     */
    public void loadImage(Context context, String url, int error, int loading, ImageView imageView) {

        if (context == null)
            return;

        if (!TextUtils.isEmpty(url)) {
            BaseRequestOptions<com.bumptech.glide.request.RequestOptions> requestOptions = new com.bumptech.glide.request.RequestOptions();
            // With both caches bypassed, the same url is fetched and decoded again on every call.
            requestOptions.skipMemoryCache(true);
            requestOptions.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
            requestOptions.priority(com.bumptech.glide.Priority.HIGH);
            requestOptions.placeholder(loading);
            requestOptions.error(error);

            RequestBuilder requestBuilder = Glide.with(context).asDrawable();
            requestBuilder.load(url);
            requestBuilder.apply(requestOptions).into(imageView);
        }
    }

    /**
     * 加载视频图片
     * @param context
     * @param file
     * @param imageView
     */
    public void loadVideoFile(Context context, File file, int error, ImageView imageView) {
        if (context == null)
            return;

        if (file != null) {
            BaseRequestOptions<com.bumptech.glide.request.RequestOptions> requestOptions = new com.bumptech.glide.request.RequestOptions();
            // Unlike the url loader, this keeps the memory cache and stores the decoded, cropped
            // result on disk, so repeat loads of the same file are cheap.
            requestOptions.skipMemoryCache(false);
            requestOptions.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);
            requestOptions.priority(com.bumptech.glide.Priority.HIGH);
            requestOptions.centerCrop();
            requestOptions.error(error);

            RequestBuilder requestBuilder = Glide.with(context).asDrawable();
            // The file is passed as a file Uri rather than a path string.
            requestBuilder.load(Uri.fromFile(file));
            requestBuilder.apply(requestOptions).into(imageView);
        }
    }

    /**
     * 加载视频图片
     * @param context
     * @param path
     * @param imageView
     */
    public void loadVideoFile(Context context, String path, int placeholder, ImageView imageView) {

        if (context == null)
            return;

        // Unlike the other loaders, this one also requires a non-null view.
        if(imageView != null && StringUtil.isNotEmpty(path)) {
            // The view's own scale type is set as well as the centerCrop transform, so drawables
            // shown outside Glide's result are cropped too.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            BaseRequestOptions<com.bumptech.glide.request.RequestOptions> requestOptions = new com.bumptech.glide.request.RequestOptions();
            // 取视频第1秒（单位微秒）的帧
            requestOptions.set(VideoDecoder.TARGET_FRAME, 1000000L);
            // The target frame is 1,000,000 µs, that is, one second into the video. The
            // placeholder also serves as the error drawable.
            requestOptions.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);
            requestOptions.centerCrop();
            requestOptions.placeholder(placeholder);
            requestOptions.error(placeholder);

            RequestBuilder requestBuilder = Glide.with(context).asDrawable();
            requestBuilder.load(path);
            requestBuilder.apply(requestOptions).into(imageView);
        }
    }

    public void loadGifImage(Context context, int resourceId, int error, ImageView imageView) {

        if (context == null)
            return;

        if (resourceId != 0) {
            BaseRequestOptions<com.bumptech.glide.request.RequestOptions> requestOptions = new com.bumptech.glide.request.RequestOptions();
            requestOptions.skipMemoryCache(false);
            // The decoded GIF resource is cached on disk, and the memory cache stays on.
            requestOptions.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);
            requestOptions.priority(com.bumptech.glide.Priority.HIGH);
            requestOptions.error(error);

            Glide.with(context)
                    .asGif()
                    .load(resourceId)
                    .apply(requestOptions)
                    .into(imageView);
        }
    }

    public void loadGifImage(Context context, String url, int error, ImageView imageView) {

        if (context == null)
            return;

        if (!TextUtils.isEmpty(url)) {
            BaseRequestOptions<com.bumptech.glide.request.RequestOptions> requestOptions = new com.bumptech.glide.request.RequestOptions();
            requestOptions.skipMemoryCache(false);
            // AUTOMATIC lets Glide choose what to cache on disk based on where the url's data
            // comes from.
            requestOptions.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
            requestOptions.priority(com.bumptech.glide.Priority.HIGH);
            requestOptions.error(error);

            RequestBuilder requestBuilder = Glide.with(context)
                    .asGif();
            requestBuilder.load(url);
            requestBuilder.apply(requestOptions).into(imageView);
        }
    }

    /**
     * 同步获取图片，须在子线程调用；失败时返回null
     */
    public Bitmap getBitmapFromUrl(Context context, String url) {
        // Stays null when the load fails, so callers must handle a null result.
        Bitmap bitmap = null;

        RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(context)
                .asBitmap();
        bitmapRequestBuilder
                .load(url);

        try {
            // get blocks the calling thread until the load finishes. Any exception, including
            // failure or interruption, is printed and turned into a null result.
            bitmap = bitmapRequestBuilder.submit().get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  bitmap;
    }

}
