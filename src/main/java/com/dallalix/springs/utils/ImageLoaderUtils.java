package com.dallalix.springs.utils;

import a.b.a.b_2;
import a.b.a.h;
import a.b.a.i;
import a.b.a.m.w.c.c0;
import a.b.a.m.w.c.k;
import a.b.a.m.w.c.m;
import a.b.a.m.w.g.c_2;
import a.b.a.q.a_2;
import a.b.a.q.h.g;
import a.b.a.s.e;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallalix.springs.common.RoundCornerTransform;

import java.io.File;

/**
 * 加载图片工具类
 *
 */

public class ImageLoaderUtils {

    private static ImageLoaderUtils imageLoader;

    private ImageLoaderUtils() {
    }

    public static ImageLoaderUtils getInstance() {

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
            h requestBuilder = b_2.d(context).b();
            requestBuilder.F = url;
            requestBuilder.I = true;

            // 圆形裁剪
            requestBuilder.a((a.b.a.q.e) new a.b.a.q.e().o(new k(), true)).v(imageView);
        }
    }

    /**
     * 加载本地图片
     * @param context
     * @param url
     * @param imageView
     */
    public void loadImage(Context context, int url, int error, int loading, ImageView imageView) {
        if (context == null)
            return;

        if (url != 0) {

            a_2<a.b.a.q.e> requestOptions = new a.b.a.q.e();
            requestOptions.n(true);
            requestOptions.d(a.b.a.m.u.k.a_5);
            requestOptions.j(a.b.a.e.HIGH);
            requestOptions.e(loading);
            requestOptions.i(error);

            Integer resourceId = url;
            b_2.d(context)
                    .b()
                    .w(resourceId)
                    .a(requestOptions)
                    .v(imageView);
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
            a_2<a.b.a.q.e> requestOptions = new a.b.a.q.e();
            requestOptions.o(new RoundCornerTransform(DensityUtil.dp2px(context, corner)), true);

            h requestBuilder = b_2.d(context).b();
            requestBuilder.F = url;
            requestBuilder.I = true;
            requestBuilder.a(requestOptions).v(imageView);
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
            a_2<a.b.a.q.e> requestOptions = new a.b.a.q.e();
            requestOptions.n(true);
            requestOptions.d(a.b.a.m.u.k.a_5);
            requestOptions.j(a.b.a.e.HIGH);
            requestOptions.e(loading);
            requestOptions.i(error);

            h requestBuilder = b_2.d(context).b();
            requestBuilder.F = url;
            requestBuilder.I = true;
            requestBuilder.a(requestOptions).v(imageView);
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
            a_2<a.b.a.q.e> requestOptions = new a.b.a.q.e();
            requestOptions.n(false);
            requestOptions.d(a.b.a.m.u.k.c);
            requestOptions.j(a.b.a.e.HIGH);
            requestOptions.p(m.c, new a.b.a.m.w.c.i());
            requestOptions.i(error);

            h requestBuilder = b_2.d(context).b();
            requestBuilder.F = Uri.fromFile(file);
            requestBuilder.I = true;
            requestBuilder.a(requestOptions).v(imageView);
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

        if(imageView != null && StringUtil.isNotEmpty(path)) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            a_2<a.b.a.q.e> requestOptions = new a.b.a.q.e();
            // 取视频第1秒（单位微秒）的帧
            requestOptions.l(c0.a_5, 1000000L);
            requestOptions.d(a.b.a.m.u.k.c);
            requestOptions.p(m.c, new a.b.a.m.w.c.i());
            requestOptions.e(placeholder);
            requestOptions.i(placeholder);

            h requestBuilder = b_2.d(context).b();
            requestBuilder.F = path;
            requestBuilder.I = true;
            requestBuilder.a(requestOptions).v(imageView);
        }
    }

    public void loadGifImage(Context context, int url, int error, ImageView imageView) {

        if (context == null)
            return;

        if (url != 0) {
            a_2<a.b.a.q.e> requestOptions = new a.b.a.q.e();
            requestOptions.n(false);
            requestOptions.d(a.b.a.m.u.k.c);
            requestOptions.j(a.b.a.e.HIGH);
            requestOptions.i(error);

            b_2.d(context)
                    .a(c_2.class)
                    .a(i.b)
                    .w(url)
                    .a(requestOptions)
                    .v(imageView);
        }
    }

    public void loadGifImage(Context context, String url, int error, ImageView imageView) {

        if (context == null)
            return;

        if (!TextUtils.isEmpty(url)) {
            a_2<a.b.a.q.e> requestOptions = new a.b.a.q.e();
            requestOptions.n(false);
            requestOptions.d(a.b.a.m.u.k.d);
            requestOptions.j(a.b.a.e.HIGH);
            requestOptions.i(error);

            h requestBuilder = b_2.d(context)
                    .a(c_2.class)
                    .a(i.b);
            requestBuilder.F = url;
            requestBuilder.I = true;
            requestBuilder.a(requestOptions).v(imageView);
        }
    }

    public Bitmap getBitmapFromUrl(Context context, String url) {
        final Bitmap[] mBitmap = new Bitmap[1];

        i requestManager = b_2.d(context);
        h<Bitmap> bitmapRequestBuilder = requestManager
                .a(Bitmap.class).a(i.a_5);
        bitmapRequestBuilder
                .F = url;
        bitmapRequestBuilder.I = true;

        bitmapRequestBuilder.u(new g<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable a.b.a.q.i.b_2<? super Bitmap> transition) {
                mBitmap[0] = bitmap;
            }
        }, null, bitmapRequestBuilder, e.a);

        return  mBitmap[0];
    }

}
