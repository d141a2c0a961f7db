/*
 * Converts dp to px using the screen density; for example, 10dp at density 2.75 gives 28 px.
 */
package com.telsabex.callshow.util;

import android.content.Context;

public class DisplayUtil {

    /**
     * dp 转 px，四舍五入
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
