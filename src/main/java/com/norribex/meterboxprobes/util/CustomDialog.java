/*
 * A full-screen dialog, with the dataView_image_dialog theme by default, that cancels itself on
 * the menu key or on a touch-down outside the view given to setContentView(View).
 */
package com.norribex.meterboxprobes.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norribex.meterboxprobes.R;

/**
 * 自定义Dialog
 *
 */

public class CustomDialog extends Dialog {

    /**
     * Set only by setContentView(View); isOutOfBounds reads its edges.
     */
    private View contentView;
    /**
     * Both flags start true and nothing in the class changes them.
     */
    private boolean mCanceledOnTouchOutside = true;
    private boolean mIsMenu = true;
    protected CustomDialog(Context context, int theme) {
        super(context, theme);
    }
    protected CustomDialog(Context context, boolean cacelable, DialogInterface.OnCancelListener listener) {
        super(context, cacelable, listener);
    }
    public CustomDialog(Context context) {
        this(context, R.style.dataView_image_dialog);
    }
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }
    @Override
    public void setContentView(View view) {
        contentView = view;
        super.setContentView(view);
    }
 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is stretched after the base onCreate, so the window fills the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
       // The menu key cancels, yet the event still reaches the base handler, whose result is
       // returned.
       if (keyCode == KeyEvent.KEYCODE_MENU && mIsMenu) {//按下菜单键
		  Log.e("Dialog后退", "xxxxxxxxxxxxxxxxxxxx");
		  cancel();
	      }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a down event outside contentView cancels and is consumed; any other touch returns
        // false.
        if (mCanceledOnTouchOutside && event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(event)) {
        //按下外面的点
          Log.e("Dialog点击", "yyyyyyyyyyyyyyyyyyyyyyy");
            cancel();
            return true;
        }
        return false;
    }
    private boolean isOutOfBounds(MotionEvent event) {
        // Coordinates are truncated to int, and a point exactly on an edge counts as inside.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        if (x < contentView.getLeft() || y < contentView.getTop() ||
                x > contentView.getRight() || y > contentView.getBottom()) {
            return true;
        }
        return false;
    }

}
