package com.norribex.meterboxprobes.base;

import android.support.v7.app.AppCompatActivity;

import com.norribex.meterboxprobes.config.MeterBoxPorConfig;

/**
 * Base of the app's plain screens: gives them the shared settings.
 */
public class BaseActivity extends AppCompatActivity {

    protected MeterBoxPorConfig config = MeterBoxPorConfig.getInstance();
}
