/*
 * Shows live readings from connected BLE meters in three tabs, switched by a segmented radio
 * group: a list, a line chart of up to two chosen meters, and a table that grows by one
 * time-stamped row per reading. Callers push each set of readings through addValue. addValue first
 * decides whether the device set changed, then feeds the list adapter, the chart and the table in
 * that order. The chart keeps one selection slot per device (selectyValues, selectUnits), indexed
 * like the value buttons under the chart, and the click listener rebuilds the line data sets from
 * those slots. reset and resetValue clear stored readings and displayed data between sessions.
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
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.bluetooth.blueble.BleDevice;
import com.norribex.meterboxprobes.R;
import com.norribex.meterboxprobes.adapter.DataListAdapter;
import com.norribex.meterboxprobes.chart.TimeValueFormatter;
import com.norribex.meterboxprobes.excelview2.DateInfo;
import com.norribex.meterboxprobes.excelview2.OrderInfo;
import com.norribex.meterboxprobes.excelview2.RoomInfo;
import com.norribex.meterboxprobes.excelview2.ScrollablePanelAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.kelin.scrollablepanel.library.ScrollablePanel;
import com.tjy.Tools.log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The layout is inflated and wired in every constructor, so the view is usable as soon as it
 * exists.
 */
public class LeftOneContentView extends RelativeLayout {

