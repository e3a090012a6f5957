/*
 * ListView adapter for in-site letters. Each row's Holder is stored in its tag so recycled rows
 * skip the view lookups. Every bind sets the title, time and read dot from the bean at that
 * position. The list is kept by reference, so its current size and items are read on every call.
 */
package com.draneza.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draneza.merchant.R;
import com.draneza.merchant.entity.StandInsideLetterBean;

import java.util.List;

/**
 * 站内信列表：每行标题、时间和未读标记（未读红点，已读灰点）。
 * 行的 tag 为 Holder，StandInsideLetterFragment 点击时据此把标记改为已读。
 */
public class StandInsideLetterAdapter extends BaseAdapter {
	private Context context;
	private List<StandInsideLetterBean> items;

	public StandInsideLetterAdapter(Context context, List<StandInsideLetterBean> list) {
		this.context = context;
		this.items = list;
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
		// The position doubles as the id, so ids do not stay with items when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Inflate only when no row is offered for reuse. Recycled rows keep their Holder, so
		// findViewById runs once per row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_stand_inside_letter, parent, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		StandInsideLetterBean item = items.get(position);
		holder.title.setText(item.getIeTitle());
		holder.time.setText(item.getCreateTime());
		// true means read and shows the normal dot; false shows the red one. This is set on every
		// bind because a recycled row still carries the previous row's dot.
		holder.state.setBackgroundResource(item.getIeState() ? R.drawable.dot_normal : R.drawable.dot_red);
		return convertView;
	}

	public class Holder {
		TextView title;
		TextView time;
		public ImageView state;//未读标记

		public Holder(View view) {
			title = (TextView) view.findViewById(R.id.item_name_tv);
			time = (TextView) view.findViewById(R.id.item_time_tv);
			state = (ImageView) view.findViewById(R.id.item_state_iv);
		}
	}
}
