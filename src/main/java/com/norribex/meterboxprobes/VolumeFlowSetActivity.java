/*
 * Lets the user enter an outlet's size as a rectangle (length and width) or a circle (one length),
 * pick a length unit and a free-area value, and saves them with a derived coefficient to config.
 * readConfig fills the widgets from config at startup. After that, the text watchers, the shape
 * toggle and the unit sheet keep lengthStr, widthStr, areaStr, corner and coefficient current, and
 * each reruns the same size check. The check converts sizes to metres and hides OK when a field is
 * empty or the area exceeds 1 square metre, and turns size fields red in the latter case. OK
 * writes the raw values, the three segment indices, the unit index and area times free area over
 * 100 to config, then closes.
 */
package com.norribex.meterboxprobes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.view.ActionSheetDialog;
import com.norribex.meterboxprobes.view.SegmentedGroup;
import com.tjy.Tools.log;

/**
 * Receives clicks from the toolbar back icon, the unit picker, the info icon, cancel and OK, and
 * checked changes from all three segmented groups.
 */
public class VolumeFlowSetActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private Toolbar toolbar;
    private TextView toolbartitle;
    private ImageView toolbarLeftView;


    /**
     * Three two-option toggles; the second picks rectangle (index 0) or circle (index 1), while
     * the other two only record an index for config.
     */
    private SegmentedGroup segmentedGroup, segmentedGroup2, segmentedGroup3; //分段按钮
    private ImageView unit_iv, free_area_info;
    private EditText unit_et, unit_et2, free_area_et;
    private TextView unit_tv, unit_tv2, flow_cancel, flow_ok;
    /**
     * Checked indices of segmentedGroup, segmentedGroup2 and segmentedGroup3, written by
     * saveConfig as flow modes one, two and three.
     */
    private int segIndex, segIndex1, segIndex2;

    /**
     * Latest text of the length, width and free-area fields, kept by the watchers and seeded by
     * readConfig; an empty value counts as incomplete input.
     */
    private String lengthStr;
    private String widthStr;

    private String areaStr;
    private ActionSheetDialog actionSheetDialog;

    /**
     * True for rectangle, false for circle; onCheckedChanged sets it together with segIndex1, and
     * the check reads it while saveConfig branches on segIndex1 instead.
     */
    private boolean corner = true;

    /**
     * Metres per entered unit: 0.001 for mm, 0.01 for cm, 1 for m, 0.0254 for in, 0.3048 for ft.
     */
    private float coefficient = 0.01f;//默认CM
    /**
     * Selected unit as 0 mm, 1 cm, 2 m, 3 in, 4 ft; saved to config and mapped back to coefficient
     * in readConfig.
     */
    private int unitInex;

    /**
     * Row holding the width field, hidden in circle mode.
     */
    private LinearLayout unit_ll2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.volumeflow_layout);
        initBarAndDrawer();
        // Views must be found before listeners attach, and listeners must attach before readConfig
        // so its setText calls run the watchers and its check calls reach onCheckedChanged.
        initView();
        initListener();
        readConfig();
    }

    private void initView() {
        segmentedGroup = (SegmentedGroup) findViewById(R.id.volumeflow_radiogroup);
        segmentedGroup2 = (SegmentedGroup) findViewById(R.id.volumeflow_radiogroup2);
        segmentedGroup3 = (SegmentedGroup) findViewById(R.id.volumeflow_radiogroup3);
        unit_ll2 = (LinearLayout) findViewById(R.id.unit_ll2);
        unit_et = (EditText) findViewById(R.id.unit_et);
        unit_et2 = (EditText) findViewById(R.id.unit_et2);
        unit_iv = (ImageView) findViewById(R.id.unit_iv);
        unit_tv = (TextView) findViewById(R.id.unit_tv);
        unit_tv2 = (TextView) findViewById(R.id.unit_tv2);
        free_area_et = (EditText) findViewById(R.id.free_area_et);
        free_area_info = (ImageView) findViewById(R.id.free_area_info);
        flow_cancel = (TextView) findViewById(R.id.flow_cancel);
        flow_ok = (TextView) findViewById(R.id.flow_ok);
    }

    private void initListener() {
        unit_iv.setOnClickListener(this);
        free_area_info.setOnClickListener(this);
        flow_cancel.setOnClickListener(this);
        flow_ok.setOnClickListener(this);
        segmentedGroup.setOnCheckedChangeListener(this);
        segmentedGroup2.setOnCheckedChangeListener(this);
        segmentedGroup3.setOnCheckedChangeListener(this);
        unit_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only unit_et is recoloured here, so the width field keeps its last colour; when
                // any field is empty, OK is hidden but no colour is reset.
                lengthStr = s.toString().toString();//边长/直径
                if (TextUtils.isEmpty(lengthStr) || TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(areaStr)) {
                    if (flow_ok.getVisibility() != View.INVISIBLE)
                        flow_ok.setVisibility(View.INVISIBLE);
                } else {
                    // True means the computed area is above 1 m², so OK is hidden and this field
                    // turns red.
                    if (isFlowValueTrue(corner, lengthStr, widthStr)) {
                        if (flow_ok.getVisibility() != View.INVISIBLE)
                            flow_ok.setVisibility(View.INVISIBLE);
                        unit_et.setTextColor(getResources().getColor(R.color.actionsheet_red));
                    } else {
                        if (flow_ok.getVisibility() != View.VISIBLE)
                            flow_ok.setVisibility(View.VISIBLE);
                        unit_et.setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }
        });
        unit_et2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                widthStr = s.toString().toString();//宽度
                // Same rule as the length watcher, but only unit_et2 is recoloured.
                if (lengthStr.length() == 0 || widthStr.length() == 0 || TextUtils.isEmpty(areaStr)) {
                    if (flow_ok.getVisibility() != View.INVISIBLE)
                        flow_ok.setVisibility(View.INVISIBLE);
                } else {
                    if (isFlowValueTrue(corner, lengthStr, widthStr)) {
                        if (flow_ok.getVisibility() != View.INVISIBLE)
                            flow_ok.setVisibility(View.INVISIBLE);
                        unit_et2.setTextColor(getResources().getColor(R.color.actionsheet_red));
                    } else {
                        if (flow_ok.getVisibility() != View.VISIBLE)
                            flow_ok.setVisibility(View.VISIBLE);
                        unit_et2.setTextColor(getResources().getColor(R.color.black));
                    }
                }
            }
        });
        free_area_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                areaStr = s.toString().toString();//面积
                // The area field has no colour of its own, so the shared check decides OK and
                // recolours both size fields.
                checkAreaValue();
            }
        });
    }

    /**
     * Re-runs the same check as the watchers after a unit, shape or area change, and colours both
     * fields together. Length, width and area must be non-empty, even in circle mode where width
     * is not used.
     */
    private void checkAreaValue() {
        if (TextUtils.isEmpty(lengthStr) || TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(areaStr)) {
            if (flow_ok.getVisibility() != View.INVISIBLE)
                flow_ok.setVisibility(View.INVISIBLE);
            return;
        }
        // Both size fields turn red together here, since either one may push the area over the
        // limit.
        if (isFlowValueTrue(corner, lengthStr, widthStr)) {
            if (flow_ok.getVisibility() != View.INVISIBLE)
                flow_ok.setVisibility(View.INVISIBLE);
            unit_et.setTextColor(getResources().getColor(R.color.actionsheet_red));
            unit_et2.setTextColor(getResources().getColor(R.color.actionsheet_red));
        } else {
            if (flow_ok.getVisibility() != View.VISIBLE)
                flow_ok.setVisibility(View.VISIBLE);
            unit_et.setTextColor(getResources().getColor(R.color.black));
            unit_et2.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /*判断长度，宽度 ，单位  的乘积是否大于1，如果大于1需要给予用户提示。 矩形：（长*宽*系数）    圆形：（3.14*r*r*系数）*/
    private boolean isFlowValueTrue(boolean iscorner, String len, String width) {
        float value;
        // Worked rectangle: 120 cm by 100 cm with coefficient 0.01 gives 1.2 × 1.0 = 1.2, above 1.
        // Worked circle: len is the radius, so 60 cm gives 3.14 × 0.6 × 0.6 ≈ 1.13, also above 1.
        if (iscorner) {
            //计算公式为A=长×宽×系数
            value = Float.valueOf(len) * coefficient * Float.valueOf(width) * coefficient;
        } else {
            value = (float) (3.14 * Float.valueOf(len) * coefficient * Float.valueOf(len) * coefficient);
        }
        log.e("=========" + value);
        // Exactly 1 m² still passes; only values strictly greater return true.
        if (value > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finds the custom toolbar, wires its left icon to close the screen and sets the title text,
     * then clears the action bar's own title so only the custom TextView shows one.
     */
    private void initBarAndDrawer() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbartitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarLeftView = (ImageView) findViewById(R.id.toolbar_left_view);
        toolbarLeftView.setOnClickListener(this);

        toolbartitle.setText(R.string.flow_outlet);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
    }

    @Override
    public void onClick(View v) {
        // All clicks share this switch; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.toolbar_left_view:
                finish();
                break;
            case R.id.unit_iv:
                // A new sheet is built on each tap; its first item is a title whose handler does
                // nothing.
                actionSheetDialog = new ActionSheetDialog(this).builder()
                        .setCancelText(R.string.close)
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem(getString(R.string.sheet_dialog_select_unit), R.color.black,
                                new ActionSheetDialog.OnSheetItemClickListener() {// 标题
                                    @Override
                                    public void onClick(int which) {
                                    }
                                })
                        .addSheetItem(getString(R.string.sheet_dialog_mm), R.color.actionsheet_blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // Each unit item sets both labels, the coefficient and
                                        // unitInex together, then rechecks, because a unit change
                                        // alone can flip OK: 120 by 100 is above the limit in cm
                                        // but only 0.12 × 0.1 = 0.012 in mm.
                                        unit_tv.setText(R.string.sheet_dialog_mm);
                                        unit_tv2.setText(R.string.sheet_dialog_mm);
                                        coefficient = 0.001f;
                                        unitInex = 0;
                                        checkAreaValue();
                                    }
                                })
                        .addSheetItem(getString(R.string.sheet_dialog_cm), R.color.actionsheet_blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        unit_tv.setText(R.string.sheet_dialog_cm);
                                        unit_tv2.setText(R.string.sheet_dialog_cm);
                                        coefficient = 0.01f;
                                        unitInex = 1;
                                        checkAreaValue();
                                    }
                                })
                        .addSheetItem(getString(R.string.sheet_dialog_m), R.color.actionsheet_blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        unit_tv.setText(R.string.sheet_dialog_m);
                                        unit_tv2.setText(R.string.sheet_dialog_m);
                                        coefficient = 1f;
                                        unitInex = 2;
                                        checkAreaValue();
                                    }
                                })
                        .addSheetItem(getString(R.string.sheet_dialog_in), R.color.actionsheet_blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        unit_tv.setText(R.string.sheet_dialog_in);
                                        unit_tv2.setText(R.string.sheet_dialog_in);
                                        coefficient = 0.0254f;
                                        unitInex = 3;
                                        checkAreaValue();
                                    }
                                })
                        .addSheetItem(getString(R.string.sheet_dialog_ft), R.color.actionsheet_blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        unit_tv.setText(R.string.sheet_dialog_ft);
                                        unit_tv2.setText(R.string.sheet_dialog_ft);
                                        coefficient = 0.3048f;
                                        unitInex = 4;
                                        checkAreaValue();
                                    }
                                });
                actionSheetDialog.show();
                break;

            case R.id.free_area_info:
                showFreeArea();
                break;

            case R.id.flow_cancel:
                finish();
                break;

            case R.id.flow_ok:
                // This code makes OK visible only after a passing check, which requires all three
                // strings to be non-empty.
                saveConfig();
                finish();
                break;
        }
    }

    private void showFreeArea() {
        // Opens FreeAreaInfoActivity on top; this screen stays underneath it.
        Intent in = new Intent();
        in.setClass(this, FreeAreaInfoActivity.class);
        startActivity(in);
    }

    private void saveConfig() {
        /*保存自由风口配置信息*/
        config.setFlow_length(Integer.valueOf(lengthStr));
        config.setFlow_width(Integer.valueOf(widthStr));
        config.setFlow_area(Integer.valueOf(areaStr));
        config.setFlow_mode_one(segIndex);
        config.setFlow_mode_two(segIndex1);
        config.setFlow_mode_three(segIndex2);
        config.setFlow_unit_index(unitInex);
        float temp = 0;
        // Branches on segIndex1 (0 for rectangle) rather than corner; onCheckedChanged sets both
        // at the same time.
        if (segIndex1 == 0) {
            //计算公式为A=长×宽×系数
            temp = Float.valueOf(lengthStr) * coefficient * Float.valueOf(widthStr) * coefficient * Integer.valueOf(areaStr);
        } else {
            temp = (float) (3.14 * Float.valueOf(lengthStr) * coefficient * Float.valueOf(lengthStr) * coefficient) * Integer.valueOf(areaStr);
        }
        // The area in m² times the free-area value is divided by 100; for example, 50 cm by 40 cm
        // in cm mode gives 0.5 × 0.4 = 0.2, times a free area of 80 is 16, stored as 0.16.
        float coeffic = temp / 100;
        config.setCoefficient(coeffic);
    }

    private void readConfig() {
        segIndex = config.getFlow_mode_one();
        segIndex1 = config.getFlow_mode_two();
        segIndex2 = config.getFlow_mode_three();
        unitInex = config.getFlow_unit_index();
        // String.valueOf of the stored ints is never empty, so the watchers fired below always see
        // three non-empty strings.
        lengthStr = String.valueOf(config.getFlow_length());
        widthStr = String.valueOf(config.getFlow_width());
        areaStr = String.valueOf(config.getFlow_area());
        // RadioGroup.check reports a changed selection through onCheckedChanged, which is how
        // corner and the width row follow a stored circle mode; indices other than 0 or 1 leave
        // the layout's selection as it is.
        switch (segIndex) {
            case 0:
                segmentedGroup.check(R.id.top_radio_one);
                break;
            case 1:
                segmentedGroup.check(R.id.top_radio_two);
                break;
        }
        switch (segIndex1) {
            case 0:
                segmentedGroup2.check(R.id.top_radio_one1);
                break;
            case 1:
                segmentedGroup2.check(R.id.top_radio_two1);
                break;
        }
        switch (segIndex2) {
            case 0:
                segmentedGroup3.check(R.id.top_radio_one2);
                break;
            case 1:
                segmentedGroup3.check(R.id.top_radio_two2);
                break;
        }

        // These setText calls fire the watchers before the unit switch below. The watchers
        // therefore check against the coefficient as it stands at this moment, and the check runs
        // again once the stored unit is restored.
        unit_et.setText(config.getFlow_length() + "");
        unit_et2.setText(config.getFlow_width() + "");
        free_area_et.setText(config.getFlow_area() + "");
        // Places the cursor at the end of each restored value.
        unit_et.setSelection(unit_et.getText().length());
        unit_et2.setSelection(unit_et2.getText().length());
        free_area_et.setSelection(free_area_et.getText().length());
        // An index outside 0 to 4 keeps the current unit labels and the default cm coefficient.
        switch (unitInex) {
            case 0:
                unit_tv.setText(R.string.sheet_dialog_mm);
                unit_tv2.setText(R.string.sheet_dialog_mm);
                coefficient = 0.001f;
                break;
            case 1:
                unit_tv.setText(R.string.sheet_dialog_cm);
                unit_tv2.setText(R.string.sheet_dialog_cm);
                coefficient = 0.01f;
                break;
            case 2:
                unit_tv.setText(R.string.sheet_dialog_m);
                unit_tv2.setText(R.string.sheet_dialog_m);
                coefficient = 1f;
                break;
            case 3:
                unit_tv.setText(R.string.sheet_dialog_in);
                unit_tv2.setText(R.string.sheet_dialog_in);
                coefficient = 0.0254f;
                break;
            case 4:
                unit_tv.setText(R.string.sheet_dialog_ft);
                unit_tv2.setText(R.string.sheet_dialog_ft);
                coefficient = 0.3048f;
                break;
        }
        checkAreaValue();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // One listener serves all three groups; each group's radio ids differ, so a single switch
        // tells them apart.
        switch (checkedId) {
            case R.id.top_radio_one:
                segIndex = 0;
                break;
            case R.id.top_radio_two:
                segIndex = 1;
                break;
            case R.id.top_radio_one1:
                // Rectangle mode shows the width row again and rechecks using length times width.
                if (unit_ll2.getVisibility() != View.VISIBLE)
                    unit_ll2.setVisibility(View.VISIBLE);
                corner = true;
                segIndex1 = 0;
                checkAreaValue();
                break;
            case R.id.top_radio_two1:
                // INVISIBLE rather than GONE keeps the layout space of the width row.
                if (unit_ll2.getVisibility() != View.INVISIBLE)
                    unit_ll2.setVisibility(View.INVISIBLE);
                // Rechecks because the shape changes the formula: 60 by 10 cm is 0.6 × 0.1 = 0.06
                // as a rectangle, but about 3.14 × 0.6 × 0.6 ≈ 1.13 as a circle.
                corner = false;
                segIndex1 = 1;
                checkAreaValue();
                break;

            case R.id.top_radio_one2:
                // The first and third groups only record an index for saveConfig and do not affect
                // the check.
                segIndex2 = 0;
                break;
            case R.id.top_radio_two2:
                segIndex2 = 1;
                break;
        }
    }

}
