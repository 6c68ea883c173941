/*
 * Shows one device's details on a screen with a custom toolbar. onCreate copies six Intent extras
 * into fields, then initView binds the layout's views and writes each field into its TextView
 * once. The values are not refreshed afterwards, so showing other data needs a new launch with new
 * extras. The toolbar's left title works as a back button through onClick.
 */
package com.norribex.meterboxprobes.rightfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.norribex.meterboxprobes.R;
import com.norribex.meterboxprobes.analysis.Class_DT72Device;
import com.norribex.meterboxprobes.base.BaseActivity;

/**
 * 设备信息
 */
public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener{


    private Toolbar toolbar;
    private TextView toolbartitle;
    private TextView toolbarLeftTitle;
    private Class_DT72Device dt72Device;



    /**
     * Filled from the Intent extras in onCreate before initView reads them.
     */
    private String deviceInfoName="";
    private String deviceInfoSerialName="";
    private int deviceInfoBattery=0;
    private String deviceInfoFirmware="";
    private long deviceInfoCycle=0;
    private String deviceInfoNote="";


    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;
    private TextView textView6;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.deviceinfo_layout);

        if(getIntent()!=null){
            deviceInfoName=getIntent().getStringExtra("deviceInfoName");
            deviceInfoSerialName=getIntent().getStringExtra("deviceInfoSerialName");
            // A missing battery or cycle extra falls back to 0, which displays as "0%" and
            // "0(ms)".
            deviceInfoBattery=getIntent().getIntExtra("deviceInfoBattery",0);
            deviceInfoFirmware=getIntent().getStringExtra("deviceInfoFirmware");
            deviceInfoCycle=getIntent().getLongExtra("deviceInfoCycle",0);
            deviceInfoNote=getIntent().getStringExtra("deviceInfoNote");
        }

        // Must run after the extras are read, because the fields are copied into the views only
        // this once.
        initView();
    }

    private void initView() {
        //toolbar
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbartitle=(TextView)findViewById(R.id.toolbar_title);

        toolbarLeftTitle=(TextView)findViewById(R.id.toolbar_left_title);
        toolbarLeftTitle.setOnClickListener(this);

        // Installs the Toolbar as the action bar and clears the action bar's own title text.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        textView1=(TextView)findViewById(R.id.device_info_name);
        textView2=(TextView)findViewById(R.id.device_info_serial);
        textView3=(TextView)findViewById(R.id.device_info_battery);
        textView4=(TextView)findViewById(R.id.device_info_firmware);
        textView5=(TextView)findViewById(R.id.device_info_cycle);
        textView6=(TextView)findViewById(R.id.device_info_num);


        textView1.setText(deviceInfoName);
        textView2.setText(deviceInfoSerialName);
        // Battery is shown as a percentage, so 85 becomes "85%". The cycle value gets an "(ms)"
        // suffix, so 1000 becomes "1000(ms)".
        textView3.setText(deviceInfoBattery+"%");
        textView4.setText(deviceInfoFirmware);
        textView5.setText(deviceInfoCycle+"(ms)");
        textView6.setText(deviceInfoNote);




    }

    @Override
    public void onClick(View v) {
        // Only the left toolbar title registers this listener, so its one case returns to the
        // previous screen.
        switch (v.getId()){
            case R.id.toolbar_left_title:
                onBackPressed();
                break;
        }
    }
}
