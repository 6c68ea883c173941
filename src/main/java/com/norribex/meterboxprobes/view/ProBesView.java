/*
 * Shows probe readings three ways inside a TabHost: a RecyclerView list, a live line chart with a
 * row of tappable per-device tiles, and a ScrollablePanel grid that gains one row per reading. A
 * segmented radio group switches tabs and tells an optional listener when the chart tab opens.
 * Callers push each reading through addValue, which detects a change in the device set and then
 * feeds addList, addChart and addExcel in that order; reset clears the device, list and grid
 * state. On the chart, up to two tiles can be chosen: the click listener builds one dataset per
 * chosen tile, and each later addValue appends one point per dataset. The constructors inflate and
 * wire every view, so addValue can be called as soon as the view exists.
 */
package com.norribex.meterboxprobes.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.bluetooth.blueble.BleDevice;
import com.norribex.meterboxprobes.R;
import com.norribex.meterboxprobes.adapter.DataListAdapter;
import com.norribex.meterboxprobes.excelview2.DateInfo;
import com.norribex.meterboxprobes.excelview2.OrderInfo;
import com.norribex.meterboxprobes.excelview2.RoomInfo;
import com.norribex.meterboxprobes.excelview2.ScrollablePanelAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.kelin.scrollablepanel.library.ScrollablePanel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProBesView extends RelativeLayout {

    private TabHost tabHost;
    private SegmentedGroup top_radiogroup; //圆角RadioGroup
    private RadioButton top_radio_one, top_radio_two, top_radio_three;   //累计累加三个RadioButton控件

    private RecyclerView datalist_listview;
    private LineChart mChart;
    private LineData lineData;
    private RelativeLayout chart_parent_layout;
    private LinearLayout char_content;

    /**
     * Formats the current time that becomes each grid row's header in generateRowData.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat WEEK_FORMAT = new SimpleDateFormat("EEE", Locale.US);

    private SimpleDateFormat format = new SimpleDateFormat("mm:ss");
    private DataListAdapter adapter;
    private boolean startRecord;
    private boolean deviceRefresh;
    private boolean choose;

    private Context mContext;
    private ArrayList<BleDevice> deviceArrayLists;
    private List<Map<LineDataSet, Float>> datasetList;
    /**
     * Line colours. showSelectChart picks mColors[count % length], so colours repeat once there
     * are more datasets than colours.
     */
    private int[] mColors = ColorTemplate.VORDIPLOM_COLORS;
    /**
     * Width of the visible x range. setLineChart2 sets it to 20, and addEntry uses it to keep the
     * newest points in view.
     */
    private int maxMum = 0;
    /**
     * Bitmap returned by the last getViewBitmap call; the next call recycles it.
     */
    private Bitmap shareBitmap;
    private HorizontalScrollView horizontalScrollView;
    /**
     * Copy of the names last seen by addValue, compared on each call to detect a device change.
     */
    private ArrayList<String> deviceNames;
    private ArrayList<String> meterShows;
    private ArrayList<Float> meterValues;
    private ArrayList<String> unitValues;

    /**
     * Tiles in the same order as char_content's children. The click listener finds a tile by its
     * integer tag, which is this index.
     */
    private ArrayList<ChartValueView> chartValueViewArrayList = new ArrayList<>();
    /**
     * Latest reading per device, indexed like the tiles.
     */
    private ArrayList<Float> yValues = new ArrayList<>();
    /**
     * One slot per device: NaN while its tile is not chosen, otherwise the value to plot. The
     * non-NaN slots map in order onto the datasets in lineData.
     */
    private ArrayList<Float> selectyValues = new ArrayList<>();
    private Map<Integer,Float> selectMap=new HashMap<>();
    /**
     * Number of chosen tiles, kept between 0 and maxChoose by the click listener.
     */
    private int chooseNum = 0;
    /**
     * At most two tiles may be chosen; a tap that would choose a third is ignored.
     */
    private int maxChoose = 2;

    /**
     * Called with true when the chart tab's radio button becomes checked.
     */
    public interface OnChartSelectListener {
        void select(boolean isSelect);
    }

    public OnChartSelectListener chartSelectListener;

    //Excel数据列表
    private List<RoomInfo> roomInfoList = new ArrayList<>();
    /**
     * Row counter for the grid. It is incremented before each row is added, so the first row gets
     * id 1, and reset sets it back to 0.
     */
    private int roomId = 0;
    /**
     * Grid cells, one list per row, newest first to match roomInfoList.
     */
    private List<List<OrderInfo>> ordersList = new ArrayList<>();
    private ScrollablePanelAdapter scrollablePanelAdapter;
    private ScrollablePanel scrollablePanel;

    /**
     * Every constructor stores the context and runs initView, so the tabs, list, chart and grid
     * exist before any addValue call.
     */
    public ProBesView(Context context){
        super(context);
        mContext = context;
        initView();
    }

    public ProBesView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        initView();
    }

    public ProBesView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        // The lists are allocated before the views because addValue compares against
        // deviceArrayLists and deviceNames.
        deviceArrayLists = new ArrayList<>();
        datasetList = new ArrayList<>();
        deviceNames = new ArrayList<>();
        meterShows = new ArrayList<>();
        unitValues = new ArrayList<>();
        meterValues = new ArrayList<>();
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.probesview_layout, null);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // loadTab must run first, because loadUI's listener and the list, chart and grid lookups
        // all go through tabHost.
        loadTab(view);
        loadUI(view);
        loadList();
        loadChart();
        loadExcel();
    }

    /**
     * 数据列表数据表格图表
     *
     * @param view
     */
    private void loadTab(View view) {
        tabHost = (TabHost) view.findViewById(R.id.tabHost);
        tabHost.setup();
        // Tab indexes are 0 for the list, 1 for the chart and 2 for the grid. The radio handler
        // and getViewBitmap depend on this order.
        TabHost.TabSpec listSpec = tabHost.newTabSpec("Tab 1");
        listSpec.setContent(R.id.list_view);
        listSpec.setIndicator("1");
        TabHost.TabSpec chartSpec = tabHost.newTabSpec("Tab 2");
        chartSpec.setIndicator("2");
        chartSpec.setContent(R.id.chart_view);
        TabHost.TabSpec excelSpec = tabHost.newTabSpec("Tab 3");
        excelSpec.setIndicator("3");
        excelSpec.setContent(R.id.excel_view);
        tabHost.addTab(listSpec);
        tabHost.addTab(chartSpec);
        tabHost.addTab(excelSpec);
    }

    /**
     * 圆角radioBtn控件按钮
     *
     * @param homeView
     */
    private void loadUI(View homeView) {
        top_radiogroup = (SegmentedGroup) homeView.findViewById(R.id.top_radiogroup);
        top_radio_one = (RadioButton) homeView.findViewById(R.id.top_radio_one);
        top_radio_two = (RadioButton) homeView.findViewById(R.id.top_radio_two);
        top_radio_three = (RadioButton) homeView.findViewById(R.id.top_radio_three);
        // Each button selects the tab at the same position. Only the chart button also notifies
        // chartSelectListener, and only when a listener is set.
        top_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                switch (i) {
                    case R.id.top_radio_one:
                        tabHost.setCurrentTab(0);
                        break;
                    case R.id.top_radio_two:
                        tabHost.setCurrentTab(1);
                        if (chartSelectListener != null) {
                            chartSelectListener.select(true);
                        }
                        break;
                    case R.id.top_radio_three:
                        tabHost.setCurrentTab(2);
                        break;
                }
            }
        });
    }

    public void setOnChartSelectListener(OnChartSelectListener onchartselect) {
        this.chartSelectListener = onchartselect;
    }

    private void loadList() {
        // tabHost.getChildAt(0) is the same lookup root used for the list, chart and grid views,
        // so it holds the views of all three tabs.
        datalist_listview = (RecyclerView) tabHost.getChildAt(0).findViewById(R.id.datalist_listview);
        adapter = new DataListAdapter(mContext);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        datalist_listview.setLayoutManager(manager);
        datalist_listview.setAdapter(adapter);
    }

    /**
     * Hands the names and display strings to the adapter, and does nothing while adapter is null.
     */
    private void addList(ArrayList<String> deviceNames, ArrayList<String> meterValues) {
        if (adapter != null) {
            adapter.updateData(deviceNames, meterValues);
        }
    }

    private void loadChart() {
        View tabRoot = tabHost.getChildAt(0);
        chart_parent_layout = (RelativeLayout) tabRoot.findViewById(R.id.chart_parent_layout);
        horizontalScrollView = (HorizontalScrollView) tabRoot.findViewById(R.id.chart_hor);
        char_content = (LinearLayout) tabRoot.findViewById(R.id.char_content);
        mChart = (LineChart) tabRoot.findViewById(R.id.charline);
        setLineChart2(mChart);
    }

    /**
     * Starts the chart with an empty LineData and a 20-point visible window. lineData keeps that
     * object, so later calls add to the data the chart draws.
     */
    private void setLineChart2(LineChart lineChart) {
        //禁用右下角显示描述
        mChart.getDescription().setEnabled(false);
        mChart.setData(new LineData());
        mChart.invalidate();
        setMaxMum(20);
        lineData = mChart.getLineData();
    }

    private void setLineChart(LineChart lineChart) {
        lineChart.setDrawGridBackground(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.setVisibleXRangeMaximum(9f);

        lineChart.setVisibleYRangeMaximum(150f, YAxis.AxisDependency.LEFT);
        lineChart.setData(new LineData());
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        YAxis axisLeft = lineChart.getAxisLeft();
        axisLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        axisLeft.setAxisMaximum(100f);
        axisLeft.setAxisMinimum(10f);

        YAxis axisRight = lineChart.getAxisRight();
        axisRight.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        axisRight.setAxisMaximum(100f);
        axisRight.setAxisMinimum(10f);
        lineData = mChart.getLineData();
    }

    public Bitmap getViewBitmap() {
        // A bitmap from the previous call is recycled here, so callers must be done with it before
        // calling again.
        if (shareBitmap != null) {
            if (!shareBitmap.isRecycled()) {
                shareBitmap.recycle();
                shareBitmap = null;
            }
        }
        // Child 1 of the tab content is the chart tab, so the capture shows the chart together
        // with its tile row.
        FrameLayout frameLayout = tabHost.getTabContentView();
        View chartPage = frameLayout.getChildAt(1);
        if (chartPage != null) {
            chartPage.setDrawingCacheEnabled(true);
            chartPage.buildDrawingCache();
            shareBitmap = Bitmap.createBitmap(chartPage.getDrawingCache());
            chartPage.setDrawingCacheEnabled(false);
        }
        return shareBitmap;
    }

    public int getMaxMum() {
        return maxMum;
    }

    public void setMaxMum(int maxMum) {
        this.maxMum = maxMum;
    }

    /**
     * Runs on every reading: it refreshes the tile text, copies chosen devices' readings into
     * their slots, and then appends one point per line through addEntry.
     */
    private void addChart(ArrayList<BleDevice> devices, ArrayList<String> deviceNames, ArrayList<Float> meterValues, ArrayList<String> unitValues) {

        // From here on deviceNames, unitValues and the tile row are indexed by the position in
        // meterValues, so they must be at least as long as meterValues. yValues is a copy: the
        // caller refills its list on every reading and reset() empties it.
        yValues = new ArrayList<>(meterValues);
        // On a device change everything chart-related is rebuilt: the selection count, the slots,
        // the plotted data and the tile row. Lines chosen before the change are dropped.
        if (deviceRefresh) {
            chooseNum = 0;
            selectyValues.clear();
            lineData.clearValues();
            char_content.removeAllViews();
            chartValueViewArrayList.clear();
            for (int i = 0; i < yValues.size(); i++) {
                // There is one slot per device, and NaN means it is not chosen. The click handler
                // puts the device's value in the slot at the moment it is chosen.
                selectyValues.add(i, Float.NaN);
                ChartValueView chartValueView = new ChartValueView(mContext);
                chartValueView.setTag(i);
                // The tile label is the name's last three characters, as returned by getLastStr.
                chartValueView.setContent(getLastStr(deviceNames.get(i)), yValues.get(i) + "", unitValues.get(i));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 0, 10, 0);
                chartValueView.setLayoutParams(layoutParams);
                chartValueView.setOnClickListener(new ChartValueClickListener());
                char_content.addView(chartValueView);
                chartValueViewArrayList.add(chartValueView);
            }
        }
        // Tiles are looked up by position in char_content, so this relies on a tile existing at
        // each index, which the rebuild above creates when the devices change.
        for (int j = 0; j < yValues.size(); j++) {
            ChartValueView chartValueView = (ChartValueView) char_content.getChildAt(j);
            chartValueView.updateValue(yValues.get(j) + "");
            // A chosen slot takes this reading, so the chart follows the live values.
            if (chartValueView.isChoose()) selectyValues.set(j, yValues.get(j));
        }
        // With nothing chosen, lineData has no datasets, so addEntry appends nothing.
        addEntry(selectyValues);
        int len = yValues.size();
    }

    /**
     * Replaces all datasets with one empty line per non-NaN slot, in slot order, so earlier points
     * are discarded on every selection change. Example: [NaN, 3.2, NaN, 5.0] gives two datasets
     * coloured mColors[0] and mColors[1], and datasetList pairs them with 3.2 and 5.0.
     */
    private void showSelectChart(ArrayList<Float> values) {
        lineData.clearValues();
        datasetList.clear();
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).isNaN()) {
            } else {
                Map<LineDataSet, Float> map = new HashMap<>();
                // count is read before the add, so it equals this dataset's index and selects its
                // colour.
                int count = lineData.getDataSetCount();
                int clr = mColors[count % mColors.length];
                LineDataSet set1 = new LineDataSet(null, "DataSet" + count);
                set1.setLabel("");
                set1.setLineWidth(1.5f);
                set1.setCircleRadius(2.5f);
                set1.setColor(clr);
                set1.setCircleColor(Color.rgb(240, 99, 99));
                set1.setHighLightColor(Color.rgb(190, 190, 190));
                set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                set1.setValueTextSize(6f);
                set1.setDrawValues(false);
                lineData.addDataSet(set1);
                map.put(set1, values.get(i));
                datasetList.add(map);
            }
        }
    }

    /**
     * The non-NaN slots, kept in order, line up with the datasets showSelectChart made, so
     * tempList.get(i) is the reading for dataset i. Example: slots [NaN, 3.2, NaN, 5.0] give 3.2
     * to dataset 0 and 5.0 to dataset 1.
     */
    private void addEntry(ArrayList<Float> selectyValues) {
        ArrayList<Float> tempList = new ArrayList<>();
        for (Float f : selectyValues) {
            // NaN marks an unselected device; no reading is NaN, so a reading of -1 is kept.
            if (!f.isNaN()) {
                tempList.add(f);
            }
        }
        for (int i = 0; i < lineData.getDataSetCount(); i++) {
            ILineDataSet set = lineData.getDataSetByIndex(i);
            // Each line's x is its own entry count, so points advance by one per reading and start
            // again at 0 after a rebuild.
            lineData.addEntry(new Entry(set.getEntryCount(), tempList.get(i)), i);
            lineData.notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.setVisibleXRangeMaximum(maxMum);
            // Scrolls so the last maxMum points stay visible. With maxMum 20 and an entry count of
            // 30, the left edge moves to x = 9.
            mChart.moveViewTo(lineData.getEntryCount() - maxMum - 1, 50f, YAxis.AxisDependency.LEFT);
            // The axis style is applied here, on each pass for each dataset, not when the chart is
            // loaded.
            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setEnabled(true);
            xAxis.setDrawAxisLine(true);
            xAxis.setDrawGridLines(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.enableGridDashedLine(10f, 10f, 0f);
            YAxis leftAxis = mChart.getAxisLeft();
            YAxis rightAxis = mChart.getAxisRight();
            leftAxis.setSpaceTop(10f);
            rightAxis.setSpaceTop(10f);
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        }
    }

    private void loadExcel() {
        scrollablePanel = (ScrollablePanel) tabHost.getChildAt(0).findViewById(R.id.scrollable_panel);
        scrollablePanelAdapter = new ScrollablePanelAdapter();
        scrollablePanel.setPanelAdapter(scrollablePanelAdapter);
    }

    /**
     * Adds one grid row per call, made of a timestamp header, column headers from the names and
     * one cell per display string, then redraws the panel.
     */
    private void addExcel(ArrayList<BleDevice> devices, ArrayList<String> deviceNames, ArrayList<String> meterValues) {
        generateRowData();
        generateColumnData(deviceNames);
        generateContentData(meterValues);
        scrollablePanel.notifyDataSetChanged();
    }

    private void generateColumnData(ArrayList<String> deviceNames) {
        List<DateInfo> dateInfoList = new ArrayList<>();
        for (int i = 0; i < deviceNames.size(); i++) {
            DateInfo dateInfo = new DateInfo();
            // Both header fields get the name's last three characters.
            dateInfo.setDate(getLastStr(deviceNames.get(i)));
            dateInfo.setWeek(getLastStr(deviceNames.get(i)));
            dateInfoList.add(dateInfo);
        }
        scrollablePanelAdapter.setDateInfoList(dateInfoList);
        // On a device change the panel is also redrawn here, before addExcel's own redraw.
        if (deviceRefresh) {
            scrollablePanel.notifyDataSetChanged();
        }
    }

    private void generateRowData() {
        RoomInfo info;
        roomId++;
        info = new RoomInfo();
        info.setRoomType(TIME_FORMAT.format(new Date()));
        info.setRoomId(roomId);
        // Inserted at index 0 so the newest reading is the top row. generateContentData also
        // inserts at 0, which keeps rows and cells aligned.
        roomInfoList.add(0, info);
        scrollablePanelAdapter.setRoomInfoList(roomInfoList);
    }

    private void generateContentData(ArrayList<String> meterValues) {
        List<OrderInfo> list;
        OrderInfo orderInfo;
        list = new ArrayList<>();
        for (int i = 0; i < meterValues.size(); i++) {
            orderInfo = new OrderInfo();
            // Each cell shows that device's display string, in meterShows order.
            orderInfo.setGuestName(meterValues.get(i));
            orderInfo.setBegin(true);
            orderInfo.setStatus(OrderInfo.Status.randomStatus());
            list.add(orderInfo);
        }
        ordersList.add(0, list);
        scrollablePanelAdapter.setOrdersList(ordersList);
    }

    /**
     * Returns the last three characters, the whole string if it is shorter, or an empty string for
     * null. For example "abcdef" gives "def" and "ab" gives "ab".
     */
    private String getLastStr(String string) {
        String name = "";
        if (string != null) {
            if (string.length() >= 3) {
                name = string.substring(string.length() - 3, string.length());
            } else {
                name = string;
            }
        }
        return name;
    }

    /**
     * 添加读取到的数据
     *
     * @param devices
     * @param deviceNames
     * @param meterShows
     * @param unitValues
     * @param meterValues
     */
    public void addValue(ArrayList<BleDevice> devices, ArrayList<String> deviceNames, ArrayList<String> meterShows, ArrayList<String> unitValues, ArrayList<Float> meterValues) {
        // Both containsAll checks make the comparison ignore order and duplicates; the names are
        // compared in order. Any added or removed device, or values in another order, sets
        // deviceRefresh, which rebuilds the chart tiles and clears the selection. The first call
        // with a non-empty list always counts as a change.
        if (!deviceArrayLists.containsAll(devices) || !devices.containsAll(deviceArrayLists) || !this.deviceNames.equals(deviceNames)) {
            deviceRefresh = true;
            deviceArrayLists.clear();
            deviceArrayLists.addAll(devices);
            this.deviceNames.clear();
            this.deviceNames.addAll(deviceNames);
        } else {
            deviceRefresh = false;
        }
        // These fields keep the caller's list objects, not copies, so reset's clear calls empty
        // the caller's lists.
        this.unitValues = unitValues;
        this.meterShows = meterShows;
        this.meterValues = meterValues;
        // The list and grid use the stored copy of the names while addChart gets the caller's
        // list; both hold the same content at this point.
        addList(this.deviceNames, meterShows);
        addChart(deviceArrayLists, deviceNames, meterValues, unitValues);
        addExcel(deviceArrayLists, this.deviceNames, meterShows);
    }

    /**
     * 是图表重新开始
     */
    public void reset() {
        // Emptying deviceArrayLists and deviceNames makes the next non-empty addValue count as a
        // device change, which rebuilds the tiles and the selection.
        deviceArrayLists.clear();
        deviceNames.clear();
        meterShows.clear();
        meterValues.clear();
        roomInfoList.clear();
        roomId = 0;
        addList(deviceNames, meterShows);
        // Clears the chart data but not the tiles, chooseNum or selectyValues; those are reset on
        // the next addValue that sees a device change.
        lineData.clearValues();
        // addExcel still runs generateRowData after the clears, so the grid gets a new row stamped
        // with the current time and an empty cell list.
        addExcel(deviceArrayLists, deviceNames, meterShows);
    }

    /**
     * Handles a tap on a tile, toggling whether that device is plotted, within the two-tile limit.
     */
    class ChartValueClickListener implements OnClickListener {

        public void onClick(View view) {
            // The tag is the tile's index, set in addChart, and it indexes
            // chartValueViewArrayList, selectyValues and yValues alike.
            int tag = (int) view.getTag();
            ChartValueView chartValueView = chartValueViewArrayList.get(tag);
            choose = chartValueView.isChoose();
            // Below the limit, a tap toggles the tile in either direction.
            if (chooseNum < maxChoose) {
                //如果选择的数量小于所要求的数量
                if (choose) {
                    //如果曾经已经被选中了
                    chooseNum--;
                    selectyValues.remove(tag);
                    selectyValues.add(tag, Float.NaN);
                } else {
                    //如果曾经没被选中
                    chooseNum++;
                    Float slotValue = selectyValues.get(tag);
                    if (slotValue != null) {
                        selectyValues.remove(tag);
                        // The slot takes the tile's latest reading, so the new line has a value
                        // before the next addValue arrives.
                        selectyValues.add(tag, yValues.get(tag));
                    }
                }
                // When the last tile is unchosen, the chart is emptied rather than rebuilt.
                if (chooseNum == 0) {
                    lineData.clearValues();
                    datasetList.clear();
                } else {
                    showSelectChart(selectyValues);
                }
                // The tile's state is flipped after its slot is updated, so isChoose() in addChart
                // agrees with selectyValues.
                choose = !choose;
                chartValueView.setChoose(choose);
            } else {
                if (choose) {
                    //如果曾经已经被选中了
                    chooseNum--;
                    selectyValues.remove(tag);
                    selectyValues.add(tag, Float.NaN);
                    showSelectChart(selectyValues);
                    choose = !choose;
                    chartValueView.setChoose(choose);
                }
            }
        }
    }
}
