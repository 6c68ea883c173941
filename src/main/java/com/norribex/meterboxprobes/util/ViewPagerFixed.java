package com.norribex.meterboxprobes.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;

/**
 * The pager of the big-image viewer. Zooming a PhotoView with two fingers can hand ViewPager a
 * pointer index it no longer tracks, and ViewPager then throws IllegalArgumentException; here such
 * a touch is dropped instead.
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e("ViewPagerFixed", e.toString());
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e("ViewPagerFixed", e.toString());
            return false;
        }
    }
}
