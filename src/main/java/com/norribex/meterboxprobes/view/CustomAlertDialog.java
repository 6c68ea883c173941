/*
 * Builds a title-less dialog in code: a centred message, a single-line edit field and a row of two
 * buttons. Only the message is visible until a setter shows the others. builder() must run first,
 * because it creates every view the other methods touch and the Dialog that show() opens. Each
 * setter returns the same object for chaining. A button click dismisses the dialog before calling
 * its listener, and getResult can still read the field afterwards.
 */
package com.norribex.meterboxprobes.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A centred alert: a message, an optional edit field and up to two buttons, each of which
 * dismisses the alert and then calls its listener.
 */
public class CustomAlertDialog {
    private final Context context;
    private Dialog dialog;
    private LinearLayout root;
    private TextView msgView, negativeView, positiveView;
    private EditText editText;

    public CustomAlertDialog(Context context) {
        this.context = context;
    }

    public CustomAlertDialog builder() {
        // 16 dp in pixels, used for the outer padding and as each button's top padding.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        msgView = new TextView(context);
        msgView.setTextSize(17);
        msgView.setGravity(Gravity.CENTER);
        root.addView(msgView);
        editText = new EditText(context);
        editText.setSingleLine();
        // Hidden until setEditText, so a plain message alert shows no field.
        editText.setVisibility(View.GONE);
        root.addView(editText);
        LinearLayout buttons = new LinearLayout(context);
        negativeView = newButton(buttons, pad);
        positiveView = newButton(buttons, pad);
        root.addView(buttons);
        dialog = new Dialog(context);
        // Android accepts a window feature only before setContentView, so the title is dropped
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        return this;
    }

    private TextView newButton(LinearLayout parent, int pad) {
        TextView button = new TextView(context);
        button.setTextSize(17);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, pad, 0, 0);
        button.setVisibility(View.GONE);
        // Zero width with weight 1 splits the row evenly between visible buttons; a GONE button
        // takes no space, so a lone button fills the row.
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public CustomAlertDialog setMsg(int resId) {
        msgView.setText(resId);
        return this;
    }

    public CustomAlertDialog setEditText(String text) {
        editText.setText(text);
        editText.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomAlertDialog setBackground(Drawable background) {
        root.setBackground(background);
        return this;
    }

    public CustomAlertDialog setButtonColor(int color) {
        negativeView.setTextColor(color);
        positiveView.setTextColor(color);
        return this;
    }

    /**
     * The watcher follows every change of the edit field's text.
     */
    public CustomAlertDialog getEditResult(TextWatcher watcher) {
        // Each call adds another watcher, and earlier ones stay attached.
        editText.addTextChangedListener(watcher);
        return this;
    }

    public CustomAlertDialog setNegativeButton(int textId, View.OnClickListener listener) {
        return setButton(negativeView, textId, listener);
    }

    public CustomAlertDialog setPositiveButton(int textId, View.OnClickListener listener) {
        return setButton(positiveView, textId, listener);
    }

    private CustomAlertDialog setButton(TextView button, int textId, final View.OnClickListener listener) {
        button.setText(textId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener runs with the dialog already closed; a null
                // listener leaves the click as a plain dismiss.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * The edit field's current text.
     */
    public String getResult() {
        return editText.getText().toString();
    }
}
