/*
 * Shows probe readings in a LeftFourContentView and lets the user choose a humidity mode and
 * export what is shown. A caller pushes each new set of devices, names, display strings, units and
 * values through addValue, which replaces the cached copies and, in timber mode, turns raw values
 * into text with updateData before redrawing the view. Sharing offers either a CSV, which
 * WoodCsvTask writes on a worker thread from those cached lists through CSVinput and shareCsv then
 * sends, or a PNG snapshot of the view passed to ImportBitmapActivity. The handler links the task
 * to the progress dialog around the write.
 */
package com.norribex.meterboxprobes.leftfragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bluetooth.blueble.BleDevice;
import com.norribex.meterboxprobes.ImportBitmapActivity;
import com.norribex.meterboxprobes.R;
import com.norribex.meterboxprobes.base.BaseSupportFragment;
import com.norribex.meterboxprobes.util.CSVutils;
import com.norribex.meterboxprobes.view.ActionSheetDialog;
import com.norribex.meterboxprobes.view.LeftFourContentView;
import com.tjy.Tools.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LeftFourFragment extends BaseSupportFragment implements View.OnClickListener {
    /**
     * Set in initView; addValue and reset do nothing while it is still null, that is before
     * onCreateView has run.
     */
    private LeftFourContentView leftFourContentView;
    private ActionSheetDialog actionSheetDialog;
    private RelativeLayout bottom_menu_setting_rl;
    private RelativeLayout bottom_menu_edit_rl;
    private RelativeLayout bottom_menu_stop_rl;
    private RelativeLayout bottom_menu_share_rl;
    /**
     * True for timber and false for building. The mode sheet sets it and reset clears it; it is
     * read both when addValue formats values and when CSVinput fills the Mode column, so the
     * exported mode is whatever is selected at export time.
     */
    private boolean woodMode;
    public LeftFourFragment() {
    }

    /**
     * Snapshots refilled by addValue and read by CSVinput, which joins the entries at the same
     * index into one row.
     */
    private ArrayList<String> dataShows = new ArrayList<>();
    private ArrayList<BleDevice> deviceArrayList = new ArrayList<>();
    private ArrayList<String> deviceNames = new ArrayList<>();
    private ArrayList<String> dataValues = new ArrayList<>();
    private ArrayList<String> unitValues = new ArrayList<>();

    // 1: show the progress dialog, 2: hide it and share the saved CSV
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!myDialog.isShowing()) {
                        myDialog.show();
                    }
                    break;
                case 2:
                    if (myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                    // excelPath is null when CSVinput returned null, so only the failure toast is
                    // shown and shareCsv, which builds a File from that path, is never reached.
                    if (excelPath == null) {
                        Toast.makeText(getContext(), R.string.share_save_fail, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    shareCsv();
                    Toast.makeText(getContext(), R.string.share_save_ok, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run as well after this callback.
            return false;
        }
    });

    public static LeftFourFragment newInstance() {
        Bundle args = new Bundle();
        LeftFourFragment fragment = new LeftFourFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {


        View mRootView = inflater.inflate(R.layout.fragment_left_four, container, false);

        initView(mRootView);

        return mRootView;
    }


    @Override
    public void onClick(View v) {
        // Only the setting and share entries register this listener in initView, so any other id
        // falls through to default.
        switch (v.getId()) {
            case R.id.bottom_menu_setting_rl:
                showModeDialog();
                break;
            case R.id.bottom_menu_share_rl:
                showShareDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh sheet on each call. Choosing the first item does nothing; the other two only
     * set woodMode, which takes effect on the next addValue call, since values already on screen
     * are not reformatted.
     */
    private void showModeDialog() {
        actionSheetDialog = new ActionSheetDialog(getContext())
                .builder().setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.humidity_option), R.color.black, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                    }
                })
                .addSheetItem(getString(R.string.humidity_timber), R.color.actionsheet_blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        woodMode = true;
                    }
                })
                .addSheetItem(getString(R.string.humidity_Building), R.color.actionsheet_blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        woodMode = false;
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
     * Builds a fresh sheet on each call. The CSV item starts a new WoodCsvTask on every tap; the
     * image item renders the content view to a bitmap and does nothing if that returns null.
     */
    private void showShareDialog() {
        actionSheetDialog = new ActionSheetDialog(getContext())
                .builder().setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.sheet_edit_option), R.color.black, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                    }
                })
                .addSheetItem(getString(R.string.sheet_edit_excel), R.color.actionsheet_blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        new WoodCsvTask().execute();
                    }
                })
                .addSheetItem(getString(R.string.sheet_edit_jpg), R.color.actionsheet_blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Bitmap bitmap = leftFourContentView.getViewBitmap();
                        if (bitmap != null) {
                            Intent i_imgadd = new Intent();
                            i_imgadd.setClass(getActivity(), ImportBitmapActivity.class);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality 100 is ignored; the receiving
                            // activity has to read the bytes under the same pdfBitmapKey key.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            i_imgadd.putExtra("pdfBitmapKey", baos.toByteArray());
                            startActivity(i_imgadd);
                            // Recycling here does not affect the intent, which carries the
                            // compressed byte copy rather than the bitmap.
                            bitmap.recycle();
                        }
                    }
                });
        actionSheetDialog.show();

        actionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }


    private void initView(View mRootView) {
        // SAVE_EXCEL_PATH is the app name plus /importexcel and is set only here, so CSVinput has
        // its folder only after the view has been created.
        SAVE_EXCEL_PATH = getResources().getString(R.string.app_name) + "/importexcel";
        leftFourContentView = (LeftFourContentView) mRootView.findViewById(R.id.leftfour_contentview);
        bottom_menu_setting_rl = (RelativeLayout) mRootView.findViewById(R.id.bottom_menu_setting_rl);
        bottom_menu_edit_rl = (RelativeLayout) mRootView.findViewById(R.id.bottom_menu_edit_rl);
        // The edit entry is looked up but gets no listener, and the stop entry is not looked up at
        // all.
        bottom_menu_share_rl = (RelativeLayout) mRootView.findViewById(R.id.bottom_menu_share_rl);

        bottom_menu_setting_rl.setOnClickListener(this);
        bottom_menu_share_rl.setOnClickListener(this);
        initProgress();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // 湿度
    private String updateData(double v) {
        // Only readings from 6 to 50 inclusive are converted; anything else becomes OL. Odd values
        // go up by one and the halving is integer division: 7 becomes 8, 8/2-3 = 1, and 1*0.1+0.2
        // gives 0.3. 6 gives 0.2 and 50 gives 2.4. A fractional input such as 6.5 becomes 7.5,
        // truncates to 7, and 7/2 = 3 gives 0.2.
        String ret = "OL";
        if (v >= 6 && v <= 50.0) {
            int v1 = (int) ((v % 2) != 0 ? v + 1 : v);
            ret = String.format("%.1f", (v1 / 2 - 3) * 0.1 + 0.2);
        }
        return ret;
    }


    /**
     * Replaces every cached list with the new snapshot, under the same lock as CSVinput, which
     * reads them on the export's worker thread. Nothing happens before the view exists. In
     * timber mode, unitShows must be at least as long as valueList. CSVinput indexes deviceNames
     * and unitValues by each dataValues position, so those lists must not be shorter than
     * valueList.
     */
    public synchronized void addValue(ArrayList<BleDevice> deviceList, ArrayList<String> deviceNames, ArrayList<String> cacheShows, ArrayList<String> unitShows, ArrayList<Float> valueList) {
        if(leftFourContentView!=null){

            deviceArrayList.clear();
            this.deviceNames.clear();
            unitValues.clear();
            dataValues.clear();
            dataShows.clear();

            deviceArrayList.addAll(deviceList);
            this.deviceNames.addAll(deviceNames);
            this.unitValues.addAll(unitShows);
            if (woodMode) {
                // Timber mode: dataValues gets only the converted text, such as 0.3 or OL, and
                // dataShows gets that text with the unit at the same index appended. cacheShows is
                // ignored.
                for (int i = 0; i < valueList.size(); i++) {
                    String value = updateData(valueList.get(i)) + unitShows.get(i);
                    this.dataValues.add(updateData(valueList.get(i)));
                    this.dataShows.add(value);
                }
            } else {
                // Building mode: display strings are kept as given, and each value is stored in
                // its String.valueOf form, e.g. 12.5f as 12.5.
                this.dataShows.addAll(cacheShows);
                for (int i = 0; i < valueList.size(); i++) {
                    this.dataValues.add("" + String.valueOf(valueList.get(i)));
                }
            }
            // The view gets this fragment's own lists, which the next addValue clears and refills
            // in place.
            leftFourContentView.addValue(this.deviceNames,this.dataShows,woodMode);
        }
    }

    /**
     * Does nothing before the view exists. Otherwise it clears the view, logs with the fragment
     * tag and returns to building mode, and it leaves the cached lists as they are for a later CSV
     * export.
     */
    public void reset() {
        if (leftFourContentView != null) {
            leftFourContentView.reset();
            log.e(getTag() + "=====reset()====");
            woodMode = false;
        }
    }

    /**
     * Inner task bound to this fragment; onPreExecute, onPostExecute and onCancelled run on the
     * main thread, so their handler messages and toasts happen there.
     */
    class WoodCsvTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            handler.sendEmptyMessage(1);

        }

        @Override
        protected String doInBackground(Void... params) {
            // Builds and writes the CSV on a worker thread. onPostExecute treats a null result as
            // a failed write.
            return CSVinput();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // excelPath must be stored before message 2 is sent, because shareCsv reads it when
            // that message is handled; null there means nothing is shared.
            excelPath = result;
            if (result != null) {
                Toast.makeText(
                        getContext(),
                        getString(R.string.share_save_ok) + "\n"
                                + excelPath, Toast.LENGTH_LONG).show();
            }
            handler.sendEmptyMessage(2);

        }

        @Override
        protected void onCancelled() {
            // A cancelled task skips onPostExecute, so message 2 is never sent and this toast is
            // the only outcome.
            super.onCancelled();
            Toast.makeText(getContext(),
                    R.string.share_save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends exactly one attachment, the file at excelPath, which must not be null. The Uri list is
     * created or emptied before that single Uri is added.
     */
    private void shareCsv() {
        Intent shareIntent = new Intent(
                Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pdf_share));
        if (dataPathStrings == null || dataPathStrings.isEmpty()) {
            // 附件转换成Uri
            dataPathStrings = new ArrayList<Uri>();
        } else
            dataPathStrings.clear();
        File f = new File(excelPath);
        Uri u;
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
            u =  FileProvider.getUriForFile(getActivity(), "cem.com.meterboxprobes.provider",f);
        }else {
            u = Uri.fromFile(f);
        }
        dataPathStrings.add(u);

        // 传入附件Uri
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, dataPathStrings);
        shareIntent.setType("image/*");
        // Each setType replaces the previous one, so the intent goes out as message/rfc822.
        shareIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(shareIntent, "MeterboxProbe send email"));
    }

    /**
     * Builds one row per dataValues entry and writes them with CSVutils; when dataValues is empty,
     * no rows are passed, only the titles. The file name is the current time in format, while each
     * row takes its own timestamp, so a row's time can differ slightly from the name.
     */
    public synchronized String CSVinput() {
        CSVutils csvUtils = new CSVutils(getContext());
        List<Map<String, String>> dataList = new ArrayList<>();
        /*********** 表头 ************/
        LinkedHashMap<String, String> titleMap = getFirstTitle();
        if (dataValues != null && dataValues.size() > 0) {
            for (int i = 0; i < dataValues.size(); i++) {
                LinkedHashMap<String, String> contentMap = getContentMap(deviceNames.get(i),dataValues.get(i), unitValues.get(i),woodMode);
                dataList.add(contentMap);
            }
        }
        String currentTime = format
                .format(new Date());
        return csvUtils.createCSVFile(dataList, titleMap, getSecondTitle(deviceNames,dataValues,unitValues,woodMode), SAVE_EXCEL_PATH, ""+ currentTime);
    }

    /**
     * Uses the keys 1 to 5, the same keys getFirstTitle gives its headings, and LinkedHashMap
     * keeps them in insertion order.
     */
    private LinkedHashMap<String, String> getContentMap(String deviceName, String dataValue, String unitValue, boolean woodMode) {
        LinkedHashMap<String, String> contentMap = new LinkedHashMap<>();
        contentMap.put("1",deviceName);
        contentMap.put("2", String.valueOf(format.format(new Date())));
        contentMap.put("3", dataValue);
        contentMap.put("4", unitValue);
        if(woodMode){
            contentMap.put("5", "Timber");
        }else {
            contentMap.put("5", "Building");
        }
        return contentMap;
    }

    private LinkedHashMap<String, String> getFirstTitle() {
        LinkedHashMap<String, String> titleMap = new LinkedHashMap<>();
        titleMap.put("1", "Device Name");
        titleMap.put("2", "Date & Time");
        titleMap.put("3", "Value");
        titleMap.put("4", "Unit");
        titleMap.put("5", "Mode");
        return titleMap;
    }

    /**
     * Ignores all its arguments and always returns an empty map, which CSVinput passes to
     * createCSVFile after the first title.
     */
    private LinkedHashMap<String, String> getSecondTitle(ArrayList<String> deviceNames, ArrayList<String> dataValues, ArrayList<String> unitValues, boolean woodMode) {
        return new LinkedHashMap<>();
    }

}
