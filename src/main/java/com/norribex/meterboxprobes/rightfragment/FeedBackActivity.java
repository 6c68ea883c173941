/*
 * Feedback screen: the OK button shows a long toast with the feedback_hint_info message, and the
 * toolbar's left view goes back. Neither handler reads the text typed into the EditText.
 */
package com.norribex.meterboxprobes.rightfragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norribex.meterboxprobes.R;
import com.norribex.meterboxprobes.base.BaseActivity;

public class FeedBackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        EditText edittext = (EditText) findViewById(R.id.feedback_hint);
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.feedback_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the activity as context, because inside the anonymous listener "this"
                // refers to the listener.
                Toast.makeText(FeedBackActivity.this, R.string.feedback_hint_info, Toast.LENGTH_LONG).show();
            }
        });
        findViewById(R.id.toolbar_left_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen the same way the system back key does.
                onBackPressed();
            }
        });
    }
}
