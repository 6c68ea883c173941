/*
 * Lists saved measurement histories, newest first, in a swipe-menu list, and lets each one be
 * deleted, edited, opened or exported to CSV and shared. Records load on a background task at
 * startup and again whenever an "updateHistory" event arrives. Export runs in its own background
 * task: CSVinput reads the history's records from the database, turns each JSON record into a
 * column-aligned row under two header rows of device names and units, and writes the file. A
 * handler on the UI thread shows a progress dialog before export, then hides it and opens a share
 * chooser for the written file.
 */
package com.norribex.meterboxprobes;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.meterboxprobes.adapter.HistoryApater;
import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.bean.AddHistoryEvent;
import com.norribex.meterboxprobes.bean.DataBaseManger;
import com.norribex.meterboxprobes.bean.DataBean;
import com.norribex.meterboxprobes.bean.DataInfo;
import com.norribex.meterboxprobes.bean.DeviceInfo;
import com.norribex.meterboxprobes.bean.HistoryBean;
import com.norribex.meterboxprobes.bean.UnitInfo;
import com.norribex.meterboxprobes.menulistview.SwipeMenu;
import com.norribex.meterboxprobes.menulistview.SwipeMenuCreator;
import com.norribex.meterboxprobes.menulistview.SwipeMenuItem;
import com.norribex.meterboxprobes.menulistview.SwipeMenuListView;
import com.norribex.meterboxprobes.util.CSVutils;
import com.norribex.meterboxprobes.util.PermissionUtil;
import com.norribex.meterboxprobes.util.SortListUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HistoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backing list for the adapter, and the list the menu and item click handlers index by
     * position; ReadDBAsync replaces it on each reload.
     */
    private ArrayList<HistoryBean> historyBeens = new ArrayList<>();
    private HistoryApater adapter;
    private SwipeMenuListView listView;
    private Toolbar toolbar;
    private TextView toolbartitle;
    private ImageView toolbarLeftView;
    private DataBaseManger dataBaseManger;
    protected ProgressDialog myDialog;
    /**
     * Handler message codes: 1 shows the progress dialog, 2 hides it and shares the export.
     */
    protected static final int EXCEL_SAVE_START = 1;
    protected static final int EXCEL_SAVE_RESULT = EXCEL_SAVE_START + 1;
    /**
     * Row the user last acted on; kept in a field so the permission callback can start the export
     * for the same history once access is granted.
     */
    protected HistoryBean bean;
    private ArrayList<ArrayList<String>> meterValueList;
    protected ArrayList<String> currentNames;
    private ArrayList<String> timeList;
    protected ArrayList<String> currentUnits;
    /**
     * Path of the most recent export, set from LocalCsvTask's result and read by shareCsv; null
     * after a failed export.
     */
    protected String excelPath;
    /**
     * Relative folder built from the app name, handed to CSVutils when the file is written.
     */
    protected String SAVE_EXCEL_PATH;
    /**
     * Reused between shares: cleared if it holds entries, created otherwise, then filled with the
     * single file Uri.
     */
    protected ArrayList<Uri> dataPathStrings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_layout);
        initBarAndDrawer();
        // The views must exist before initView starts the first database read.
        initView();
        initProgress();
        // Registered after the adapter exists so an update event can reload into it; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }
    /**
     * The dialog cannot be cancelled by the user, so it stays up until LocalCsvTask's result
     * message dismisses it.
     */
    protected void initProgress() {
        myDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);

        Drawable drawable = getResources().getDrawable(R.drawable.progress_ocr);
        myDialog.setIndeterminateDrawable(drawable);
        myDialog.setMessage(getString(R.string.share_excel_save));
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setCancelable(false);
    }
    private void initView() {
        SAVE_EXCEL_PATH=getResources().getString(R.string.app_name)+"/historyexcel";
        dataBaseManger = DataBaseManger.getInstance();
        listView = (SwipeMenuListView) findViewById(R.id.historyListView);
        adapter = new HistoryApater(this, historyBeens);
        listView.setAdapter(adapter);

        listView.setDivider(getDrawable(R.color.black));  // 设置选项之间的分割线
        listView.setDividerHeight(1);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem editItem = new SwipeMenuItem(
                        HistoryActivity.this);
                // set item background
                editItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
                        0xC9, 0xCE)));
// set item width
                editItem.setWidth(dp2px(60));
// set item title
                editItem.setTitle(R.string.swipe_edit);
// set item title fontsize
                editItem.setTitleSize(12);
// set item title font color
                editItem.setTitleColor(Color.BLACK);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        HistoryActivity.this);
// set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
                        0xC9, 0xCE)));
// set item width
                deleteItem.setWidth(dp2px(60));
// set item title
                deleteItem.setTitle(R.string.swipe_delete);
// set item title fontsize
                deleteItem.setTitleSize(12);
