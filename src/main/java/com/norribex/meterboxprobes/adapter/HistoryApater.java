/*
 * ListView adapter for saved history records. Each row shows a project name, a creation time and
 * either the record's photo or a default icon. Row views are reused through a holder stored in the
 * row's tag. The photo loads from its file path, and tapping it opens an enlarged view of that
 * same file. updateData swaps in the caller's list itself rather than a copy, then asks the list
 * to redraw.
 */
package com.norribex.meterboxprobes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.meterboxprobes.R;
import com.norribex.meterboxprobes.bean.HistoryBean;
import com.norribex.meterboxprobes.util.BitmapUtil;
import com.norribex.meterboxprobes.util.ImageType;
import com.norribex.meterboxprobes.util.LoadLocalImageUtil;

import java.util.ArrayList;

public class HistoryApater extends BaseAdapter {
	/**
	 * Held by reference, so the caller's later edits appear after the next notify; getCount reads
	 * it directly, so it must not be null.
	 */
	private ArrayList<HistoryBean> pObjects;
	private Context context;
	private LayoutInflater mylayoutInflater;
	private String tag = getClass().getSimpleName();

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public class Viewholder {
		TextView projectTV;
		TextView dateTV;
		ImageView imageView;
	}

	public HistoryApater(Context context, ArrayList<HistoryBean> pObjects) {
		super();
		this.context = context;
		this.pObjects = pObjects;
		this.mylayoutInflater = LayoutInflater.from(context);
	}

	public void updateData(ArrayList<HistoryBean> pObjects) {
		this.pObjects = pObjects;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return pObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		Viewholder holder = null;

		// A new row is inflated only when no recycled view is offered; otherwise the cached holder
		// is taken from its tag.
		if (convertView == null) {
			convertView = mylayoutInflater
					.inflate(R.layout.project_list_item, null);
			holder = new Viewholder();
			holder.projectTV = (TextView) convertView
					.findViewById(R.id.project_name_tv);
			holder.dateTV = (TextView) convertView
					.findViewById(R.id.project_time_tv);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.project_icon_iv);

			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}

		holder.projectTV.setText(pObjects.get(position).getProjectName());
		String time = pObjects.get(position).getCreateTime();
		// When the time is null the date view is left untouched.
		if (time != null)
			holder.dateTV.setText(time);
		String path = pObjects.get(position).getImagePath();
		// A null or empty path falls back to the default icon; any other path is treated as a file
		// on storage.
		if (path != null && !(path.equals(""))) {
			resultImage(holder.imageView, context, path,
					holder.imageView.getWidth());
		} else {
			LoadLocalImageUtil.getInstance().displayImage(R.mipmap.histrory_icon, holder.imageView);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// A reused row drops the photo tap of the record it showed before.
			holder.imageView.setOnClickListener(null);
			holder.imageView.setClickable(false);
		}
		return convertView;
	}

	/**
	 * Sets center-crop scaling, loads the file into the view and installs a tap handler. The
	 * handler is replaced on every bind, so a tap always opens the file of the record the row
	 * currently shows.
	 */
	protected void resultImage(final ImageView imageView, final Context ctx,
			final String filePath, int width) {

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LoadLocalImageUtil.getInstance().displayImage(ImageType.SDFile, filePath, imageView);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BitmapUtil.showBigImg(ctx, ImageType.SDFile, filePath);
			}
		});
	}

}
