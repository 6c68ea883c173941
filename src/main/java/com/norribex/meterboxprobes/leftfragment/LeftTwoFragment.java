/*
 * Collects readings pushed in through addValue, shows them in the content view, and records rows
 * in one of two modes picked by the flow_mode_one setting: one row per play tap in real-time mode,
 * or one row of four averages per play session otherwise. Each recorded row adds an entry to
 * meterValueList (floats), currentValues (display text) and flow_mode_threes (the flow_mode_three
 * setting when recorded), and raises the badge count. The share sheet either hands these lists to
 * the PDF activity or writes a CSV off the main thread through LocalCsvTask, whose result reaches
 * shareCsv through the handler's message 2. Edit and play show cover images until the first
 * addValue call, and reset or resetRecordValue clear parts of the recorded state.
 */
package com.norribex.meterboxprobes.leftfragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bluetooth.blueble.BleDevice;
import com.norribex.meterboxprobes.ImportPdfActivity;
import com.norribex.meterboxprobes.R;
import com.norribex.meterboxprobes.VolumeFlowSetActivity;
import com.norribex.meterboxprobes.analysis.Class_DT72Device;
import com.norribex.meterboxprobes.base.BaseSupportFragment;
import com.norribex.meterboxprobes.config.MeterBoxPorConfig;
import com.norribex.meterboxprobes.devicetype.DeviceType;
import com.norribex.meterboxprobes.devicetype.DeviceTypeUtil;
import com.norribex.meterboxprobes.util.CSVutils;
import com.norribex.meterboxprobes.view.ActionSheetDialog;
import com.norribex.meterboxprobes.view.LeftTwoContentView;
import com.norribex.meterboxprobes.view.RippleLayout;
import com.tjy.Tools.log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * 综合数据模式（Lefttwo）（从左到右）
 */

public class LeftTwoFragment extends BaseSupportFragment implements View.OnClickListener {

    private RelativeLayout bottom_menu_setting_rl, bottom_menu_edit_rl, bottom_menu_share_rl;
    private RippleLayout bottom_menu_play_rl;
    private ImageView bottom_menu_first_imv, bottom_menu_second_imv, bottom_menu_third_imv, bottom_menu_fourth_imv;
    /**
     * False until the first addValue call, so the button images are swapped to their active
     * versions only once.
     */
    private boolean editClickable;
    private LeftTwoContentView leftTwoContentView;
    private boolean start;
    private ActionSheetDialog actionSheetDialog;
    /**
     * In real-time mode this is a one-shot request, set by a play tap and consumed by the next
     * addValue. In average mode a play tap toggles it, and while it is true every addValue sample
     * is accumulated into list1 to list4.
     */
    private boolean addData;

    /**
     * One entry per recorded row, holding that row's numbers. CSVinput turns each entry into one
     * CSV data row.
     */
    private ArrayList<ArrayList<Float>> meterValueList = new ArrayList<>();
    /**
     * Holds the flow_mode_three setting read at the moment each row is recorded, in row order, and
     * is passed to the PDF activity.
     */
    private ArrayList<Integer> flow_mode_threes = new ArrayList<>();

    /**
     * Devices from the latest addValue call. Edit and play taps return early while it is empty, so
     * nothing can be recorded before data arrives.
     */
    private ArrayList<BleDevice> deviceArray;
    /**
     * Set by addValue to true when the device set just received differs from the previous one.
     */
    private boolean deviceRefresh;

    //总的数据条数
    private int allModeDataSize=0;

