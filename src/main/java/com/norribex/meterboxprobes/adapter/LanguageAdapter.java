/*
 * RecyclerView adapter that lists language names. A single click handler is attached to each row
 * when its holder is created. At tap time it reads the row's current adapter position and passes
 * it to the registered OnItemClickListener. setDatas only swaps the list, so the caller must
 * trigger a redraw.
 */
package com.norribex.meterboxprobes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norribex.meterboxprobes.R;
import com.norribex.meterboxprobes.listener.OnItemClickListener;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>{
	private LayoutInflater mInflater;
	private ArrayList<String> languages;
	/**
	 * Optional; while null, taps are ignored.
	 */
	private OnItemClickListener mClickListener; 
	/**
	 * Leaves the list null, so setDatas must run before the list is laid out, because getItemCount
	 * reads the list's size.
	 */
	public LanguageAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
	}
	
	public LanguageAdapter(Context context, ArrayList<String> languages)
	{
		mInflater = LayoutInflater.from(context);
		this.languages = languages;
	}
	
	/**
	 * Does not notify the RecyclerView; call notifyDataSetChanged afterwards or the rows keep the
	 * old names.
	 */
	public void setDatas(ArrayList<String> languages)
	{
		this.languages = languages;
	}
	
	@Override
	public LanguageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = mInflater.inflate(R.layout.item_language, viewGroup,false);
		final LanguageViewHolder holder = new LanguageViewHolder(view);
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Read when the tap happens rather than at creation, so the position stays correct
				// after items move; it can be RecyclerView.NO_POSITION (-1) for a row being
				// removed, and it is passed on unchanged.
				int position = holder.getAdapterPosition();
				if(mClickListener!=null)
				{
					mClickListener.onItemClick(position, v);
				}
			}
		});
		
		return holder;
	}

	@Override
	public void onBindViewHolder(LanguageViewHolder holder, int i) {
		holder.tvTitle.setText(languages.get(i));
	}

	@Override
	public int getItemCount() {
		return languages.size();
	}
	
	class LanguageViewHolder extends RecyclerView.ViewHolder 
	{
		private TextView tvTitle;
		
		public LanguageViewHolder(View view)
		{
			super(view);
			tvTitle = (TextView)view.findViewById(R.id.tv_title);
		}
	}
	
	public void setOnItemClickListener(OnItemClickListener listener)
	{
		mClickListener = listener;
	}

}
