/*
 * Glide transformation that first centre-crops the bitmap to the target size, then rounds its
 * corners by radius. The cache key, equals and hashCode all come from ID plus radius. Instances
 * with the same radius therefore share cached results, while different radii get separate cache
 * entries.
 */
package com.dallalix.springs.common;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide 圆角变换（先居中裁剪再切圆角）
 */
public class RoundCornerTransform extends BitmapTransformation {
    private static final String ID = "com.dallalix.springs.common.RoundCornerTransform";
    /**
     * Corner radius in pixels, passed straight to Glide's roundedCorners.
     */
    private final int radius;

    public RoundCornerTransform(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, bitmap, radius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Key bytes are ID followed by the radius digits; for example, radius 8 gives ID + "8".
        // CHARSET is Glide's key charset.
        messageDigest.update((ID + radius).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundCornerTransform && ((RoundCornerTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal radii always give equal hashes.
        return ID.hashCode() + radius;
    }
}