// set item title font color
                deleteItem.setTitleColor(Color.BLACK);
// add to menu
                menu.addMenuItem(deleteItem);
                // The add order fixes the indices that onMenuItemClick switches on: delete is 0,
                // edit is 1, export is 2.
                menu.addMenuItem(editItem);

                // create "import" item
                SwipeMenuItem exportItem = new SwipeMenuItem(
                        HistoryActivity.this);
// set item background
                exportItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
                        0xC9, 0xCE)));
// set item width
                exportItem.setWidth(dp2px(60));
// set item title
                exportItem.setTitle(R.string.swipe_import);
// set item title fontsize
                exportItem.setTitleSize(12);
// set item title font color
                exportItem.setTitleColor(Color.BLACK);
                menu.addMenuItem(exportItem);
            }
        };

// set creator
        listView.setMenuCreator(creator);

// listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Stored in the field, not a local, because an export delayed by a permission
                // request reads it later.
                bean = historyBeens.get(position);
                switch (index) {
                    // Delete: the row leaves the list and the adapter refreshes before the
                    // database delete, then the open menu closes.
                    case 0:
                        historyBeens.remove(bean);
                        adapter.notifyDataSetChanged();
                        dataBaseManger.deleteProject(bean);
                        listView.closeMenu();
                        break;
                    case 1:
                        Intent intent = new Intent();
                        intent.setClass(HistoryActivity.this, HistoryEditActivity.class);
                        // Edit and the plain item click both pass only the history id, under the
                        // key "historyId".
                        intent.putExtra("historyId", bean.getId());
                        startActivity(intent);
                        break;
                    case 2:
                        // Without storage permission the export waits: the request goes out, and
                        // onRequestPermissionsResult starts LocalCsvTask after a grant.
                        if (!PermissionUtil.selfPermissionGranted(HistoryActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            PermissionUtil.requestActivityPermission(HistoryActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionUtil.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
                        } else {
                            new LocalCsvTask().execute(bean);
                        }

                        break;
                }
                return false;
            }
        });

