/*
 * A popup window lists device names in a RecyclerView and is sized to two thirds of the hosting
 * activity's display width. Names and addresses are held in two parallel lists, where the same
 * index describes the same device. Addresses decide duplicates and removals, while only the names
 * reach the adapter. Callers should call setDeviceList before the incremental update methods.
 * Tapping a row reports its position to the registered listener and then closes the popup.
 */
package com.norribex.meterboxprobes.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.norribex.meterboxprobes.R;
import com.norribex.meterboxprobes.adapter.LanguageAdapter;
import com.norribex.meterboxprobes.listener.OnItemClickListener;
import com.tjy.Tools.log;

import java.util.ArrayList;

public class DeviceListPopWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Receives the tapped row's position from the item-click handler in initView; when it is null,
     * a tap only dismisses the popup.
     */
    protected OnItemSelectListner mOnItemSelectListner;
    private Context mContext;
    private LanguageAdapter adapter;
    private ArrayList<String> deviceList;
    /** 选择窗的布局 */
    private View conentView;

    private RecyclerView recyclerView;
    /**
     * Device addresses kept index-aligned with deviceList, so entry i of each list belongs to the
     * same device.
     */
    private ArrayList<String> deviceMacs;

    /**
     * 构造器
     *
     * @param mContext
     */
    public DeviceListPopWindow(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        initView();
    }

    /**
     * Inserts at index 0 of both lists so they stay aligned and the newest device shows first. An
     * address that is already present is skipped, and nothing is added while deviceMacs is null,
     * though the adapter is still refreshed.
     */
    public void updateDeviceList(String name, String address) {
        log.e("==========" + deviceList.size());
        if (deviceMacs != null) {
            if (!deviceMacs.contains(address)) {
                deviceList.add(0, name);
                deviceMacs.add(0, address);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Both branches remove by address: the address's position in deviceMacs is also used as the
     * position in deviceList, so an address at index 2 removes the third name.
     */
    public void updateRemoveDevice(String name, String address) {
        int index;
        if (deviceList != null && deviceList.contains(name) && deviceMacs.contains(address)) {
            index = deviceMacs.indexOf(address);
            deviceList.remove(index);
            deviceMacs.remove(address);

        } else if (deviceMacs != null && deviceMacs.contains(address)) {
            index = deviceMacs.indexOf(address);
            deviceList.remove(index);
            deviceMacs.remove(address);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the caller's list references rather than copies, so later adds and removals here also
     * change the caller's lists.
     */
    public void setDeviceList(ArrayList<String> deviceList, ArrayList<String> deviceMacs) {
        this.deviceList = deviceList;
        this.deviceMacs = deviceMacs;
        adapter.setDatas(this.deviceList);
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onClick(View v) {
    }

    private void initView() {
        deviceList = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.device_pop_layout, null);

        recyclerView = (RecyclerView) conentView.findViewById(R.id.device_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new LanguageAdapter(mContext);
        recyclerView.setAdapter(adapter);

        // The popup is two thirds of the display width, e.g. 1080 px gives 720 px. The context
        // must be an Activity for this cast.
        int width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth((int) (width / 1.5f));
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener
        this.setBackgroundDrawable(dw);
        // The reported position indexes deviceList and deviceMacs alike, and the popup closes
        // after the callback runs.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (mOnItemSelectListner != null)
                    mOnItemSelectListner.returnItem(position, view);
                dismiss();
            }
        });
    }

    public void setOnItemSelectListner(OnItemSelectListner listener) {
        mOnItemSelectListner = listener;
    }

    public interface OnItemSelectListner {
        /**
         * 回调
         *
         * @param ItemIndex
         */
        void returnItem(int ItemIndex, View view);
    }

}
