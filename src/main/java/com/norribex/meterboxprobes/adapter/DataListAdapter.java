/*
 * RecyclerView adapter that lists probe readings. Each row shows the last three characters of a
 * device number, its value text and an optional mode icon. updateData copies the caller's two
 * lists into the adapter's own lists and redraws every row. The item count follows the values
 * list, and rows read both lists by the same index. showWood decides whether the icon is shown,
 * and woodMode picks which icon.
 */
package com.norribex.meterboxprobes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.SubscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.meterboxprobes.R;

import java.util.ArrayList;

public class DataListAdapter extends RecyclerView.Adapter<DataListAdapter.ListViewHolder> {

	private Context mContext;
	/**
	 * Item count, always set from deviceValues, so deviceNums must hold at least as many entries
	 * or binding a row throws IndexOutOfBoundsException.
	 */
	private int dataSize = 0;
	private LayoutInflater mInflater;
	/**
	 * The adapter's own lists; updateData copies entries into them, so later changes to the
	 * caller's lists do not reach the rows until updateData runs again.
	 */
	private ArrayList<String> deviceNums = new ArrayList<String>();
	private ArrayList<String> deviceValues = new ArrayList<String>();
	/**
	 * Only the three-argument updateData sets woodMode and reset clears it; showWood is changed
	 * only by its setter and survives reset.
	 */
	private boolean woodMode,showWood;

	public DataListAdapter(Context mContext){
		mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
	}
	
	public boolean isShowWood() {
		return showWood;
	}

	public void setShowWood(boolean showWood) {
		this.showWood = showWood;
	}
	
	/**
	 * The two-argument form leaves woodMode as it was, so rows keep whichever icon the last mode
	 * chose.
	 */
	public void updateData(ArrayList<String> deviceNums,
			ArrayList<String> deviceValues){
		this.deviceNums.clear();
		this.deviceValues.clear();
		dataSize = 0;
		
		this.deviceNums.addAll(deviceNums);
		this.deviceValues.addAll(deviceValues);
		dataSize = this.deviceValues.size();
		notifyDataSetChanged();
	}
	
	public void updateData(ArrayList<String> deviceNums, ArrayList<String> deviceValues, boolean woodMode){
		// Set before delegating so the redraw that updateData triggers already uses the new icon.
		this.woodMode = woodMode;
		updateData( deviceNums, deviceValues);
	}
	
	/**
	 * Clears the mode and the rows but keeps showWood, so the icon setting carries over to the
	 * next data.
	 */
	public void reset(){
		woodMode = false;
		this.deviceNums.clear();
		this.deviceValues.clear();
		dataSize = 0;
		notifyDataSetChanged();
	}

	

	class ListViewHolder extends RecyclerView.ViewHolder {

		public TextView deviceName;
		public TextView value;
		public ImageView humity_mode;

		public ListViewHolder(View rootView) {
			super(rootView);
			this.value = (TextView) rootView
					.findViewById(R.id.datalist_value_tv);
			this.deviceName = (TextView) rootView
					.findViewById(R.id.datalist_blue_tv);
			this.humity_mode = (ImageView)rootView.findViewById(R.id.humity_mode);

		}

	}

	@Override
    public ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ListViewHolder holder = null;
        View view = mInflater.inflate(R.layout.datalist_item, viewGroup, false);
        holder = new ListViewHolder(view);
        return holder;
    }

	@Override
	public void onBindViewHolder(ListViewHolder holder, int i) {
		// Only the last three characters are shown, for example "A1B2C3" becomes "2C3".
		holder.deviceName.setText(getLastStr(deviceNums.get(i)));
		holder.value.setText(deviceValues.get(i));
		if(showWood)
		{	
			holder.humity_mode.setVisibility(View.VISIBLE);
			if(woodMode){
				holder.humity_mode.setBackgroundResource(R.mipmap.wood);
			}else{
				holder.humity_mode.setBackgroundResource(R.mipmap.house);
			}
		}else{
			// INVISIBLE rather than GONE keeps the icon's space, so row layout is the same whether
			// or not the icon shows.
			holder.humity_mode.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Returns "" for null, the whole name when it is shorter than three characters ("AB" stays
	 * "AB"), otherwise the final three.
	 */
	private String getLastStr(String name)
	{	
		String last = "";
		if(name != null) {
			boolean isLong = name.length()>=3;
			if(isLong) {
				last = name.substring(name.length()-3, name.length());
			}
			else {
				last = name;
			}
		}
		return last;
	}
	
	
	@Override
	public int getItemCount() {
		return dataSize;
	}
	
	private void setContent(TextView view, String str)
	{
		SpannableString info = new SpannableString(
				"\u4e3a\u6587\u5b57\u8bbe\u7f6e\u4e0b\u6807"); 

		info.setSpan(new SubscriptSpan(), 5, info.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		view.setText(info);
	}

	/**
	 * The id is the row position, so it follows the order of the list rather than a particular
	 * device.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

}
