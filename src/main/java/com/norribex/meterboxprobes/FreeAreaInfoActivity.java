/*
 * Shows a fixed explanation screen whose only action is leaving. Tapping the toolbar's left title
 * finishes the activity and returns to the screen that started it.
 */
package com.norribex.meterboxprobes;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.norribex.meterboxprobes.base.BaseActivity;

/**
 * Explains the free-area percentage asked for on the outlet settings screen.
 */
public class FreeAreaInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freearea_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // A null title stops the action bar from showing the activity label over the toolbar's own
        // views.
        getSupportActionBar().setTitle(null);
        findViewById(R.id.toolbar_left_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
