/*
 * A Glide bitmap transformation that blurs each loaded image by handing it to BlurBitmapUtil,
 * together with the target size and a fixed 25.0 value.
 */
package com.telsabex.callshow.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class GlideBlurTransformation extends BitmapTransformation {

    private Context context;

    public GlideBlurTransformation(Context context) {
        this.context = context;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The pool argument is not used; the blurred bitmap comes entirely from BlurBitmapUtil.
        return BlurBitmapUtil.instance().blurBitmap(context, toTransform, 25.0F, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The disk cache key is a constant string, so every instance maps to the same cached
        // results. Changing the blur settings without changing this string would reuse old cache
        // entries.
        messageDigest.update("com.telsabex.callshow.util.GlideBlurTransformation".getBytes(CHARSET));
    }

}
