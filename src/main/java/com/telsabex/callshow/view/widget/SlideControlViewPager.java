/*
 * ViewPager whose touch paging can be switched off, either through the canScroll XML attribute at
 * construction or later through setCanScroll. When it is off, both touch hooks return false, so
 * the pager neither intercepts gestures from its children nor handles swipes itself.
 */
package com.telsabex.callshow.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.telsabex.callshow.R;

public class SlideControlViewPager extends ViewPager {

    /**
     * Defaults to true when the canScroll attribute is absent.
     */
    private boolean canScroll;

    public SlideControlViewPager(@NonNull Context context) {
        this(context, null);
    }

    public SlideControlViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlideControlViewPager);
        canScroll = typedArray.getBoolean(R.styleable.SlideControlViewPager_canScroll, true);
        typedArray.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false declines the event, so no drag ever starts.
        if (canScroll) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // False here leaves every gesture to the child views.
        if (canScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    /**
     * Only touch paging is blocked; setCurrentItem is not overridden, so code can still change
     * pages.
     */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
