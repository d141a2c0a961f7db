/*
 * Places views on screen as overlay windows through the system WindowManager, and keeps a list of
 * the views it added so repeats are ignored and all can be taken down together. The single
 * instance is built by the first init call, which fixes the Context used to get the WindowManager;
 * later init calls return it and ignore their argument. Default layout params are built on first
 * use: full width, content height, centered, not focusable, with the overlay window type chosen by
 * API level. Each added view is also switched to full screen with the navigation bar hidden.
 */
package com.telsabex.callshow.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class WindowManagerUtil {

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Static but filled only by the instance; the constructor creates it once.
     */
    private static List<View> mViews;
    private static WindowManagerUtil mInstance;

    private WindowManagerUtil(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mViews = new ArrayList<>();
    }

    public static WindowManagerUtil init(Context context) {
        if (mInstance == null) {
            synchronized (WindowManagerUtil.class) {
                if (mInstance == null) {
                    mInstance = new WindowManagerUtil(context);
                }
            }
        }
        return mInstance;
    }

    public void addView(View view, WindowManager.LayoutParams params) {
        if (mViews.contains(view)) {
            return;
        }
        if (layoutParams == null) {
            initLayoutParams();
        }
        if (params == null) {
            mWindowManager.addView(view, layoutParams);
        } else {
            mWindowManager.addView(view, params);
        }
        // The view is then given the default params anyway, so caller-supplied params only shape
        // the first add; a fixed height passed in ends up as WRAP_CONTENT.
        mWindowManager.updateViewLayout(view, layoutParams);
        mViews.add(view);

        // Below API 19 the view hides the status and navigation bars; from 19 on, IMMERSIVE_STICKY
        // is added.
        if (Build.VERSION.SDK_INT < 19) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar
        }
    }

    public void addView(View view) {
        addView(view, null);
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable keeps key input in the app below; not touch modal passes touches outside
        // the window to the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.gravity = Gravity.CENTER | Gravity.CENTER_HORIZONTAL;
        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_SYSTEM_ERROR.
        if (Build.VERSION.SDK_INT >= 26) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
    }

    public void removeView(View view) {
        if (mViews.contains(view)) {
            mViews.remove(view);
            // Removes the window at once rather than on a later layout pass; views not added here
            // are ignored.
            mWindowManager.removeViewImmediate(view);
        }
    }

    public void removeAll() {
        if (mViews.isEmpty()) return;
        // iterate over a copy, removeView modifies mViews
        for (View view : new ArrayList<>(mViews)) {
            removeView(view);
        }
    }
}
