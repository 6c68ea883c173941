/*
 * Test screen that writes fixed command frames, and frames built from typed text, to the shared
 * BleSDK instance, and shows the replies. onClick maps most buttons to one write each; five of
 * them also call writeDataOrder, which sends order6 after a 500 ms delay. Two TextWatchers copy
 * the EditText contents into nameStr and serialStr, which Button4 and Button5 hex-encode into
 * frames. Replies arrive as BleUtil.DATA_OBJECT broadcasts. A receiver registered in onResume and
 * unregistered in onStop handles them and fills textView and valuetv.
 */
package com.norribex.meterboxprobes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bluetooth.ble.jni.BleSDK;
import com.norribex.meterboxprobes.analysis.MeterDataClass;
import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.ble.BleUtil;
import com.norribex.meterboxprobes.ble.DT72AllBLE_Unit;
import com.tjy.Tools.log;

public class TestActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView toolbartitle;
    private TextView toolbar_left_title;

    private TextView valuetv;
    private TextView textView;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    private Button button6;
    private Button button7;

    private Button button11;
    private Button button22;
    private Button button33;

    private EditText name;
    private EditText serialId;
    /**
     * Both start empty, so Button4 and Button5 still build a frame, with no text part, before
     * anything has been typed.
     */
    private String nameStr = "";
    private String serialStr = "";


    private DT72AllBLE_Unit dtAllBLE_Unit;
    private MeterDataClass meterdata;

    private BleSDK blesdk;

    /**
     * Written exactly as stored: order1 to order5 go out from their buttons and are then followed
     * by order6 through writeDataOrder, while order7 and order8 are written alone by Button6 and
     * Button7.
     */
    private byte order1[] = {(byte) 0xd5, (byte) 0x00, (byte) 0x02, (byte) 0xc0, (byte) 0x04, (byte) 0x0d};
    private byte order2[] = {(byte) 0xd5, (byte) 0x00, (byte) 0x02, (byte) 0xc0, (byte) 0x02, (byte) 0x0d};
    private byte order3[] = {(byte) 0xd5, (byte) 0x00, (byte) 0x02, (byte) 0xc0, (byte) 0x01, (byte) 0x0d};
    private byte order4[] = {(byte) 0xd5, (byte) 0x00, (byte) 0x02, (byte) 0xc0, (byte) 0x05, (byte) 0x0d};
    private byte order5[] = {(byte) 0xd5, (byte) 0x00, (byte) 0x02, (byte) 0xc0, (byte) 0x03, (byte) 0x0d};
    private byte order6[] = {(byte) 0xd5, (byte) 0x00, (byte) 0x01, (byte) 0xb1, (byte) 0x0d};
    private byte order7[] = {(byte) 0xa9, (byte) 0x00, (byte) 0x01, (byte) 0xe0, (byte) 0x5a};
    private byte order8[] = {(byte) 0xa9, (byte) 0x00, (byte) 0x01, (byte) 0xe1, (byte) 0x5a};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);

        // Every write in this screen goes through this one instance taken from getInstance.
        blesdk = BleSDK.getInstance();
        initBarAndDrawer();
        initView();
    }

    private void initBarAndDrawer() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbartitle = (TextView) findViewById(R.id.toolbar_title);
        toolbartitle.setText("Test");
        setSupportActionBar(toolbar);
        // Clearing the action bar title leaves only the custom toolbar_title text ("Test")
        // visible.
        getSupportActionBar().setTitle(null);


    }


    private void initView() {
        valuetv = (TextView) findViewById(R.id.valuetv);
        textView = (TextView) findViewById(R.id.textView);
        toolbar_left_title = (TextView) findViewById(R.id.toolbar_left_title);
        button1 = (Button) findViewById(R.id.Button1);
        button2 = (Button) findViewById(R.id.Button2);
        button3 = (Button) findViewById(R.id.Button3);
        button4 = (Button) findViewById(R.id.Button4);
        button5 = (Button) findViewById(R.id.Button5);
        button6 = (Button) findViewById(R.id.Button6);
        button7 = (Button) findViewById(R.id.Button7);

        toolbar_left_title.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);


        button11 = (Button) findViewById(R.id.Button11);
        button22 = (Button) findViewById(R.id.Button22);
        button33 = (Button) findViewById(R.id.Button33);
        button11.setOnClickListener(this);
        button22.setOnClickListener(this);
        button33.setOnClickListener(this);

        name = (EditText) findViewById(R.id.name);
        serialId = (EditText) findViewById(R.id.serial_id);
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is copied after each edit, so nameStr always matches the
                // field when Button4 reads it.
                nameStr = s.toString();
            }
        });

        serialId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same as for the name field: serialStr holds the full current text for Button5.
                serialStr = s.toString();
            }
        });
    }

    /**
     * Appends Integer.toHexString of each char with no padding, so "AB" (65, 66) gives "4142". A
     * char below 0x10 gives one digit, and one above 0xFF gives three or four digits.
     */
    private String StringtoAscii(String value) {
        StringBuffer sbu = new StringBuffer();
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            sbu.append(Integer.toHexString(chars[i]));
        }
        log.e("=====cc====" + sbu);
        return sbu.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_title:
                finish();
                break;
            case R.id.Button1:
                //发数据
                blesdk.write(order1);
                // The command goes out at once, and writeDataOrder queues order6 to follow 500 ms
                // later.
                writeDataOrder();
                break;
            case R.id.Button2:
                blesdk.write(order2);
                writeDataOrder();
                break;
            case R.id.Button3:
                blesdk.write(order3);
                writeDataOrder();
                break;
            case R.id.Button4: {
                // The frame is the fixed prefix, the hex of nameStr and a trailing 0d, turned into
                // bytes by BleUtil.hex_dec; a name of "AB" gives D5000DD10B41420d.
                byte[] nameOrder = BleUtil.hex_dec("D5000DD10B" + StringtoAscii(nameStr) + "0d");
                blesdk.write(nameOrder);
                break;
            }
            case R.id.Button5: {
                // Built the same way as the name frame but with its own prefix, so a serial of
                // "12" (0x31, 0x32) gives D5000cc10a31320d.
                byte[] serialOrder = BleUtil.hex_dec("D5000cc10a" + StringtoAscii(serialStr) + "0d");
                blesdk.write(serialOrder);
                break;
            }
            case R.id.Button6:
                // The frame is logged in hex through dec_hex before it is written.
                log.e("=====order7====" + BleUtil.dec_hex(order7));
                blesdk.write(order7);
                break;
            case R.id.Button7:
                log.e("=====order8====" + BleUtil.dec_hex(order8));
                blesdk.write(order8);
                break;
            case R.id.Button11:
                //发数据
                blesdk.write(order4);
                writeDataOrder();
                break;
            case R.id.Button22:
                blesdk.write(order5);
                writeDataOrder();
                break;
            default:
                break;
        }
    }


    private void writeDataOrder() {
        // A Handler made with no arguments binds to the calling thread's looper, here the main
        // thread that runs onClick, so order6 is written on that thread. Each click posts its own
        // delayed write, so quick repeated clicks queue several order6 writes.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //再发数据取数
                blesdk.write(order6);
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the DATA_OBJECT action is subscribed, so the receiver gets no other broadcasts.
        registerReceiver(mGattUpdateReceiver, new IntentFilter(BleUtil.DATA_OBJECT));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mGattUpdateReceiver);
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BleUtil.DATA_OBJECT.equals(action)) {
                // The "obj" extra is optional; without it getStringExtra returns null and textView
                // is left unchanged.
                String data = intent.getStringExtra("obj");
                // A null view is skipped rather than written to, and each view is set only from
                // a broadcast that carries its extra.
                if (textView != null && data != null) {
                    textView.setText(data);
                }

                if (valuetv != null && intent.hasExtra("bledata")) {
                    // The raw bytes in the "bledata" extra are shown as text through
                    // BleUtil.dec_hex.
                    valuetv.setText(BleUtil.dec_hex(intent.getByteArrayExtra("bledata")));
                }
            }
        }
    };


}