    private SegmentedGroup top_radiogroup;
    private RadioButton top_radio_one, top_radio_two, top_radio_three;
    private RecyclerView datalist_listview;
    private HorizontalScrollView horizontalScrollView;
    private LinearLayout char_content;
    private DataListAdapter adapter;
    private LineChart mChart;
    private TextView leftUnit;
    private TextView rightUnit;
    private SimpleDateFormat format = new SimpleDateFormat("mm:ss");
    private LineData lineData;
    private ScrollablePanelAdapter scrollablePanelAdapter;
    /**
     * Formats the wall-clock time used as each table row's label.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat WEEK_FORMAT = new SimpleDateFormat("EEE", Locale.US);

    private ScrollablePanel scrollablePanel;

    /**
     * Copy of the device list from the last addValue, compared with each new list to decide
     * deviceRefresh.
     */
    private ArrayList<BleDevice> deviceArrayLists;
    private List<Map<LineDataSet,Float>> datasetList;
    private ArrayList<String> deviceNames;
    /**
     * meterShows, unitValues and meterValues hold the caller's own list objects from the last
     * addValue rather than copies. reset clears meterShows and meterValues, which empties the
     * caller's lists as well.
     */
    private ArrayList<String> meterShows;
    private ArrayList<String> unitValues;
    private ArrayList<Float> meterValues;
    /**
     * Owned by this view: the next getViewBitmap call recycles it, so callers must not keep using
     * an earlier result.
     */
    private Bitmap shareBitmap;
    /**
     * True when the latest addValue saw a different device set or name list. It makes addChart
     * rebuild the value buttons and selection, and makes generateColumnData refresh the panel.
     */
    private boolean deviceRefresh;
    private TabHost tabHost;
    private int [] mColors=ColorTemplate.VORDIPLOM_COLORS;
    /**
     * Largest number of x positions visible at once; setLineChart2 sets it to 20.
     */
    private int maxMum=0;
    /**
     * Filled on each reading with the chosen devices' values in device order, handed to addEntry,
     * then cleared.
     */
    private ArrayList<Float> plotValues = new ArrayList<>();//选中的仪表值
    private ArrayList<Float> yValues = new ArrayList<>();//连接的全部仪表值
    /**
     * One slot per device, indexed like the value buttons' tags: NaN when unchosen, otherwise the
     * reading at the moment it was chosen. selectUnits runs in parallel, holding the placeholder
     * "unit" for unchosen slots.
     */
    private ArrayList<Float> selectyValues = new ArrayList<>();//选中的仪表值
    private ArrayList<String> selectUnits = new ArrayList<>();//选中的单位
    /**
     * Kept between 0 and maxChoose by the click listener.
     */
    private int chooseNum=0;//当前选中的数量
    private Date startDate,endDate;
    private boolean choose;
    private boolean chartViewChange;
    private boolean startRecord;
    /**
     * At most two meters are plotted, one per Y axis.
     */
    private int maxChoose=2;
    private RelativeLayout chart_parent_layout;
    public OnChartSelectListener chartSelectListener;
    public LeftOneContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // mContext must be set before initView because loadList hands it to the adapter and layout
        // manager.
        mContext=context;
        initView();
    }

    public LeftOneContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        initView();
    }

    public LeftOneContentView(Context context) {
        super(context);
        mContext=context;
        initView();
    }


    /**
     * Order matters: loadTab must come first because loadUI, loadList, loadChart and loadExcel all
     * look up views through tabHost. loadChart must also run before any addValue, since it creates
     * the chart's LineData.
     */
    private void initView(){
        deviceArrayLists=new ArrayList<>();
        datasetList=new ArrayList<>();
        deviceNames=new ArrayList<>();
        meterShows=new ArrayList<>();
        unitValues=new ArrayList<>();
        meterValues=new ArrayList<>();
        // Inflated without a parent, so its size comes from the MATCH_PARENT params given to
        // addView.
        View contain_layout = ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.probesview_layout, null);
        this.addView(contain_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadTab(contain_layout);
        loadUI(contain_layout);
        loadList();
        loadChart();
        loadExcel();
    }

    /**
     * Tab order gives indices 0 (list), 1 (chart) and 2 (table), which the radio listener passes
     * to setCurrentTab.
     */
    private void loadTab(View contain_layout) {
        tabHost = (TabHost) contain_layout.findViewById(R.id.tabHost);
        // A TabHost found in a layout needs setup before tabs can be added.
        tabHost.setup();

        TabHost.TabSpec tabPage_1 = tabHost.newTabSpec("Tab 1");
        tabPage_1.setContent(  R.id.list_view);
        tabPage_1.setIndicator("1");

        TabHost.TabSpec tabPage_2 = tabHost.newTabSpec("Tab 2");
        tabPage_2.setIndicator("2");
        tabPage_2.setContent( R.id.chart_view);

        TabHost.TabSpec tabPage_3 = tabHost.newTabSpec("Tab 3");
        tabPage_3.setIndicator("3");
        tabPage_3.setContent( R.id.excel_view);

        tabHost.addTab(tabPage_1);
        tabHost.addTab(tabPage_2);
        tabHost.addTab(tabPage_3);
    }

    private void loadUI(View contain_layout) {
        top_radiogroup=(SegmentedGroup)contain_layout.findViewById(R.id.top_radiogroup);
        top_radio_one=(RadioButton)contain_layout.findViewById(R.id.top_radio_one);
        top_radio_two=(RadioButton)contain_layout.findViewById(R.id.top_radio_two) ;
        top_radio_three=(RadioButton)contain_layout.findViewById(R.id.top_radio_three) ;
        // Maps each segment to its tab index. Only the chart segment notifies the listener, on
        // every check, and nothing is sent when leaving the chart.
        top_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                switch (i) {
                    case R.id.top_radio_one:
                        tabHost.setCurrentTab(0);
                        break;
                    case R.id.top_radio_two:
                        tabHost.setCurrentTab(1);
                        if(chartSelectListener!=null) {
                            chartSelectListener.select(true);
                        }
                        break;
                    case R.id.top_radio_three:
                        tabHost.setCurrentTab(2);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    public void setOnChartSelectListener(OnChartSelectListener chartSelectListener){
        this.chartSelectListener=chartSelectListener;
    }

    /**
     * Empties every line's entries but keeps the data sets, so the current selection and axis
     * colors survive. Table rows and values are cleared too, while roomId keeps counting.
     */
    public void resetValue(){
        if (mChart!=null && mChart.getLineData()!=null){
            for (int i = 0; i < mChart.getLineData().getDataSetCount(); ++i) {
                mChart.getLineData().getDataSetByIndex(i).clear();
            }
            mChart.invalidate();
        }

        ordersList.clear();
        roomInfoList.clear();
        scrollablePanel.notifyDataSetChanged();
    }

    private void loadList() {
        datalist_listview=(RecyclerView)tabHost.getChildAt(0).findViewById(R.id.datalist_listview);
        adapter=new DataListAdapter(mContext);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        datalist_listview.setLayoutManager(layoutManager);
        datalist_listview.setAdapter(adapter);
    }

    /**
     * The adapter receives names and display strings side by side, in device order.
     */
    private void addList(ArrayList<String> deviceList, ArrayList<String> meterShowInfos){
        if (adapter!=null) {
            adapter.updateData(deviceList, meterShowInfos);
        }
    }
    private void loadChart() {
        View tabRoot = tabHost.getChildAt(0);
        chart_parent_layout=(RelativeLayout)tabRoot.findViewById(R.id.chart_parent_layout);
        horizontalScrollView=(HorizontalScrollView)tabRoot.findViewById(R.id.chart_hor);
        char_content=(LinearLayout)tabRoot.findViewById(R.id.char_content);
        leftUnit=(TextView)tabRoot.findViewById(R.id.left_unit);
        rightUnit=(TextView)tabRoot.findViewById(R.id.right_unit);
        mChart=(LineChart)tabRoot.findViewById(R.id.charline);
        // Touch is off, so the visible window moves only through moveViewTo in addEntry.
        mChart.setTouchEnabled(false);
        Description description=new Description();
        description.setEnabled(false);
        mChart.setDescription(description);
        Legend legend=mChart.getLegend();
        legend.setEnabled(false);
        setLineChart2(mChart);
    }




    /**
     * Maps an x position to a timestamp by spreading the span from startDate to endDate evenly
     * over the chart's total entry count. Returns an empty string unless startDate is set.
     */
    private String getFormattedDate(float fixValue, LineChart chart) {
        SimpleDateFormat simpleLongDateFormat=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            long mill = 0;
        try {
            if (startDate!=null && endDate!=null&& fixValue>0){

                // Each x unit spans (end - start) / entry count milliseconds, using long division.
                // For example, start 0, end 60000 ms and 60 entries give 1000 ms per unit, so x =
                // 5 maps to 5000 ms after start. An entry count of zero throws and lands in the
                // catch.
                mill = (long) (fixValue*((endDate.getTime()-startDate.getTime())/chart.getLineData().getEntryCount()))+startDate.getTime() ;
                return   simpleLongDateFormat.format(new Date(mill));
            }else if (fixValue==0 && startDate!=null){
                return simpleLongDateFormat.format(startDate);
            }

        } catch (Exception e) {
            return  "";
        }

            return "";
    }

    /**
     * Gives the chart an empty LineData up front so lineData is non-null when readings arrive.
     * Data sets are only added once a value button is chosen.
     */
    private void setLineChart2(LineChart mChart) {
        mChart.getDescription().setEnabled(false);

        mChart.setData(new LineData());
        mChart.invalidate();
        setMaxMum(20);
        mChart.setDrawBorders(true);
        lineData = mChart.getLineData();
        mChart.getXAxis().setValueFormatter(new TimeValueFormatter(mChart));
        /***X轴设置显示位置在底部***/
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Four X labels, not forced, so the library may place them at rounded positions.
        xAxis.setLabelCount(4,false);

        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.enableGridDashedLine(10,10,0);
        xAxis.setAxisLineColor(getResources().getColor(R.color.black));
        xAxis.setAxisLineWidth(1f);

        // 获取左边Y轴
        YAxis leftAxis = mChart.getAxisLeft();
        // 获取右边y轴及其属性设置
        YAxis rightAxis = mChart.getAxisRight();
        // 设置y轴线宽度
        leftAxis.setAxisLineWidth(1f);
        rightAxis.setAxisLineWidth(1f);
        // 设置Y轴坐标点的数量
        leftAxis.setLabelCount(9, true);
        // Leaves 10 percent headroom above the highest value on both axes.
        leftAxis.setSpaceTop(10f);
        rightAxis.setSpaceTop(10f);
        // 坐标轴线颜色
        leftAxis.setAxisLineColor(getResources().getColor(R.color.black));
        rightAxis.setAxisLineColor(getResources().getColor(R.color.black));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.enableGridDashedLine(10, 10, 0);
        rightAxis.setDrawGridLines(false);
    }


    /**
     * Renders the tab content's second child through its drawing cache. If that child is missing,
     * it returns null after recycling the previous bitmap.
     */
    public Bitmap getViewBitmap() {
        if (shareBitmap!=null && !shareBitmap.isRecycled()){
            shareBitmap.recycle();
            shareBitmap =null;
        }
        View v=tabHost.getTabContentView().getChildAt(1);
        if (v!=null){
            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache();
            shareBitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);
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
     * When deviceRefresh is set, deviceList and units are read at the same indices as values, so
     * each must have at least as many entries.
     */
    private void addChart(ArrayList<BleDevice> devices, ArrayList<String> deviceList,
                          ArrayList<Float> values, ArrayList<String> units){
        // A copy: the caller refills its list on every reading and reset() empties it.
        yValues = new ArrayList<>(values);//连接的仪表值
        //初始化选中数据
        if(deviceRefresh){
            // A device change drops every chosen meter and every data set, so nothing is plotted
            // until a value button is clicked again.
            chooseNum=0;
            selectyValues.clear();
            selectUnits.clear();
            lineData.clearValues();
            char_content.removeAllViews();
            chartValueViewArrayList.clear();
            for (int i = 0; i < yValues.size(); i++) {
                selectyValues.add(i,Float.NaN);
                selectUnits.add(i,"unit");
                // These NaN placeholders are dropped by addEntry and cleared at the end of this
                // call.
                plotValues.add(i,Float.NaN);
                ChartValueView chartView=new ChartValueView(mContext);
                // The tag is the device index, which the click listener uses to find the matching
                // selection slot.
                chartView.setTag(i);
                chartView.setUnit(units.get(i));
                chartView.setContent(getLastStr(deviceList.get(i)),yValues.get(i)+"", units.get(i));
                log.e("=======397========== "+getLastStr(deviceList.get(i))+ yValues.get(i)+ units.get(i));
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0,0,10,0);
                chartView.setLayoutParams(params);
                chartView.setOnClickListener(new ChartValueClickListener());
                char_content.addView(chartView);
                chartValueViewArrayList.add(chartView);
            }
        }
        for(int j=0;j<yValues.size();j++){
            // Child j is device j because buttons are added in device order; a missing child is
            // skipped.
            ChartValueView chartValueView = (ChartValueView) char_content.getChildAt(j);
            if (chartValueView != null) {
                chartValueView.updateValue(yValues.get(j) + "");
                if (chartValueView.isChoose()) {
                    // Chosen readings are appended in device order, which lets addEntry match the
                    // ith non-NaN value to the ith data set.
                    plotValues.add(yValues.get(j));
                }
            }
        }

        addEntry(plotValues);
        plotValues.clear();
    }

    /**
     * Rebuilds every data set from the slots: one new empty set per non-NaN slot, in device order,
     * plus the matching non-placeholder units.
     */
    private void showSelectChart(ArrayList<Float> fs,ArrayList<String> units){
        lineData.clearValues();
        datasetList.clear();
        leftRightUnits.clear();
       // For example, units ["unit","V","unit","A"] give leftRightUnits ["V","A"], so the left
       // label shows V and the right label shows A.
       for(int j=0;j<units.size();j++){
            if (!units.get(j).equals("unit")){
                leftRightUnits.add(units.get(j));
                log.e(j+"========="+units.get(j));
            }
        }
        for(int i=0;i<fs.size();i++){
            // NaN marks an unselected device; no reading is NaN, so a reading of -1 still counts.
            if (!fs.get(i).isNaN()){
                Map<LineDataSet,Float> setValueMap=new HashMap<>();
                int setCount = lineData.getDataSetCount();
                // Sets start empty, so changing the selection restarts the visible lines from x =
                // 0.
                LineDataSet set0 = new LineDataSet(null,"DataSet"+setCount);
                set0.setLabel("");
                set0.setLineWidth(1.5f);
                set0.setCircleRadius(2.5f);
                set0.setCircleColor(Color.rgb(240, 99, 99));
                set0.setHighLightColor(Color.rgb(190, 190, 190));
                set0.setAxisDependency(YAxis.AxisDependency.LEFT);
                set0.setValueTextSize(6);
                set0.setDrawValues(false);
                lineData.addDataSet(set0);
                setValueMap.put(set0,fs.get(i));
                datasetList.add(setValueMap);
            }
        }
       // The first set is drawn red on the left axis. A second set is drawn black on the right
       // axis, and the right axis is shown only when that second set exists.
       if (lineData.getDataSetCount()>0) {
           if (lineData.getDataSetCount()>1){
               mChart.getAxisRight().setEnabled(true);
               LineDataSet  set1=(LineDataSet)lineData.getDataSetByIndex(1);
               set1.setColor(getResources().getColor(R.color.black));
               set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
           }else {
               mChart.getAxisRight().setEnabled(false);
           }
           LineDataSet  set0=(LineDataSet)lineData.getDataSetByIndex(0);
           set0.setColor(getResources().getColor(R.color.actionsheet_red));
       }


        // A count above two leaves both labels unchanged.
        if (leftRightUnits.size() == 1) {
            leftUnit.setText(leftRightUnits.get(0));
            rightUnit.setText("");
        } else if (leftRightUnits.size() == 2) {
            leftUnit.setText(leftRightUnits.get(0));
            rightUnit.setText(leftRightUnits.get(1));
        }else if (leftRightUnits.size()==0){
            leftUnit.setText("");
            rightUnit.setText("");
        }




    }

    // 将选中的仪表值（NaN 表示未选中）依次追加到各条曲线
    private void addEntry(ArrayList<Float> values){
        ArrayList<Float> chooseValues=new ArrayList<>();
        for (Float f:values){
            if (!f.isNaN()){
                chooseValues.add(f);
            }
        }
        // chooseValues.get(i) expects at least as many non-NaN values as data sets; both come from
        // the same choices in device order.
        for (int i=0;i<lineData.getDataSetCount();i++){
            ILineDataSet set=lineData.getDataSetByIndex(i);
            lineData.addEntry(new Entry(set.getEntryCount(),chooseValues.get(i)),i);
            lineData.notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.setVisibleXRangeMaximum(maxMum);
            // Aims the left edge at total entries across all sets minus maxMum minus 1. For
            // example, one set of 30 points with maxMum 20 starts the view at x = 9, showing up to
            // x = 29.
            mChart.moveViewTo(lineData.getEntryCount()-maxMum-1,50f,YAxis.AxisDependency.LEFT);
        }
    }

    class ChartValueClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            int k= (Integer) v.getTag();
            ChartValueView chartView= chartValueViewArrayList.get(k);
            choose = chartView.isChoose();
            // Below the limit, a click toggles the button either way. At the limit, only a chosen
            // button can be cleared; with two chosen, clicking a third does nothing.
            if (chooseNum < maxChoose) {
                if (choose) {
                    chartViewChange=true;
                    chooseNum--;
                    selectyValues.remove(k);
                    selectyValues.add(k, Float.NaN);
                    selectUnits.remove(k);
                    selectUnits.add(k, "unit");
                } else {
                    chartViewChange=true;
                    chooseNum++;
                   if (selectyValues.get(k)!=null) {
                       selectyValues.remove(k);
                       // Stores the device's latest reading; any value other than NaN marks the
                       // slot as selected.
                       selectyValues.add(k, yValues.get(k));
                       selectUnits.remove(k);
                       selectUnits.add(k, chartView.getUnit());
                   }
                }
                // Clearing the last choice empties the chart directly instead of rebuilding it.
                if(chooseNum==0){
                    leftUnit.setText("");
                    rightUnit.setText("");
                    lineData.clearValues();
                    datasetList.clear();
                    mChart.invalidate(); //刷新图表
                }else {
                    mChart.getXAxis().setValueFormatter(new TimeValueFormatter(mChart));
                    showSelectChart(selectyValues,selectUnits);
                }
                // The button flips after the slots are updated, so addChart's isChoose check
                // reflects the new choice from the next reading on.
                choose= !choose;
                chartView.setChoose(choose);
            }else{
                if (choose) {
                    chartViewChange=true;
                    chooseNum--;
                    selectyValues.remove(k);
                    selectyValues.add(k, Float.NaN);
                    selectUnits.remove(k);
                    selectUnits.add(k, "unit");
                    mChart.getXAxis().setValueFormatter(new TimeValueFormatter(mChart));
                    showSelectChart(selectyValues,selectUnits);
                    choose= !choose;
                    chartView.setChoose(choose);

                }
            }

        }
    }



    /**
     * Index equals the button's tag and its device index; rebuilt whenever deviceRefresh is true.
     */
    private ArrayList<ChartValueView> chartValueViewArrayList=new ArrayList<>();
    private Context mContext;

    /**
     * Units of the chosen sets in device order; index 0 labels the left axis and index 1 the
     * right.
     */
    private ArrayList<String> leftRightUnits=new ArrayList<>();
    /**
     * roomInfoList and ordersList each gain one entry per reading, inserted at the front so the
     * newest reading is the top row.
     */
    private List<RoomInfo> roomInfoList=new ArrayList<>();
    /**
     * Counts rows since the last reset; resetValue does not zero it.
     */
    private int roomId=0;
    private List<List<OrderInfo>> ordersList = new ArrayList<>();
    private void loadExcel() {
        scrollablePanel=(ScrollablePanel)tabHost.getChildAt(0).findViewById(R.id.scrollable_panel);
        scrollablePanelAdapter=new ScrollablePanelAdapter();
        scrollablePanel.setPanelAdapter(scrollablePanelAdapter);
    }

    /**
     * Adds the time row first, then rebuilds the column headers, then adds the matching row of
     * values.
     */
    private void addExcel(ArrayList<BleDevice> devices, ArrayList<String> deviceList, ArrayList<String> mesValues){
        generateRowData();//增加  时间
        generateColumnData(deviceList);//增加  列名  即 仪表名称
        generateContentData(mesValues);//增加  列值  即  仪表值

        scrollablePanel.notifyDataSetChanged();
    }

    /**
     * Headers are rebuilt from the names on every reading; the date and week fields both get the
     * name's last three characters.
     */
    private void generateColumnData(ArrayList<String> deviceList) {
        List<DateInfo> dateInfoList = new ArrayList<>();
        for(int i=0;i<deviceList.size();i++){
            DateInfo _dateInfo = new DateInfo();
            _dateInfo.setDate(getLastStr(deviceList.get(i)));
            _dateInfo.setWeek(getLastStr(deviceList.get(i)));
            dateInfoList.add(_dateInfo);
        }

        scrollablePanelAdapter.setDateInfoList(dateInfoList);

        if(deviceRefresh){
            scrollablePanel.notifyDataSetChanged();
        }

    }


    /**
     * roomId increases by one per reading, so the third reading after reset gets id 3.
     */
    private void generateRowData() {
        roomId++;
        RoomInfo roomInfo = new RoomInfo();
        // The label is the time the reading is added, not a time sent by the meter.
        roomInfo.setRoomType(TIME_FORMAT.format(new Date()));
        roomInfo.setRoomId(roomId);
        roomInfoList.add(0,roomInfo);
        scrollablePanelAdapter.setRoomInfoList(roomInfoList);
    }

    /**
     * One cell per display string, in the same device order as the headers.
     */
    private void generateContentData(ArrayList<String> values) {
        List<OrderInfo> orderInfoList = new ArrayList<>();
        for(int i=0;i<values.size();i++){
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setGuestName(values.get(i));
            orderInfo.setBegin(true);
            orderInfo.setStatus(OrderInfo.Status.randomStatus());
            orderInfoList.add(orderInfo);

        }
        ordersList.add(0,orderInfoList);
        scrollablePanelAdapter.setOrdersList(ordersList);
    }




    /**
     * 取字符串后三位
     */
    private String getLastStr(String s) {
        // For example, "ABC1234" gives "234", "AB" stays "AB", and null gives an empty string.
        if (s!=null){
            return s.length()>=3?s.substring(s.length()-3,s.length()):s;
        }
        return "";
    }




    public void addValue(ArrayList<BleDevice> devices,
                         ArrayList<String> deviceList,
                         ArrayList<String> meterShowInfos,
                         ArrayList<String> unitValues,
                         ArrayList<Float> meterValues) {
        // Compares the two device lists as sets, ignoring order and duplicates, and the names in
        // order. A change in membership or in the order of the values sets deviceRefresh, which
        // rebuilds the value buttons and clears the chart selection.
        if (deviceArrayLists.containsAll(devices) && devices.containsAll(deviceArrayLists) && deviceNames.equals(deviceList)){
            deviceRefresh=false;
        }else {
            deviceRefresh=true;
            deviceArrayLists.clear();
            deviceArrayLists.addAll(devices);
            deviceNames.clear();
            deviceNames.addAll(deviceList);
        }
        // These three keep the caller's lists by reference, whereas the devices and names above
        // are copied.
        this.unitValues=unitValues;
        this.meterShows=meterShowInfos;
        this.meterValues=meterValues;
        // List, chart and table are fed in that order on every call. addChart and
        // generateColumnData both read the deviceRefresh value set just above.
        addList(deviceNames,meterShowInfos);
        addChart(deviceArrayLists,deviceList,meterValues,unitValues);
        addExcel(deviceArrayLists,deviceNames,meterShowInfos);

    }

    public void reset() {
        // With the stored device lists empty, the next addValue with any device counts as a device
        // change and rebuilds the value buttons.
        deviceArrayLists.clear();
        deviceNames.clear();
        meterShows.clear();
        meterValues.clear();
        roomInfoList.clear();
        roomId=0;
        addList(deviceNames,meterShows);
        // Removes every data set, unlike resetValue, which keeps them empty. Selection slots and
        // value buttons stay until the next device change.
        lineData.clearValues();
        // Even with empty lists, this adds one time-stamped row with no values and sets roomId to
        // 1.
        addExcel(deviceArrayLists,deviceNames,meterShows);

    }

    /**
     * This class calls select(true) each time the chart segment is checked.
     */
    public interface OnChartSelectListener{
        public void select(boolean isShow);
    }
}
