/*
 * Shows the stored readings of one history project as a scrollable table and can export the same
 * readings as a CSV file to share. On creation a background task loads the project's records, and
 * addExcel lays them out with one row per record, labelled with its time, and one column per
 * device, taking column names and units from the record that findMaxDataBean returns. Export runs
 * LocalCsvTask, which builds the same rows in CSVinput off the main thread. The handler shows the
 * progress dialog before the export, closes it afterwards and opens a share chooser for the
 * written file. The edit and PDF actions open other activities with the same historyId.
 */
package com.norribex.meterboxprobes;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norribex.meterboxprobes.base.BaseActivity;
import com.norribex.meterboxprobes.bean.DataBaseManger;
import com.norribex.meterboxprobes.bean.DataBean;
import com.norribex.meterboxprobes.bean.DataInfo;
import com.norribex.meterboxprobes.bean.DeviceInfo;
import com.norribex.meterboxprobes.bean.HistoryBean;
import com.norribex.meterboxprobes.bean.UnitInfo;
import com.norribex.meterboxprobes.excelview2.DateInfo;
import com.norribex.meterboxprobes.excelview2.OrderInfo;
import com.norribex.meterboxprobes.excelview2.RoomInfo;
import com.norribex.meterboxprobes.excelview2.ScrollablePanelAdapter;
import com.norribex.meterboxprobes.util.CSVutils;
import com.norribex.meterboxprobes.util.PermissionUtil;
import com.norribex.meterboxprobes.view.ActionSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.kelin.scrollablepanel.library.ScrollablePanel;
import com.tjy.Tools.log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class HistoryInfoActivity extends BaseActivity implements View.OnClickListener {


    private Toolbar toolbar;
    private TextView toolbartitle;
    private ImageView toolbarLeftView;
    private TextView edit_tv;
    private TextView import_tv;
    private ScrollablePanel scrollablePanel;
    private ScrollablePanelAdapter scrollablePanelAdapter;
    private List<RoomInfo> roomInfoList = new ArrayList<>();
    /**
     * Counter for row ids, raised once per row in generateRowData, so ids keep rising if rows are
     * added again.
     */
    private int roomId = 0;
    /**
     * Cell rows for the panel, kept in the same order as roomInfoList so each time label lines up
     * with its values.
     */
    private List<List<OrderInfo>> ordersList = new ArrayList<>();
    private DataBaseManger dataBaseManger;
    /**
     * Project key from the launching intent, or -1 when the extra is absent; database lookups
     * receive it as a decimal string.
     */
    private long historyId;
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat WEEK_FORMAT = new SimpleDateFormat("EEE", Locale.US);
    protected ActionSheetDialog actionSheetDialog;
    protected HistoryBean bean;
    /**
     * Path returned by the last CSV export, or null after a failed one; shareCsv reads it.
     */
    protected String excelPath;
    protected ProgressDialog myDialog;
    /**
     * Message codes for the handler, sent before and after the CSV export to show and then close
     * the progress dialog.
     */
    protected static final int EXCEL_SAVE_START = 0x001;
    protected static final int EXCEL_SAVE_RESULT = 0x002;
    protected ArrayList<ArrayList<String>> meterValueList;
    protected ArrayList<String> timeList;
    protected ArrayList<String> currentNames;
    protected ArrayList<String> currentUnits;
    protected ArrayList<Uri> dataPathStrings;
    /**
     * Relative folder for exported CSV files, formed as app name plus "/historyexcel" in initView
     * and passed to CSVutils.
     */
    protected String SAVE_EXCEL_PATH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup order matters: views and the adapter must exist before readHistoryData,
        // because its result fills the panel, and myDialog must exist before any export, because
        // the handler shows it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_info_layout);
        dataBaseManger = DataBaseManger.getInstance();
        historyId = getIntent().getLongExtra("historyId",-1);
        bean = dataBaseManger.findProject(historyId);
        log.e("========" + historyId);
        initBarAndDrawer();
        initView();
        initProgress();
        readHistoryData();
    }

    protected void initProgress() {
        // Non-cancelable dialog, so the user can't leave it while the export runs; only the
        // EXCEL_SAVE_RESULT message closes it.
        myDialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
        myDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_ocr));
        myDialog.setMessage(getString(R.string.share_excel_save));
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setCancelable(false);
    }

    private void readHistoryData() {
        // The database read runs on a background thread; the panel is filled in onPostExecute on
        // the main thread.
        ReadDBAsync readDBAsync = new ReadDBAsync();
        readDBAsync.execute();
    }

    private void initView() {
        // Built from a string resource, so the folder name follows the app_name text.
        SAVE_EXCEL_PATH = getResources().getString(R.string.app_name) + "/historyexcel";
        edit_tv = findViewById(R.id.edit_tv);
        import_tv = findViewById(R.id.import_tv);
        edit_tv.setOnClickListener(this);
        import_tv.setOnClickListener(this);

        scrollablePanel = (ScrollablePanel) findViewById(R.id.scrollable_panel);
        scrollablePanelAdapter = new ScrollablePanelAdapter();
        scrollablePanel.setPanelAdapter(scrollablePanelAdapter);
    }

    private void initBarAndDrawer() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbartitle = (TextView)findViewById(R.id.toolbar_title);
        toolbarLeftView = (ImageView)findViewById(R.id.toolbar_left_view);
        toolbarLeftView.setOnClickListener(this);
        toolbartitle.setText(R.string.history_info_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.toolbar_left_view:
                finish();
                break;
            case R.id.import_tv:
                // Writing the CSV needs storage permission: when it is missing, this click only
                // makes the request and doesn't open the sheet.
                if (!PermissionUtil.selfPermissionGranted(HistoryInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {// 是否有权限
                    PermissionUtil.requestActivityPermission(HistoryInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionUtil.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
                } else {
                    showShareDialog();
                }
                break;
            case R.id.edit_tv:
                Intent intent = new Intent();
                intent.setClass(HistoryInfoActivity.this, HistoryEditActivity.class);
                intent.putExtra("historyId", historyId);
                startActivity(intent);
                break;
        }
    }

    private void showShareDialog(){
        // Sheet with three items: the first has an empty handler, the second opens the PDF view
        // for this project, and the third starts the CSV export for bean.
        actionSheetDialog = new ActionSheetDialog(this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.sheet_edit_option), R.color.black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                            }
                        })
                .addSheetItem(getString(R.string.sheet_edit_pdf), R.color.actionsheet_blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent();
                                intent.setClass(HistoryInfoActivity.this, HistoryPdfActivity.class);
                                intent.putExtra("historyId", historyId);
                                startActivity(intent);
                            }
                        })
                .addSheetItem(getString(R.string.sheet_edit_excel), R.color.actionsheet_blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                LocalCsvTask mLocalCsvTask = new LocalCsvTask();
                                // bean was looked up once in onCreate; doInBackground exports by
                                // its id.
                                mLocalCsvTask.execute(bean);
                            }
                        });
        actionSheetDialog.show();
        actionSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
    }

    /**
     * Fills the panel from the database, querying the records for historyId again instead of using
     * the dataBeanList argument.
     */
    private void addExcel(List<DataBean> dataBeanList) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        List<DataBean> list = dataBaseManger.findDataBeansByHistoryId(historyId + "");
        // This one record supplies the device names and units for every column, so all rows are
        // laid out against its column list.
        DataBean dataBean = dataBaseManger.findMaxDataBean(historyId + "");
        ArrayList<String> rowData = new ArrayList<>();
        ArrayList<String> deviceContent = parseDeviceJArray(dataBean.getDeviceContent());
        ArrayList<String> unitContent = parseUnitJArray(dataBean.getUnitContent());
        ArrayList<ArrayList<String>> deviceAndRangeContent = new ArrayList<>();
        for (DataBean bean : list) {
            ArrayList<DataInfo> dataInfos;
            dataInfos = parseContentBeanJArray(bean.getJsonContent());
            // A short record gets one row, with each value in the column whose device name and
            // unit both match. For example, with columns [A/V, B/A, C/V] and a record holding only
            // A=1.2 V, the row is ["1.2","",""]. A value that matches no column is left out.
            if (dataInfos.size() < unitContent.size()) {// 不完整的记录：每个值按设备名和单位放到对应列，其余列留空
                // Mutable list with one empty string per column, so columns with no matching value
                // show as blank cells.
                ArrayList<String> tempList = new ArrayList<>(Collections.nCopies(deviceContent.size(), ""));
                for (DataInfo info : dataInfos) {
                    for (int i = 0; i < deviceContent.size(); i++) {
                        if (info.getDevice_name().equals(deviceContent.get(i))
                                && info.getUnit().equals(unitContent.get(i)))
                            tempList.set(i, info.getValue());
                    }
                }
                deviceAndRangeContent.add(tempList);
            } else {
                // A record with at least as many entries as there are units is copied in stored
                // order, with no name or unit matching.
                deviceAndRangeContent.add(parseContentJArray(bean.getJsonContent()));
            }
            // The time is added in the same loop as the values, so rowData and
            // deviceAndRangeContent stay index-aligned.
            rowData.add(bean.getTime());
        }
        // Rows, columns and cells all go to the adapter before the single notifyDataSetChanged
        // call redraws the panel.
        generateRowData(rowData);

        generateColumnData(deviceContent);

        generateContentData(deviceAndRangeContent, unitContent);

        scrollablePanel.notifyDataSetChanged();
    }

    private void generateColumnData(ArrayList<String> names) {
        List<DateInfo> dateInfoList = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            DateInfo dateInfo = new DateInfo();
            dateInfo.setDate(names.get(i));
            // The column header's date and week fields both hold the device name.
            dateInfo.setWeek(names.get(i));
            dateInfoList.add(dateInfo);
        }
        scrollablePanelAdapter.setDateInfoList(dateInfoList);
    }

    private void generateRowData(ArrayList<String> dates) {
        for (int i = 0; i < dates.size(); i++) {
            roomId++;
            RoomInfo room = new RoomInfo();
            String roomType = dates.get(i);
            room.setRoomType(roomType);
            room.setRoomId(roomId);

            // Inserting at the front reverses the order, so the last record in the query result
            // becomes the top row; generateContentData inserts the same way to keep the cells
            // matched.
            roomInfoList.add(0, room);
        }
        scrollablePanelAdapter.setRoomInfoList(roomInfoList);
    }

    /**
     * Turns each value row into panel cells, adding the unit of that column to every value that is
     * not empty.
     */
    private void generateContentData(ArrayList<ArrayList<String>> deviceAndRangeContent, ArrayList<String> unitList) {
        for (int i = 0; i < deviceAndRangeContent.size(); i++) {
            List<OrderInfo> orderList = new ArrayList<>();
            for (int j = 0; j < deviceAndRangeContent.get(i).size(); j++) {
                // The unit is chosen by column index, which matches the order of columns from
                // parseUnitJArray.
                String unit = unitList.get(j);
                OrderInfo order = new OrderInfo();
                // Blank cells stay blank with no unit; otherwise a value "1.2" in a column with
                // unit "V" is shown as "1.2(V)".
                if (deviceAndRangeContent.get(i).get(j).equals("")) {
                    order.setGuestName(deviceAndRangeContent.get(i).get(j));
                } else {
                    order.setGuestName(deviceAndRangeContent.get(i).get(j) + "(" + unit + ")");
                }
                order.setBegin(true);
                OrderInfo.Status status = OrderInfo.Status.randomStatus();
                order.setStatus(status);
                orderList.add(order);
            }
            // Inserted at the front, like the rows in generateRowData, and the whole list is
            // passed to the adapter again after each row.
            ordersList.add(0, orderList);
            scrollablePanelAdapter.setOrdersList(ordersList);
        }
    }

    /**
     * Returns the last three characters, or the whole string when it is shorter, or "" for null;
     * for example "12345" gives "345" and "ab" gives "ab".
     */
    private String getLastStr(String str) {
        String tempStr;
        //如果是空字符返回空
        if (str != null) {
            int length = str.length();
            //如果长度小于三直接返回
            if (length >= 3) {
                tempStr = str.substring(str.length() - 3, str.length());
            } else {
                tempStr = str;
            }
            return tempStr;
        }
        return "";
    }

    /**
     * Background CSV export: it signals start on the main thread, writes the file in
     * doInBackground and then reports the result and starts sharing.
     */
    class LocalCsvTask extends AsyncTask<HistoryBean, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the message is handled right after the
            // dialog-show request is queued.
            handler.sendEmptyMessage(EXCEL_SAVE_START);
        }

        @Override
        protected String doInBackground(HistoryBean... historyBeans) {
            return CSVinput(historyBeans[0].getId());
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            // A failed export (null path) clears excelPath, so no earlier file is shared again.
            excelPath = filePath;
            if (filePath != null) {
                Toast.makeText(HistoryInfoActivity.this, getString(R.string.share_save_ok) + "\n" + excelPath, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(HistoryInfoActivity.this, R.string.share_save_fail, Toast.LENGTH_SHORT).show();
            }
            // Sent after excelPath is set, so the handler sees this export's result when it
            // decides whether to share.
            handler.sendEmptyMessage(EXCEL_SAVE_RESULT);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // On cancellation onPostExecute is not called, so no EXCEL_SAVE_RESULT is sent and the
            // dialog is not closed from here.
            Toast.makeText(HistoryInfoActivity.this, R.string.share_save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created with the activity, so it handles messages on the main looper and can touch the
     * dialog; returning false leaves the message open to the handler's own handling.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case EXCEL_SAVE_START:
                    if (!myDialog.isShowing()) {
                        myDialog.show();
                    }
                    break;
                case EXCEL_SAVE_RESULT:
                    if (myDialog.isShowing()) {
                        myDialog.dismiss();
                    }

                    // Shares the file named by excelPath, if the export wrote one.
                    if (excelPath != null) shareCsv();
                    break;
            }
            return false;
        }
    });

    /**
     * Loads every record of the project off the main thread and gives the list to addExcel.
     */
    class ReadDBAsync extends AsyncTask<Void, Void, List<DataBean>> {

        @Override
        protected List<DataBean> doInBackground(Void... voids) {
            // Guards against a null manager by fetching the singleton again, although onCreate
            // already set it.
            if (dataBaseManger == null) {
                dataBaseManger = DataBaseManger.getInstance();
            }
            return dataBaseManger.findDataBeansByHistoryId(historyId + "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<DataBean> list) {
            // A null or empty result leaves the panel unfilled, and findMaxDataBean is never
            // reached in that case.
            if (list != null && list.size() > 0) {
                addExcel(list);
            }
            super.onPostExecute(list);
        }
    }

    private void shareCsv() {
        // SEND_MULTIPLE with a one-item URI list as EXTRA_STREAM; the list is reused and cleared
        // on each call, so only the current file is attached.
        Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");

        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pdf_share));
        if (dataPathStrings != null && !dataPathStrings.isEmpty()) {
            dataPathStrings.clear();
        } else {
            dataPathStrings = new ArrayList<>();
        }
        //如果是7.0.0或以上的系统
        Uri data;
        File file = new File(excelPath);
        // From API 24 on, a content URI from FileProvider with this authority is used; older
        // versions get a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            data = FileProvider.getUriForFile(this, "cem.com.meterboxprobes.provider", file);
        } else
            data = Uri.fromFile(file);

        dataPathStrings.add(data);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, dataPathStrings);
        intent.setType("image/*");
        // The second setType replaces the first, so the intent goes out with type message/rfc822.
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, "MeterboxProbe send email"));
    }

    /**
     * Runs on the export thread: it rebuilds the values and times into the shared fields, turns
     * each row into a numbered map and asks CSVutils to write the file. It returns the path
     * CSVutils gives back, which onPostExecute treats as failure when it is null.
     */
    public String CSVinput(long historyId) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String headPath = "";
        List<DataBean> list = dataBaseManger.findDataBeansByHistoryId(historyId + "");
        DataBean dataBean = dataBaseManger.findMaxDataBean(historyId + "");
        // These fields are reassigned on every export and are used only within this call and its
        // helpers.
        currentNames = parseDeviceJArray(dataBean.getDeviceContent());
        currentUnits = parseUnitJArray(dataBean.getUnitContent());
        meterValueList = new ArrayList<>();
        timeList = new ArrayList<>();
        for (DataBean bean : list) {
            ArrayList<DataInfo> dataInfos = parseContentBeanJArray(bean.getJsonContent());
            // Same layout as the panel: one row per record, each value placed by device name plus
            // unit, so two columns that share a name but differ in unit stay apart.
            if (dataInfos.size() < currentUnits.size()) {// 不完整的记录：每个值按设备名和单位放到对应列，其余列留空
                ArrayList<String> tempList = new ArrayList<>(Collections.nCopies(currentNames.size(), ""));
                for (DataInfo info : dataInfos) {
                    for (int i = 0; i < currentNames.size(); i++) {
                        if (info.getDevice_name().equals(currentNames.get(i))
                                && info.getUnit().equals(currentUnits.get(i)))
                            tempList.set(i, info.getValue());
                    }
                }
                meterValueList.add(tempList);
            } else {
                meterValueList.add(parseContentJArray(bean.getJsonContent()));
            }
            // timeList grows in the same loop as meterValueList, so index i pairs each value row
            // with its time below.
            timeList.add(bean.getTime());
        }
        CSVutils utils = new CSVutils(HistoryInfoActivity.this);
        List<LinkedHashMap<String, String>> datasList = new ArrayList<LinkedHashMap<String, String>>();
        if (meterValueList != null && meterValueList.size() > 0) {
            for (int i = 0; i < meterValueList.size(); i++) {
                LinkedHashMap<String, String> datas = getContentMap(meterValueList.get(i), timeList.get(i));
                datasList.add(datas);
            }
        }
        // Two header rows, names and then units, go ahead of the data. The file name is the
        // current time in yyyyMMddHHmmss form, so two exports in the same second get the same
        // name.
        headPath = utils.createCSVFile(datasList, getFirstTitle(currentNames),
                getSecondTitle(currentUnits), SAVE_EXCEL_PATH, "" + simpleDateFormat.format(new Date()));
        return headPath;
    }

    /**
     * Each parser reads a JSON array string and maps each element with Gson; getAsJsonArray throws
     * if the text is not an array, and the element order sets the column order.
     */
    private ArrayList<String> parseUnitJArray(String unitContent) {
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = parser.parse(unitContent).getAsJsonArray();
        Gson gson = new Gson();
        ArrayList<String> arrayList = new ArrayList<>();
        for (JsonElement element : jsonArray) {
            UnitInfo unitInfo = gson.fromJson(element, UnitInfo.class);
            arrayList.add(unitInfo.getUnit());
        }
        return arrayList;
    }

    /**
     * Gives device names in stored order; together with parseUnitJArray this fixes the column
     * order used by both the panel and the CSV.
     */
    private ArrayList<String> parseDeviceJArray(String deviceContent) {
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = parser.parse(deviceContent).getAsJsonArray();
        Gson gson = new Gson();
        ArrayList<String> arrayList = new ArrayList<>();
        for (JsonElement element : jsonArray) {
            DeviceInfo deviceInfo = gson.fromJson(element, DeviceInfo.class);
            arrayList.add(deviceInfo.getDevice_name());
        }
        return arrayList;
    }

    /**
     * Keeps only the values, so full-length records are placed by position rather than matched by
     * name.
     */
    private ArrayList<String> parseContentJArray(String jsonContent) {
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = parser.parse(jsonContent).getAsJsonArray();
        Gson gson = new Gson();
        ArrayList<String> arrayList = new ArrayList<>();
        for (JsonElement element : jsonArray) {
            DataInfo dataInfo = gson.fromJson(element, DataInfo.class);
            arrayList.add(dataInfo.getValue());
        }
        return arrayList;
    }

    /**
     * Keeps whole DataInfo objects, so short records can be matched by device name and unit.
     */
    private ArrayList<DataInfo> parseContentBeanJArray(String jsonContent) {
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = parser.parse(jsonContent).getAsJsonArray();
        Gson gson = new Gson();
        ArrayList<DataInfo> arrayList = new ArrayList<>();
        for (JsonElement element : jsonArray) {
            DataInfo dataInfo = gson.fromJson(element, DataInfo.class);
            arrayList.add(dataInfo);
        }
        return arrayList;
    }

    /**
     * Numbered keys keep the columns in order: key "1" holds the row label and device i goes under
     * key i+2; for example, names [A, B] give {1: Device Name, 2: A, 3: B}.
     */
    private LinkedHashMap<String, String> getFirstTitle(ArrayList<String> deviceNames) {
        LinkedHashMap<String, String> wordMap = new LinkedHashMap<String, String>();
        wordMap.put("1", "Device Name");
        if (deviceNames != null) {
            for (int i = 0; i < deviceNames.size(); i++) {
                wordMap.put((i + 2) + "", deviceNames.get(i));
            }
        }
        return wordMap;
    }

    /**
     * Same key layout as getFirstTitle, with "DateTime" as the label, so each unit sits under its
     * device name.
     */
    private LinkedHashMap<String, String> getSecondTitle(ArrayList<String> units) {
        LinkedHashMap<String, String> wordMap = new LinkedHashMap<String, String>();
        wordMap.put("1", "DateTime");
        if (units != null) {
            for (int i = 0; i < units.size(); i++) {
                wordMap.put((i + 2) + "", units.get(i));
            }
        }
        return wordMap;
    }

    /**
     * Data row in the same key layout: the time goes under key "1", each value under i+2, and null
     * values become "" so the cell stays empty.
     */
    private LinkedHashMap<String, String> getContentMap(ArrayList<String> content, String time) {
        LinkedHashMap<String, String> valueMap = new LinkedHashMap<String, String>();
        valueMap.put("1", time);
        for (int i = 0; i < content.size(); i++) {
            if (content.get(i) != null)
                valueMap.put((i + 2) + "", content.get(i));
            else
                valueMap.put((i + 2) + "", "");
        }
        return valueMap;
    }
}
