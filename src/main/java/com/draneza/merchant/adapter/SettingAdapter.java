/*
 * Renders a settings list in which each ItemBean's value string picks the right-hand control. An
 * empty value shows the arrow image, "true" or "false" shows a switch, and anything else shows the
 * value as text. Rows are recycled through a Holder kept in the view tag. Every branch sets the
 * visibility of all three controls, so no state carries over between reused rows. The first and
 * last flags switch the separator lines on and off.
 */
package com.draneza.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draneza.merchant.R;
import com.draneza.merchant.entity.ItemBean;
import com.draneza.merchant.widgets.SwitchButton;

import java.util.List;

public class SettingAdapter extends BaseAdapter {
	private List<ItemBean> items;
	private Context context;

	public SettingAdapter(Context context,List<ItemBean> list) {
		this.context=context;
		this.items = list;
	}
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ItemBean item=items.get(position);
        holder.itemLeft.setText(item.getItemKye());
		// A null value equals none of these literals, so it falls through to the text branch.
		if("".equals(item.getItemValue())){
			holder.rowRight.setVisibility(View.VISIBLE);
			holder.itemRight.setVisibility(View.GONE);
			holder.switchButton.setVisibility(View.GONE);
		}else if(!"true".equals(item.getItemValue())&!"false".equals(item.getItemValue())){
			holder.itemRight.setVisibility(View.VISIBLE);
			holder.itemRight.setText(item.getItemValue());
			holder.switchButton.setVisibility(View.GONE);
			holder.rowRight.setVisibility(View.GONE);
		}else{//boolean
			holder.switchButton.setVisibility(View.VISIBLE);
			holder.itemRight.setVisibility(View.GONE);
			// The switch shows the inverse of the stored value: "true" leaves it unchecked and
			// "false" checks it.
			holder.switchButton.setChecked(!Boolean.parseBoolean(item.getItemValue()));
			// Each binding replaces the listener, so a reused row reports to the current item's
			// callback.
			holder.switchButton.setOnCheckedChangeListener(item.getSwitchBtnInterface());
			holder.rowRight.setVisibility(View.GONE);
		}
		// Only the first item shows the top line and functionLine, and only the last shows the
		// bottom line. A one-item list therefore shows all three.
		if(item.isFirstItem()){
			holder.functionLine.setVisibility(View.VISIBLE);
			holder.topLine.setVisibility(View.VISIBLE);
		}else{
			holder.functionLine.setVisibility(View.GONE);
			holder.topLine.setVisibility(View.GONE);
		}
		
		if(item.isLastItem()){
			holder.bottomLine.setVisibility(View.VISIBLE);
		}else{
			holder.bottomLine.setVisibility(View.GONE);
		}
		return convertView;
	}
	class Holder {
		ImageView rowRight;
		View topLine;
		View bottomLine;
		TextView itemLeft;
		TextView itemRight;
		SwitchButton switchButton;
		View functionLine;

		public Holder(View layout) {
			ButterKnife.inject(this,layout);
		}
	}
	

}