// set SwipeListener
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against the -1 no-position value before indexing the list.
                if (position != -1) {
                    bean = historyBeens.get(position);
                    Intent intent = new Intent();
                    intent.setClass(HistoryActivity.this, HistoryInfoActivity.class);
                    intent.putExtra("historyId", bean.getId());
                    startActivity(intent);
                }
            }
        });

        // First load of the history list; update events repeat it.
        new ReadDBAsync().execute();

    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage request made for export is handled here; other codes go to the base
        // class.
        if (requestCode == PermissionUtil.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Uses the bean field set by the menu click that asked for the permission.
                new LocalCsvTask().execute(bean);
            } else {
                // Denied: if a rationale should be shown, the permission is asked for again;
                // otherwise, as after the user chose not to be asked again, an alert is shown
                // instead.
                boolean shouldShowRequestPermissionRationale = PermissionUtil.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (shouldShowRequestPermissionRationale) {
                    PermissionUtil.requestActivityPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionUtil.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
                } else {
                    PermissionUtil.shouldShowRequestAlert(this, R.string.permission_read_external, R.string.permission_ok, R.string.permission_cancel);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Builds a multi-send intent carrying one stream Uri for the file at excelPath and opens a
     * chooser for it.
     */
    private void shareCsv() {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pdf_share));
        if (dataPathStrings!=null &&!dataPathStrings.isEmpty()){
            dataPathStrings.clear();
        }else {
            dataPathStrings =new ArrayList<>();
        }
        File file = new File( excelPath);
        Uri uri;
        // Above API 23 (M) a content Uri from FileProvider is used, and its authority string must
        // match a provider declared in the app manifest; older versions share a plain file Uri.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(HistoryActivity.this, "cem.com.meterboxprobes.provider", file);
        }else{
            uri = Uri.fromFile(file);
        }
        dataPathStrings.add(uri);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, dataPathStrings);
        intent.setType("image/*");
        // The second setType replaces the first, so the intent goes out as message/rfc822, which
        // steers the chooser toward mail apps.
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, "MeterboxProbe send email"));
    }

    /**
     * 历史数据，输出CSV表格
     */
    public String CSVinput(long historyId) {
        // Runs on the LocalCsvTask background thread and fills the currentNames, currentUnits,
        // meterValueList and timeList fields as it goes. The pattern formats the current time,
        // which is passed as the last argument to createCSVFile.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        List<DataBean> dataBeans = dataBaseManger.findDataBeansByHistoryId(historyId + "");

        // The columns come from the record returned by findMaxDataBean: its device and unit JSON
        // arrays give the header names and units in matching order.
        DataBean  dataBean =dataBaseManger.findMaxDataBean(historyId + "");
        String jsonDeviceContent = dataBean.getDeviceContent();
        String jsonUnitContent = dataBean.getUnitContent();
        currentNames = parseDeviceJArray(jsonDeviceContent);
        currentUnits = parseUnitJArray(jsonUnitContent);
        meterValueList = new ArrayList<>();
        timeList=new ArrayList<>();
        for (DataBean dataBeanone : dataBeans) {
            String jsonContent = dataBeanone.getJsonContent();
            ArrayList<DataInfo> dataInfos = parseContentBeanJArray(jsonContent);
            // A record with fewer entries than there are columns is aligned by device name and
            // unit, leaving blanks for missing columns; e.g. columns A/V, B/A, C/°C and a record
            // holding A/V=1.2 and C/°C=25 give the row 1.2, "", 25. Otherwise the values are taken
            // in stored order without matching.
            if (dataInfos.size()<currentUnits.size()){
                // one row per record: each column takes the value of the matching device and unit
                ArrayList<String> values=new ArrayList<>();
                for (int i = 0; i <currentNames.size() ; i++) {
                    String value = "";
                    for (DataInfo dataInfo : dataInfos) {
                        if (dataInfo.getDevice_name().equals(currentNames.get(i))&& dataInfo.getUnit().equals(currentUnits.get(i))){
                            value = dataInfo.getValue();
                            break;
                        }
                    }
                    values.add(value);
                }
                meterValueList.add(values);
            }else{
                ArrayList<String> dataInfosValue = parseContentJArray(jsonContent);
                meterValueList.add(dataInfosValue);
            }
            // timeList stays index-aligned with meterValueList, one entry per record, which the
            // row-building loop below relies on.
            timeList.add(dataBeanone.getTime());
        }

        CSVutils csv = new CSVutils(this);

        // This local shadows the excelPath field; the field is only set from LocalCsvTask's
        // result.
        String excelPath = "";

        List<LinkedHashMap<String, String>> dataList = new ArrayList<>();

        // With no records, only the two header rows are written.
        if (meterValueList != null && meterValueList.size() > 0) {

            for (int i = 0; i < meterValueList.size(); i++) {
                dataList.add(getContentMap(meterValueList.get(i),timeList.get(i)));
            }

        }
        excelPath = csv.createCSVFile(dataList, getFirstTitle(currentNames),getSecondTitle(currentUnits), SAVE_EXCEL_PATH, simpleDateFormat.format(new Date()));
        return excelPath;
    }

    /**
     * Each of the four parsers reads a JSON array with Gson, maps every element to a bean, and
     * keeps either one field or the whole bean, in array order.
     */
    private ArrayList<String> parseUnitJArray(String jsonContent) {
        JsonArray jsonArray = new JsonParser().parse(jsonContent).getAsJsonArray();
        Gson gson = new Gson();
        ArrayList<String> unitsList = new ArrayList<>();
        for (JsonElement element : jsonArray) {
            UnitInfo unitInfo = gson.fromJson(element, UnitInfo.class);
            unitsList.add(unitInfo.getUnit());
        }
        return unitsList;
    }

    private ArrayList<String> parseDeviceJArray(String jsonContent) {
        JsonArray jsonArray = new JsonParser().parse(jsonContent).getAsJsonArray();
        Gson gson = new Gson();
        ArrayList<String> namesList = new ArrayList<>();
        for (JsonElement element : jsonArray) {
            DeviceInfo deviceInfo = gson.fromJson(element, DeviceInfo.class);
            namesList.add(deviceInfo.getDevice_name());
        }
        return namesList;
    }
    private ArrayList<String> parseContentJArray(String jsonContent) {
        JsonArray jsonArray = new JsonParser().parse(jsonContent).getAsJsonArray();
        Gson gson = new Gson();
        ArrayList<String> valuesList = new ArrayList<>();
        for (JsonElement element : jsonArray) {
            DataInfo dataInfo = gson.fromJson(element, DataInfo.class);
            valuesList.add(dataInfo.getValue());
        }
        return valuesList;
    }
    private ArrayList<DataInfo> parseContentBeanJArray(String jsonContent) {
        JsonArray jsonArray = new JsonParser().parse(jsonContent).getAsJsonArray();
        Gson gson = new Gson();
        ArrayList<DataInfo> dataInfos = new ArrayList<>();
        for (JsonElement element : jsonArray) {
            DataInfo dataInfo = gson.fromJson(element, DataInfo.class);
            dataInfos.add(dataInfo);
        }
        return dataInfos;
    }

    /**
     * excel 标题头
     */
    private LinkedHashMap<String, String> getFirstTitle(ArrayList<String> currentNames) {
        // Key "1" holds the first cell's label, and list item i goes under key i+2, so names A, B
        // give {1: Device Name, 2: A, 3: B}; a null list yields just the label. LinkedHashMap
        // keeps this insertion order.
        LinkedHashMap<String, String> row;// 设置标题
        row = new LinkedHashMap<String, String>();
        row.put("1", "Device Name");
        if (currentNames!=null) {
            for (int i = 0; i < currentNames.size(); i++) {
                String name = currentNames.get(i);
                row.put((i+1+1) + "", name);
            }
        }
        return row;
    }
    /**
     * excel 标题头
     */
    private LinkedHashMap<String, String> getSecondTitle(ArrayList<String> units) {
        // The second header row uses the same keys: DateTime over the time column, then each unit
        // under its device's key.
        LinkedHashMap<String, String> row;// 设置标题
        row = new LinkedHashMap<String, String>();
        row.put("1", "DateTime");
        if (units!=null) {
            for (int i = 0; i < units.size(); i++) {
                String unit = units.get(i);
                row.put((i+1+1) + "", unit);
            }
        }
        return row;
    }
    /**
     * @return 内容
     */
    private LinkedHashMap<String, String> getContentMap(ArrayList<String> values,String time) {
        // Keys line up with the header rows: the time goes under "1" and value i under i+2, with
        // null values written as empty cells.
        LinkedHashMap<String, String> row;// 内容
        row = new LinkedHashMap<String, String>();
        row.put("1",time);
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) != null) {
                row.put((i+1+1) + "", values.get(i));
            } else {
                row.put((i+1+1) + "", "");
            }
        }
        return row;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Subscribe
    public void onEventMainThread(AddHistoryEvent msg) {
        if (msg != null) {
            if (msg.getType().equals("updateHistory")) {
                new ReadDBAsync().execute();
            }
        }
    }

    /**
     * Converts density-independent pixels to whole pixels for the current screen; e.g. 60 dp at
     * density 2.0 gives 120, and the cast drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    class ReadDBAsync extends AsyncTask<Void, Void, List<HistoryBean>> {

        @Override
        protected List<HistoryBean> doInBackground(Void... voids) {
            // Gets the manager if it is not set yet, since this task also runs on event reloads.
            if (dataBaseManger == null) {
                dataBaseManger = DataBaseManger.getInstance();
            }
            return dataBaseManger.getAllHistoryDataBeans();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<HistoryBean> beans) {
            if (beans != null) {
                if (beans.size() > 0) {
                    // The cast requires getAllHistoryDataBeans to return an ArrayList. The click
                    // handlers read this field, so they index the newly sorted list. A null or
                    // empty result leaves the current list as it is.
                    historyBeens = (ArrayList<HistoryBean>) beans;
                    // Sorted newest first by createTime before the adapter receives it.
                    SortListUtil.sort(historyBeens, "createTime", "desc");
                    adapter.updateData(historyBeens);
                }
            }
            super.onPostExecute(beans);
        }
    }

    private void initBarAndDrawer() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbartitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarLeftView = (ImageView) findViewById(R.id.toolbar_left_view);
        toolbarLeftView.setOnClickListener(this);
        toolbartitle.setText(R.string.history_title);
        setSupportActionBar(toolbar);
        // Clears the default action bar title so only the custom title view shows text.
        getSupportActionBar().setTitle(null);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The left toolbar icon closes this screen.
            case R.id.toolbar_left_view:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    class LocalCsvTask extends AsyncTask<HistoryBean, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown through a handler message rather than directly.
            handler.sendEmptyMessage(EXCEL_SAVE_START);
        }

        @Override
        protected String doInBackground(HistoryBean... params) {
            // Only the first argument is used; both call sites execute the task with a single
            // bean.
            return CSVinput(params[0].getId());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A failed export (null path) clears excelPath, so no earlier file is shared again.
            excelPath = s;
            if (s != null) {
                Toast.makeText(HistoryActivity.this, getString(R.string.share_save_ok) + "\n" + excelPath, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(HistoryActivity.this, R.string.share_save_fail, Toast.LENGTH_SHORT).show();
            }
            // The result message dismisses the dialog and, after a written export, opens the share
            // chooser with the excelPath field.
            handler.sendEmptyMessage(EXCEL_SAVE_RESULT);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancellation shows the failure toast only; no result message is sent.
            Toast.makeText(HistoryActivity.this, R.string.share_save_fail, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Created on the thread that constructs the activity, so the callback runs there. Returning
     * false lets Handler.handleMessage run as well, which does nothing by default.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case EXCEL_SAVE_START:
                    // The isShowing checks keep repeated messages from showing or dismissing the
                    // dialog twice.
                    if (!myDialog.isShowing()) {
                        myDialog.show();
                    }

                    break;
                case EXCEL_SAVE_RESULT:
                    if (myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                    // Sharing is skipped when the export returned null.
                    if (excelPath != null) shareCsv();
                    break;
            }
            return false;
        }
    });
}
