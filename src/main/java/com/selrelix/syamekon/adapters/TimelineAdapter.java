/*
 * Shows timeline entries as rows of text and time. The row count comes from the copied items list,
 * while the shown values come from extraData at the same position.
 */
package com.selrelix.syamekon.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selrelix.syamekon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimelineAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private com.androidquery.AQuery imageLoader;
	private List items;
	ArrayList extraData;

	public TimelineAdapter(LayoutInflater inflater, List list, Context context,
			ArrayList extraData) {
		this.inflater = inflater;
		imageLoader = new AQuery(context);
		// items is a copy of the caller's list, but extraData is kept by reference. Later changes
		// to the caller's list are therefore not seen, while changes to extraData are.
		items = new ArrayList();
		items.addAll(list);
		this.extraData = extraData;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Always 0, so row ids cannot tell entries apart.
		return 0;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated for every call and convertView is ignored, so no state carries
		// over between rows.
		TimelineHolder holder = new TimelineHolder(this);

		convertView = inflater.inflate(R.layout.list_item_timeline, null);

		holder.text = (TextView) convertView.findViewById(R.id.tv_text_listitemTimeline);
		holder.time = (TextView) convertView
				.findViewById(R.id.tv_time_listitemTimeline);
		
		convertView.setTag(holder);
		// Each extraData entry must be a HashMap whose "time" and "text" values are CharSequences.
		// extraData also needs at least as many entries as items, or get(position) throws.
		holder.time.setText((CharSequence)((HashMap)extraData.get(position)).get("time"));
		holder.text.setText((CharSequence)((HashMap)extraData.get(position)).get("text"));
		return convertView;
	}

}
