/*
 * Builds a two-tab panel that shows live BLE probe readings in a list and keeps a table of saved
 * results, with a segmented radio group that switches tabs and a badge placed over the group's
 * container. Every constructor runs initView, which inflates the layout, sets up the tabs, the
 * radio group, the list and the result panel, and then binds the badge to the container that
 * loadUI found. addValue feeds the list and rebuilds the table's columns when the set of devices
 * changes. addAvgResult and addResult each put one timestamped row with its cells at the top of
 * the table, and reset and resetValue empty these structures and refresh the views.
 */
package com.norribex.meterboxprobes.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import com.kelin.scrollablepanel.library.ScrollablePanel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import q.rorbin.badgeview.QBadgeView;

public class LeftTwoContentView extends RelativeLayout {

    private Context mContext;

    /**
     * Time format for the row headers of the result panel
     */
    public static final SimpleDateFormat TIME_FORMAT =
            new SimpleDateFormat("HH:mm:ss");

    /**
     * Short weekday name format
     */
    public static final SimpleDateFormat WEEK_FORMAT =
            new SimpleDateFormat("EEE", Locale.US);

    private TabHost tabHost;
    private RecyclerView datalist_listview;
    private DataListAdapter adapter;
    /**
     * A copy of the last device set given to addValue, used only to detect changes in membership.
     * It is refilled, not replaced, so later edits to the caller's list do not affect the
     * comparison.
     */
    private ArrayList<BleDevice> deviceArrayLists;
    private ArrayList<String> deviceNames;
    private ArrayList<String> meterShows;
    private ArrayList<String> unitValues;
    private ArrayList<Float> meterValues;
    private RelativeLayout radiogroup_rl;
    private RadioButton top_radio_one;
    private RadioButton top_radio_two;
    private SegmentedGroup top_radiogroup;
    /**
     * addValue sets this to true only when the device set changed, and generateColumnData checks
     * it before redrawing the panel.
     */
    private boolean deviceRefresh;

    private QBadgeView qBadgeView;

    /**
     * Column headers of the result panel, one per device name.
     */
    List<DateInfo> dateInfoList = new ArrayList<>();
    private ScrollablePanelAdapter scrollablePanelAdapter;
    private ScrollablePanel scrollablePanel;
    private List<RoomInfo> roomInfoList = new ArrayList<>();
    /**
     * Counts the rows added since the view was built. resetValue clears the rows but not this
     * counter, so ids keep rising across resets.
     */
    private int roomId = 0;
    /**
     * One list of cells per row, kept parallel to roomInfoList. Both insert at index 0, so the
     * newest row sits on top and row i here matches row i there.
     */
    private List<List<OrderInfo>> ordersList = new ArrayList<>();

