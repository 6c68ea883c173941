/*
 * A custom view hosts a scrolling list of named values. Each constructor inflates a layout into
 * this RelativeLayout and binds a RecyclerView to a DataListAdapter with wood display enabled.
 * Callers push paired name and value lists through addValue and clear them with reset. They can
 * also capture the inflated layout as a bitmap for sharing.
 */
package com.norribex.meterboxprobes.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.norribex.meterboxprobes.R;
import com.norribex.meterboxprobes.adapter.DataListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Desc：四路内容控件
 */


public class LeftFourContentView extends RelativeLayout {


    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

    public static final SimpleDateFormat WEEK_FORMAT = new SimpleDateFormat("EEE", Locale.US);

    private View view;
    /**
     * Holds the last captured snapshot, which is recycled at the start of the next capture.
     */
    private Bitmap shareBitmap;


    private RecyclerView datalist_listview;
    private DataListAdapter adapter;


    private Context mContext;

    public LeftFourContentView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public LeftFourContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public LeftFourContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.leftfour_contentview_layout, null);
        this.addView(view, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        loadList();
    }


    /**
     * findViewById on this finds the list only because initView has already added the inflated
     * layout as a child.
     */
    private void loadList() {
        datalist_listview = (RecyclerView) findViewById(R.id.datalist_listview);
        adapter = new DataListAdapter(mContext);
        adapter.setShowWood(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        datalist_listview.setLayoutManager(linearLayoutManager);
        datalist_listview.setAdapter(adapter);
    }


    /**
     * Forwards both lists and the flag to the adapter, and does nothing if the adapter has not
     * been built yet.
     */
    public void addValue(ArrayList<String> nameList, ArrayList<String> valueList, boolean woodMode) {
        if (adapter != null) {

            adapter.updateData(nameList, valueList, woodMode);
        }
    }

    /**
     * Any bitmap returned by an earlier call is recycled here, so callers must finish with it
     * before asking again. The drawing cache is enabled only for the capture. Returns null when
     * there is no inflated view.
     */
    public Bitmap getViewBitmap() {
        if (shareBitmap != null && shareBitmap.isRecycled() == false) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        if (view != null) {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            shareBitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
        }
        return shareBitmap;
    }

    /**
     * Keeps at most the last three characters, so "AB12C" gives "12C". Shorter strings come back
     * whole, and null gives an empty string.
     */
    private String getLastStr(String cutStr) {
        String lastStr = "";
        if (cutStr != null) {
            if (cutStr.length() >= 3) {
                lastStr = cutStr.substring(cutStr.length() - 3, cutStr.length());
            } else {
                lastStr = cutStr;
            }
        }
        return lastStr;
    }

    public void reset() {
        if (adapter != null) {

            adapter.reset();
        }
    }
}
