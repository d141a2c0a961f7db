/*
 * Makes a view visible and slides it 20dp to the right with deceleration. The slide repeats
 * animationCount extra times and holds its end position.
 */
package com.telsabex.callshow.util;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    public static void bindFingerAnimation(Context context, View view, long duration, int animationCount) {
        // Converts dp to px with rounding. At density 3.0, 20 * 3 + 0.5 = 60.5, which truncates to
        // 60 pixels.
        int offset = (int) (20.0f * context.getResources().getDisplayMetrics().density + 0.5f);

        TranslateAnimation animation = new TranslateAnimation(0f, offset, 0f, 0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(duration);
        animation.setFillAfter(true);
        animation.setRepeatCount(animationCount);
        animation.setFillEnabled(true);

        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }
}
