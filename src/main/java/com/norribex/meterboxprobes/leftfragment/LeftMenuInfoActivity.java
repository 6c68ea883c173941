/*
 * Shows one entry from four parallel string-array resources in four text views and closes when the
 * close view is tapped. The entry index comes from the "leftmenumode" intent extra. onCreate reads
 * that index before calling initView, because initView uses it to pick the entry from each array.
 */
package com.norribex.meterboxprobes.leftfragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.norribex.meterboxprobes.R;

/**
 * left menu info 显示界面
 */

public class LeftMenuInfoActivity extends Activity {

    private String[] leftArray;
    private String[] leftArray2;
    private String[] leftArray3;
    private String[] leftArray4;
    private TextView menu_info1,menu_info2,menu_info4,menu_info6,close;
    /**
     * Index into all four arrays. It stays 0 until onCreate overwrites it with the intent extra.
     */
    private int menutype = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leftmenuinfo_layout);
        // Without the extra this becomes -1, so initView leaves the text views with their layout
        // text.
        menutype = getIntent().getIntExtra("leftmenumode",-1);
        initView();
    }

    private void initView() {
        leftArray =  getResources().getStringArray(R.array.leftArray);
        leftArray2 =  getResources().getStringArray(R.array.leftArray2);
        leftArray3 =  getResources().getStringArray(R.array.leftArray3);
        leftArray4 =  getResources().getStringArray(R.array.leftArray4);
        menu_info1 = (TextView) findViewById(R.id.menu_info1);
        menu_info2 = (TextView) findViewById(R.id.menu_info2);
        menu_info4 = (TextView) findViewById(R.id.menu_info4);
        menu_info6 = (TextView) findViewById(R.id.menu_info6);
        // Bolds only the first line by drawing the font with simulated bold, not a bold typeface.
        menu_info1.getPaint().setFakeBoldText(true);

        // Only the lower bound is checked, so the same index must be within the length of every
        // array. With index 2, each view shows the third item of its array.
        if(menutype >= 0){
            menu_info1.setText(leftArray[menutype]);
            menu_info2.setText(leftArray2[menutype]);
            menu_info4.setText(leftArray3[menutype]);
            menu_info6.setText(leftArray4[menutype]);
        }

        close = (TextView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }


}