    public LeftTwoContentView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public LeftTwoContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    public LeftTwoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {

        deviceArrayLists = new ArrayList<>();
        deviceNames = new ArrayList<>();
        meterShows = new ArrayList<>();
        unitValues = new ArrayList<>();
        meterValues = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's XML layout parameters are ignored, and addView
        // sets the size to match the parent in both directions.
        View view = inflater.inflate(R.layout.lefttwo_contentview_layout, null);
        addView(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // The order matters: loadList and loadResult look up their views in the tabHost that
        // loadTab sets, and the badge below binds to radiogroup_rl, which loadUI assigns.
        loadTab(view);
        loadUI(view);
        loadList();
        loadResult();

        qBadgeView = new QBadgeView(mContext);
        qBadgeView.bindTarget(radiogroup_rl);
        qBadgeView.setGravityOffset(40, 10, true);
    }

    public void setBadgeNumber(int number) {
        if (qBadgeView != null)
            qBadgeView.setBadgeNumber(number);
    }

    public void setBadgeHide() {
        if (qBadgeView.isShown()) {
            qBadgeView.reset();
            qBadgeView.hide(false);
        }
    }

    private void loadList() {
        // The list is found by searching under the TabHost's first child, and loadResult looks up
        // the result panel the same way.
        datalist_listview = (RecyclerView) tabHost.getChildAt(0).findViewById(R.id.datalist_listview);
        adapter = new DataListAdapter(mContext);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        datalist_listview.setLayoutManager(layoutManager);
        datalist_listview.setAdapter(adapter);
    }

    private void loadResult() {
        scrollablePanel = (ScrollablePanel) tabHost.getChildAt(0).findViewById(R.id.scrollable_panel);

        scrollablePanelAdapter = new ScrollablePanelAdapter();
        scrollablePanel.setPanelAdapter(scrollablePanelAdapter);
    }

    private void loadTab(View view) {
        tabHost = (TabHost) view.findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec spec1 = tabHost.newTabSpec("Tab 1");
        // Tab index 0 shows the list and tab index 1 shows the result panel, which matches the two
        // radio buttons wired in loadUI.
        spec1.setContent(R.id.list_view);
        spec1.setIndicator("1");

        TabHost.TabSpec spec2 = tabHost.newTabSpec("Tab 2");
        spec2.setIndicator("2");
        spec2.setContent(R.id.result_view);

        tabHost.addTab(spec1);
        tabHost.addTab(spec2);
    }

    private void loadUI(View view) {
        radiogroup_rl = (RelativeLayout) view.findViewById(R.id.radiogroup_rl);
        top_radiogroup = (SegmentedGroup) view.findViewById(R.id.top_radiogroup);
        top_radio_one = (RadioButton) view.findViewById(R.id.top_radio_one);
        top_radio_two = (RadioButton) view.findViewById(R.id.top_radio_two);

        top_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                // Any other checked id leaves the current tab as it is.
                switch (checkedId) {
                    case R.id.top_radio_one:
                        tabHost.setCurrentTab(0);
                        break;
                    case R.id.top_radio_two:
                        tabHost.setCurrentTab(1);
                        break;
                }

            }
        });
    }

    /**
     * Devices are compared as sets in both directions. The same devices in another order count as
     * unchanged, so columns are rebuilt only when membership changes. Names and readings are
     * replaced on every call.
     */
    public void addValue(ArrayList<BleDevice> bleDevices, ArrayList<String> names, ArrayList<String> meterShows,
                         ArrayList<String> unitValues, ArrayList<Float> meterValues) {

        // When bleDevices is null, neither branch runs, and columns stay as they were.
        if (deviceArrayLists != null && bleDevices != null)
            if (deviceArrayLists.containsAll(bleDevices)
                    && bleDevices.containsAll(deviceArrayLists)) {
                deviceRefresh = false;
            } else {
                deviceRefresh = true;
                deviceArrayLists.clear();
                deviceArrayLists.addAll(bleDevices);
                // Columns are built from the names passed in, one per name, not from the device
                // objects.
                generateColumnData(names);
            }
        deviceNames.clear();
        deviceNames.addAll(names);
        // These lists are kept by reference, not copied, so reset later clears the caller's own
        // meterShows and meterValues lists.
        this.unitValues = unitValues;
        this.meterShows = meterShows;
        this.meterValues = meterValues;
        addList(deviceNames, meterShows);
    }

    public void addAvgResult(ArrayList<String> result_avg) {
        // The row header is added before its cells, so the row list and the cell list stay the
        // same length.
        generateRowData();
        generateContentData(result_avg);
        scrollablePanel.notifyDataSetChanged();
    }

    public void addResult(ArrayList<String> result_max, ArrayList<String> result_min) {
        generateRowData();
        // The cells of the new row are taken from result_min.
        generateContentData(result_min);
        scrollablePanel.notifyDataSetChanged();
    }

    /**
     * Each device column header uses the last three characters of its name for both fields, e.g.
     * "Probe-A12" gives "A12". The list is emptied first, so it holds one column per name.
     */
    private void generateColumnData(ArrayList<String> names) {
        dateInfoList.clear();
        for (int i = 0; i < names.size(); i++) {
            DateInfo dateInfo = new DateInfo();
            dateInfo.setDate(getLastStr(names.get(i)));
            dateInfo.setWeek(getLastStr(names.get(i)));
            dateInfoList.add(dateInfo);
        }
        scrollablePanelAdapter.setDateInfoList(dateInfoList);
        // This is always true here, because addValue is the only caller and sets the flag just
        // before the call, so the panel is redrawn with the new columns.
        if(deviceRefresh)
            scrollablePanel.notifyDataSetChanged();
    }

    private void generateRowData() {
        // The counter is incremented before use, so the first row gets id 1.
        roomId++;
        RoomInfo roomInfo = new RoomInfo();
        // The row header is the time of the call, for example a call at 14:05:09 gives "14:05:09".
        roomInfo.setRoomType(TIME_FORMAT.format(new Date()));
        roomInfo.setRoomId(roomId);
        roomInfoList.add(0, roomInfo);
        scrollablePanelAdapter.setRoomInfoList(roomInfoList);
    }

    private void generateContentData(ArrayList<String> values) {
        List<OrderInfo> dataList = new ArrayList<>();
        // Each value becomes one cell in the given order, so cell j lines up with column j only if
        // the values follow the same device order as the names.
        for (int j = 0; j < values.size(); j++) {
            OrderInfo dataInfo = new OrderInfo();
            dataInfo.setGuestName(values.get(j));
            dataInfo.setBegin(true);
            dataInfo.setStatus(OrderInfo.Status.randomStatus());
            dataList.add(dataInfo);
        }
        ordersList.add(0, dataList);
        scrollablePanelAdapter.setOrdersList(ordersList);
    }

    /**
     * A null name gives an empty string, and a name shorter than three characters is kept whole,
     * so "P1" stays "P1".
     */
    private String getLastStr(String str) {
        String s = "";
        if (str != null) {
            if (str.length() >= 3)
                s = str.substring(str.length() - 3, str.length());
            else
                s = str;
        }
        return s;
    }

    private void addList(ArrayList<String> deviceNames, ArrayList<String> values) {
        // The null check only matters before loadList runs, because after initView the adapter
        // always exists.
        if (adapter != null)
            adapter.updateData(deviceNames, values);
    }

    public void reset() {
        // With the devices cleared, the next addValue sees a changed set and rebuilds the columns,
        // unless that call passes an empty list.
        deviceArrayLists.clear();
        deviceNames.clear();
        meterShows.clear();
        meterValues.clear();
        dateInfoList.clear();
        // resetValue empties the rows and redraws the panel, and then addList pushes the now empty
        // lists to the list adapter.
        resetValue();
        addList(deviceNames, meterShows);
    }

    /**
     * Clears only the result rows and the badge, while the columns, the devices and the roomId
     * counter stay.
     */
    public void resetValue() {
        setBadgeHide();
        setBadgeNumber(0);
        ordersList.clear();
        roomInfoList.clear();
        scrollablePanel.notifyDataSetChanged();
    }
}
