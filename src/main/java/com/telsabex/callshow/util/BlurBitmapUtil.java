/*
 * A lazily created singleton that blurs a bitmap with RenderScript's intrinsic Gaussian blur after
 * scaling it to w by h. All RenderScript objects are created and destroyed within each call.
 */
package com.telsabex.callshow.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.RequiresApi;

public class BlurBitmapUtil {

    private static BlurBitmapUtil sInstance;

    private BlurBitmapUtil() {

    }

    public static BlurBitmapUtil instance() {
        // Double-checked locking: the synchronized block is entered only while the instance is
        // still null, and the second check stops two threads from both creating it.
        if (null == sInstance) {
            synchronized (BlurBitmapUtil.class) {
                if (null == sInstance) {
                    sInstance = new BlurBitmapUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 借助 RenderScript 的 ScriptIntrinsicBlur 实现高斯模糊，先把图片缩放到 w x h 再处理。
     * <p>
     * blurScript.setRadius(radius);
     * 设置高斯模糊的 radius 。这里的 radius 范围只支持在 （0，25] 这个范围。
     * <p>
     * blurScript.setInput(in);
     * 设置要处理的 Allocation，输入背景。
     * <p>
     * blurScript.forEach(out);
     * 设置输出的Allocation，高斯处理后的效果。
     * <p>
     * ScriptIntrinsicBlur 在 Android 4.2 才引入，所以添加版本判断。
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Bitmap blurBitmap(Context context, Bitmap bitmap, float radius, int w, int h) {
        // w and h set the output size and the work done. For example, a 1080x1920 source with
        // w=270 and h=480 is blurred at a quarter of each side.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
        // outBitmap takes the scaled input's size and config, so the output Allocation matches the
        // input one element for element.
        Bitmap outBitmap = Bitmap.createBitmap(inputBitmap);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation allIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);
        if (Build.VERSION.SDK_INT >= 17) {//4.2以上版本
            blurScript.setRadius(radius);
        }
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);
        // forEach writes only into allOut. copyTo moves the result into outBitmap before the
        // native resources are destroyed.
        allOut.copyTo(outBitmap);
        allIn.destroy();
        allOut.destroy();
        blurScript.destroy();
        rs.destroy();
        return outBitmap;
    }
}