    // 1: 显示进度对话框; 2: 关闭对话框并分享csv
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 comes from LocalCsvTask.onPreExecute, and message 2 from onPostExecute
            // after excelPath has been assigned.
            if (msg.what == 1) {
                if (!myDialog.isShowing()) {
                    myDialog.show();
                }
            } else if (msg.what == 2) {
                if (myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                // excelPath is null when CSVinput returned null, so the failure toast is shown and
                // no share intent is started.
                if (excelPath == null) {
                    Toast.makeText(getContext(), R.string.share_save_fail, Toast.LENGTH_SHORT).show();
                    return false;
                }
                shareCsv();
                Toast.makeText(getContext(), R.string.share_save_ok, Toast.LENGTH_SHORT).show();
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * The argument Bundle is empty. Everything the fragment shows arrives later through addValue.
     */
    public static LeftTwoFragment newInstance() {

        Bundle args = new Bundle();
        LeftTwoFragment fragment = new LeftTwoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_left_two, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Relative folder for CSV exports, the app name followed by "/importexcel", passed to
        // createCSVFile in CSVinput.
        SAVE_EXCEL_PATH = getResources().getString(R.string.app_name) + "/importexcel";
        deviceArray=new ArrayList<>();
        leftTwoContentView = view.findViewById(R.id.lefttwo_contentview);
        bottom_menu_setting_rl = view.findViewById(R.id.bottom_menu_setting_rl);
        bottom_menu_edit_rl = view.findViewById(R.id.bottom_menu_edit_rl);
        bottom_menu_play_rl =  view.findViewById(R.id.bottom_menu_play_rl);
        bottom_menu_share_rl =  view.findViewById(R.id.bottom_menu_share_rl);

        bottom_menu_first_imv = view.findViewById(R.id.bottom_menu_first_imv);
        bottom_menu_second_imv = view.findViewById(R.id.bottom_menu_second_imv);
        bottom_menu_third_imv =  view.findViewById(R.id.bottom_menu_third_imv);
        bottom_menu_fourth_imv =  view.findViewById(R.id.bottom_menu_fourth_imv);

        // The edit and play icons start with cover images, and editClickable starts false, so the
        // first addValue call swaps in the active images.
        bottom_menu_second_imv.setBackgroundResource(R.mipmap.edit_bg_cover);
        bottom_menu_third_imv.setBackgroundResource(R.mipmap.bottom_play_cover);

        bottom_menu_edit_rl.setClickable(false);
        bottom_menu_third_imv.setClickable(false);
        editClickable = false;

        bottom_menu_setting_rl.setOnClickListener(this);
        bottom_menu_edit_rl.setOnClickListener(this);
        bottom_menu_share_rl.setOnClickListener(this);
        // The play listener is on the image inside the RippleLayout, which is why onClick matches
        // bottom_menu_third_imv rather than the layout's id.
        bottom_menu_third_imv.setOnClickListener(this);

        initProgress();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_menu_setting_rl:
                // Stops an averaging session before opening the settings screen and drops its
                // samples, so a session never spans a settings change.
                resetRecordAnim();
                Intent intent = new Intent();
                intent.setClass(getActivity(), VolumeFlowSetActivity.class);
                startActivity(intent);
                break;
            case R.id.bottom_menu_edit_rl:
                if(deviceArray==null||deviceArray.size()<=0) {
                    return;
                }
                showEditDialog();
                break;
            case R.id.bottom_menu_share_rl:
                showShareDialog();
                break;
            case R.id.bottom_menu_third_imv:
                if(deviceArray==null||deviceArray.size()<=0) {
                    return;
                }
                // A value of 0 is the real-time mode (see addValue). The tap only arms addData.
                // The badge count and the flow_mode_three entry are added at once, while the row
                // itself is stored by the next addValue call.
                if (MeterBoxPorConfig.getInstance().getFlow_mode_one() == 0) {
                    addData=true;
                    allModeDataSize++;
                    leftTwoContentView.setBadgeNumber(allModeDataSize);
                    if(flow_mode_threes==null)
                        flow_mode_threes=new ArrayList<>();
                    flow_mode_threes.add(MeterBoxPorConfig.getInstance().getFlow_mode_three());
                } else {
                    // Average mode: the ripple animation marks a running session. A tap while it
                    // runs stops the session and records its averages, and a tap otherwise starts
                    // a new session.
                    addData=!addData;
                    if (bottom_menu_play_rl.isRippleAnimationRunning()) {
                        bottom_menu_play_rl.stopRippleAnimation();
                        bottom_menu_third_imv.setBackgroundResource(R.mipmap.bottom_play);
                        start = false;
                        // A session without a full sample has nothing to average and records no row.
                        if (list1.isEmpty())
                            break;

                        // Averages are cut to one decimal. The same strings are shown and then
                        // parsed back into floats, so the stored number matches the displayed one.
                        // For example, 12.34 becomes "12.3" and then 12.3f. Locale.US keeps the
                        // decimal point that Float.valueOf reads.
                        String list1Avg=String.format(Locale.US,"%.1f",getAvgValue(list1));
                        String list2Avg=String.format(Locale.US,"%.1f",getAvgValue(list2));
                        String list3Avg=String.format(Locale.US,"%.1f",getAvgValue(list3));
                        String list4Avg=String.format(Locale.US,"%.1f",getAvgValue(list4));

                        list1.clear();
                        list2.clear();
                        list3.clear();
                        list4.clear();

                        //组合平均值（Value的形式）
                        ArrayList<String> valueList = new ArrayList<>();
                        // The units come from the unitList of the first full sample, which has at
                        // least the four entries read here.
                        valueList.add(list1Avg+avgUnitValues.get(0));
                        valueList.add(list2Avg+avgUnitValues.get(1));
                        valueList.add(list3Avg+avgUnitValues.get(2));
                        valueList.add(list4Avg+avgUnitValues.get(3));

                        // Shows the four averaged values with units as a result row in the content
                        // view.
                        leftTwoContentView.addAvgResult(valueList);

                        if (currentValues == null)
                            currentValues = new ArrayList<>();

                        // Stored as the list's toString, a bracketed comma-separated text such as
                        // "[a, b, c, d]", which is what the PDF activity receives.
                        currentValues.add(valueList.toString());

                        //一次统计四条结果
                        ArrayList<Float> valueMeterAvgList = new ArrayList<>();

                        valueMeterAvgList.add(Float.valueOf(list1Avg));
                        valueMeterAvgList.add(Float.valueOf(list2Avg));
                        valueMeterAvgList.add(Float.valueOf(list3Avg));
                        valueMeterAvgList.add(Float.valueOf(list4Avg));

                        // This row of four floats is the CSV row for this session, at the same
                        // index as its currentValues and flow_mode_threes entries.
                        meterValueList.add(valueMeterAvgList);

                        allModeDataSize++;
                        leftTwoContentView.setBadgeNumber(allModeDataSize);

                        if(flow_mode_threes==null)
                            flow_mode_threes=new ArrayList<>();

                        // Read at stop time, so the stored mode pairs with the row just added at
                        // the same index.
                        flow_mode_threes.add(MeterBoxPorConfig.getInstance().getFlow_mode_three());

                    } else {
                        // addData was just toggled to true, so each following addValue sample goes
                        // into list1 to list4 until the next tap.
                        bottom_menu_play_rl.startRippleAnimation();
                        bottom_menu_third_imv.setBackgroundResource(R.mipmap.bottom_stop);
                        start = true;
                    }
                }
                break;
        }
    }

    /**
     * Sums the samples and divides by their count. For example, [1.0, 2.0, 4.0] gives 7.0 / 3 =
     * 2.333…, which the caller shows as "2.3". An empty list gives 0/0, which is NaN. The list is
     * cleared as a side effect.
     */
    private float getAvgValue(ArrayList<Float> listValues){
        float sum=0.0f;
        for (Float item:listValues){
            sum+=item;
        }
        float avg=sum/listValues.size();
        listValues.clear();
        log.e("======="+avg);
        return avg;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The first sheet item acts as a title with an empty handler. The second clears the content
     * view's values and sets the badge count to 0, and it leaves meterValueList, currentValues and
     * flow_mode_threes as they are.
     */
    private void showEditDialog() {
        actionSheetDialog = new ActionSheetDialog(getContext()).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.volume_edit_title), R.color.black
                        , new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                            }
                        }).addSheetItem(getString(R.string.volume_edit_title2), R.color.actionsheet_blue
                        , new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                leftTwoContentView.resetValue();
                                allModeDataSize=0;
                            }
                        });

        actionSheetDialog.show();
        actionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

    }

    /**
     * Three sheet items: a title with an empty handler, a PDF export that opens ImportPdfActivity,
     * and a CSV export run by LocalCsvTask.
     */
    private void showShareDialog() {
        actionSheetDialog = new ActionSheetDialog(getContext()).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.sheet_edit_option), R.color.black
                        , new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                            }
                        }).addSheetItem(getString(R.string.sheet_edit_pdf), R.color.actionsheet_blue
                        , new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), ImportPdfActivity.class);

                                //说明头的数据
                                ArrayList<String> pdfDeviceNameList = new ArrayList<>();
                                ArrayList<String> pdfSerialNameList = new ArrayList<>();
                                ArrayList<String> pdfFirmwareList = new ArrayList<>();

                                // Only devices whose name maps to DeviceType.DT72A go into the
                                // header lists. Name, serial and firmware are added together, so
                                // the three lists stay parallel by index.
                                if(devices!=null&&devices.size()>0){
                                    for(Class_DT72Device device:devices){
                                        if(DeviceTypeUtil.getDeviceType(device.getDeviceName())== DeviceType.DT72A){
                                            pdfDeviceNameList.add(device.getDeviceName());
                                            pdfSerialNameList.add(device.getSerialName());
                                            pdfFirmwareList.add(device.getFirmware());
                                        }
                                    }
                                }

                                intent.putStringArrayListExtra("pdfDeviceNameKey",pdfDeviceNameList);
                                intent.putStringArrayListExtra("pdfSerialNameKey",pdfSerialNameList);
                                intent.putStringArrayListExtra("pdfFirmwareKey",pdfFirmwareList);

                                // The rows go as parallel lists. currentValues and
                                // flow_mode_threes have one entry per recorded row. The "lefttwo"
                                // flag is set on the intent for ImportPdfActivity.
                                intent.putStringArrayListExtra("pdfNameKey", currentNames);
                                intent.putStringArrayListExtra("pdfValueKey", currentValues);
                                intent.putIntegerArrayListExtra("pdfVolumeFlowStateThreeKey", flow_mode_threes);

                                intent.putExtra("lefttwo",true);

                                startActivity(intent);
                            }
                        }).addSheetItem(getString(R.string.sheet_edit_excel), R.color.actionsheet_blue
                        , new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // With no recorded display rows the CSV option does nothing and no
                                // progress dialog is shown.
                                if (currentValues==null|| currentValues.size()<=0)
                                    return;
                                // A new task is created on each tap because an AsyncTask instance
                                // can be executed only once.
                                new LocalCsvTask().execute(); //异步执行生成csv
                            }
                        });

        actionSheetDialog.show();
        actionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

    }

    /**
     * Per-channel samples of the running averaging session, filled from indexes 0 to 3 of each
     * sample. All four are appended together, so they always have equal length, and the emptiness
     * check on list1 in onClick covers the others.
     */
    private ArrayList<Float> list1=new ArrayList<>();
    private ArrayList<Float> list2=new ArrayList<>();
    private ArrayList<Float> list3=new ArrayList<>();
    private ArrayList<Float> list4=new ArrayList<>();
    private ArrayList<String> avgUnitValues=new ArrayList<>();//平均值单位列表
    /**
     * Filled from the first sample's name list while avgDeviceNames is empty.
     */
    private ArrayList<String> avgDeviceNames=new ArrayList<>();//平均值设备名

    /**
     * Called for each incoming set of readings. The name, show, unit and value lists are parallel
     * by index. The first call enables the edit and play buttons.
     */
    public void addValue(ArrayList<BleDevice> deviceNumberList,ArrayList<String> nameList, ArrayList<String> showList, ArrayList<String> unitList, ArrayList<Float> valueList) {
        if (!editClickable) {
            editClickable = true;
            bottom_menu_edit_rl.setClickable(true);
            bottom_menu_third_imv.setClickable(true);
            bottom_menu_second_imv.setBackgroundResource(R.drawable.bottom_menu_edit_selector);
            bottom_menu_third_imv.setBackgroundResource(R.mipmap.bottom_play);
        }
        if (leftTwoContentView != null) {
                leftTwoContentView.addValue(deviceNumberList,nameList,showList,unitList,valueList);
                // Real-time mode: only the first sample after a play tap is stored, and addData is
                // cleared so later samples are only displayed.
                if (MeterBoxPorConfig.getInstance().getFlow_mode_one() == 0) {//真时间
                    if(addData){
                        addData=false;
                        if(currentValues==null)
                            currentValues=new ArrayList<>();

                        // A copy is stored, so later changes the caller makes to valueList do not
                        // alter the recorded row.
                        meterValueList.add(new ArrayList<>(valueList));
                        currentValues.add(showList.toString());

                        // Adds the shown strings as a result row in the content view, which is
                        // separate from the live values passed in just above.
                        leftTwoContentView.addResult(nameList,showList);
                    }
                } else {//平均
                    if(addData){
                        // Samples with fewer than four values are left out of the averages, but
                        // they can still supply the names below.
                        if(valueList.size()>=4) {
                            list1.add(valueList.get(0));
                            list2.add(valueList.get(1));
                            list3.add(valueList.get(2));
                            list4.add(valueList.get(3));
                        }
                        // Units and names are captured once from the first sample, the units only
                        // from one with four of them. Later changes are ignored until
                        // avgUnitValues is cleared by reset or resetRecordValue.
                        if((avgUnitValues==null||avgUnitValues.isEmpty())&&unitList.size()>=4)
                            avgUnitValues.addAll(unitList);

                        if(avgDeviceNames==null||avgDeviceNames.isEmpty())
                            avgDeviceNames.addAll(nameList);
                    }
                }
        }

        // Containment checked both ways compares the lists as sets, using BleDevice.equals, so
        // order and duplicates do not matter. For example, [A, B] against [B, A] leaves
        // deviceRefresh false, and [A] against [A, B] sets it true.
        if (deviceArray.containsAll(deviceNumberList)&&deviceNumberList.containsAll(deviceArray)) {
            //不需要刷新仪器
            deviceRefresh=false;
        }else {
            //需要刷新仪器
            deviceRefresh=true;
            // The stored list is replaced in place with the new devices, so deviceArray itself is
            // never reassigned.
            deviceArray.clear();
            deviceArray.addAll(deviceNumberList);
        }

    }

    /**
     * Sends the single CSV file at excelPath through a SEND_MULTIPLE intent whose stream extra is
     * a one-element URI list.
     */
    private void shareCsv() {
        Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pdf_share));
        // The URI list is reused between shares: cleared when it has entries, created when null,
        // and created again when empty.
        if (dataPathStrings != null && !dataPathStrings.isEmpty()) {
            dataPathStrings.clear();
        } else {
            dataPathStrings = new ArrayList<>();
        }

        File file = new File(excelPath);
        Uri uri = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(getActivity(), "cem.com.meterboxprobes.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        dataPathStrings.add(uri);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, dataPathStrings);
        // Each setType call replaces the previous one, so the intent goes out with type
        // message/rfc822, which the chooser matches to mail apps.
        intent.setType("image/*");
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, "MeterboxProbe send email"));
    }

    /**
     * Does nothing before the view is created. Clears the content view, the captured units and the
     * recorded numeric rows and modes, and leaves allModeDataSize and currentValues as they are.
     */
    public void reset() {
        if (leftTwoContentView != null) {
            leftTwoContentView.reset();
            log.e(getTag()+"=====reset()====");
            avgUnitValues.clear();
            flow_mode_threes.clear();
            meterValueList.clear();
        }
    }

    /**
     * Clears the content view's values, the captured units, the recorded modes and the badge
     * count, and stops any running averaging session. meterValueList is left as it is.
     */
    public void resetRecordValue(){
        if (leftTwoContentView != null) {
            leftTwoContentView.resetValue();
            log.e(getTag()+"=====resetValue()====");
            avgUnitValues.clear();
            flow_mode_threes.clear();
            allModeDataSize=0;
            resetRecordAnim();
        }
    }

    /**
     * Acts only while the ripple is running, returning the button to the play icon and dropping
     * the averaging run's samples, so the next tap starts a new run.
     */
    private void resetRecordAnim(){
        if (bottom_menu_play_rl != null&&bottom_menu_play_rl.isRippleAnimationRunning()) {
            bottom_menu_play_rl.stopRippleAnimation();
            bottom_menu_third_imv.setBackgroundResource(R.mipmap.bottom_play);
            start = false;
            addData = false;
            list1.clear();
            list2.clear();
            list3.clear();
            list4.clear();
            leftTwoContentView.setBadgeHide();
        }
    }

    /**
     * onPreExecute shows the progress dialog through message 1, doInBackground writes the CSV, and
     * onPostExecute stores the path and sends message 2, which closes the dialog and shares the
     * file.
     */
    class LocalCsvTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            handler.sendEmptyMessage(1);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // CSVinput runs on a background thread here, so it must not touch views.
            return CSVinput();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null path is a failed write: excelPath is cleared, so message 2 shares nothing.
            excelPath = s;
            if (s != null) {
                Toast.makeText(getContext(), getString(R.string.share_save_ok) + "\n" + excelPath, Toast.LENGTH_LONG).show();
            }
            // Sent after excelPath is assigned, so the handler reads this task's result.
            handler.sendEmptyMessage(2);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Toast.makeText(getContext(), R.string.share_save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one content map per meterValueList row, a name header from currentNames and a unit
     * header from currentUnits, and asks CSVutils to write them under SAVE_EXCEL_PATH. The file
     * name is the current time formatted by format. The returned string becomes excelPath.
     */
    public String CSVinput() {
        CSVutils csVutils = new CSVutils(getContext());
        List<LinkedHashMap<String, String>> list_map = new ArrayList<LinkedHashMap<String, String>>();
        if (meterValueList != null&&meterValueList.size()>0) {
            for (int i = 0; i < meterValueList.size(); i++) {
                list_map.add(getContentMap(meterValueList.get(i)));
            }
        }
        Date date=new Date();
        String dateFormat = format.format(date);
        return csVutils.createCSVFile(list_map, getFirstTitle(currentNames), getSecondTitle(currentUnits), SAVE_EXCEL_PATH, "" + dateFormat);
    }

    /**
     * Keys are column numbers as strings, and LinkedHashMap keeps them in insertion order. For
     * example, names ["N1", "N2"] give {"1": "Device Name", "2": "N1", "3": "N2"}. A null list
     * yields only the first column.
     */
    private LinkedHashMap<String, String> getFirstTitle(ArrayList<String> lists) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();// linkHashMap 有序列表集
        map.put("1", "Device Name");
        if (lists != null) {
            for (int i = 0; i < lists.size(); i++) {
                map.put((i + 2) + "", lists.get(i));
            }
        }
        return map;
    }

    /**
     * Same layout as getFirstTitle, with "DateTime" in column 1 and the units in columns 2 onward,
     * so every header column lines up with a data column.
     */
    private LinkedHashMap<String, String> getSecondTitle(ArrayList<String> lists) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();// linkHashMap 有序列表集
        map.put("1", "DateTime");
        if (lists != null) {
            for (int i = 0; i < lists.size(); i++) {
                map.put((i + 2) + "", lists.get(i));
            }
        }
        return map;
    }

    /**
     * Column 1 is the time when the CSV is built, not when the row was recorded, so all rows of
     * one export share nearly the same stamp. For example, [12.3, 40.0] gives {"1": time, "2":
     * "12.3", "3": "40.0"}.
     */
    private LinkedHashMap<String, String> getContentMap(ArrayList<Float> lists) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        Date date=new Date();
        String dateFormat = format.format(date);
        map.put("1", String.valueOf(dateFormat));
        if (lists != null) {
            for (int i = 0; i < lists.size(); i++) {
                map.put((i + 2) + "", "" + String.valueOf(lists.get(i)));
            }
        }
        return map;
    }

}
