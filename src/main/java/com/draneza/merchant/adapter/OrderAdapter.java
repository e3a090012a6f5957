/*
 * Fills each row of an order list with the buyer's name, trimmed address, order time, paid amount,
 * status label and avatar. getView reuses recycled rows through the Holder stored as the row's
 * tag, then hands the row to displayOrderStatus for its label and color. Avatars load
 * asynchronously through xUtils BitmapUtils into a throwaway ImageView. The callback copies the
 * bitmap into the row only while the row still shows the same order. setGoogsImageBaseUrl must be
 * called before rows with images are drawn, because a null base URL is concatenated as the text
 * "null".
 */
package com.draneza.merchant.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draneza.merchant.R;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.entity.OrderForShopApp;
import com.draneza.merchant.util.StringUtils;
import com.draneza.merchant.util.TimeUtils;
import com.draneza.merchant.widgets.RoundImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private List<OrderForShopApp> items;
	private Context context;
	/**
	 * Scratch fields rewritten on every getView call; together with holder they only ever hold the
	 * most recently bound row.
	 */
	private OrderForShopApp item;
	private Holder holder=null;
	/**
	 * Status colors are resolved once from resources in the constructor and reused for every row.
	 */
	private int dealingColor_;//处理中
	private int finishColor_;
	private BitmapUtils bitmapUtils;
	private String imageBaseUrl;
	public void setGoogsImageBaseUrl(String imageBaseUrl){
		this.imageBaseUrl=imageBaseUrl;
	}
	public OrderAdapter(Context context,List<OrderForShopApp> list) {
		this.context=context;
		this.items = list;
		dealingColor_=context.getResources().getColor(R.color.order_state_dealing_color);
		finishColor_=context.getResources().getColor(R.color.desc);
		
		// One BitmapUtils per adapter, built on the application context; both the loading and
		// failed placeholders are the default head image.
		bitmapUtils = new BitmapUtils(MyApplication.getInstance());
		bitmapUtils.configDefaultLoadingImage(R.drawable.order_default_head);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.order_default_head);

	}
	@Override
	public int getCount() {
		// A null list counts as empty here.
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        item=items.get(position);
        final RoundImageView  userHead=holder.userHead;
        final OrderForShopApp rowItem=item;
        // Tagging the avatar with this row's order lets the async callback tell whether recycling
        // rebound the row to a different order in the meantime.
        userHead.setTag(rowItem);
        if(!StringUtils.isEmptyStr(item.getImage())){
        	// 加载到临时ImageView，完成后再设置到头像控件；加载中或失败时为默认头像
        	ImageView view=new ImageView(context);
        	// Reset to the default at once so a recycled row does not keep showing the previous
        	// order's avatar while the new one loads.
        	userHead.setImageDrawable(context.getResources().getDrawable(R.drawable.order_default_head));
			

			bitmapUtils.display(view, 
					imageBaseUrl + item.getImage(),
					new BitmapLoadCallBack<View>() {
						@Override
						public void onLoadCompleted(View view, String fileName,
								Bitmap bitmap,
								BitmapDisplayConfig displayConfig,
								BitmapLoadFrom loadFrom) {
							// 行已被复用显示别的订单时不设置
							if(userHead.getTag()==rowItem){
								userHead.setImageBitmap(bitmap);
							}
						}
						// A failed load leaves the default head set before the request.
						@Override
						public void onLoadFailed(View container, String uri, Drawable drawable) {
						};
					});
        	
        	
        }else{
        	userHead.setImageDrawable(context.getResources().getDrawable(R.drawable.order_default_head));
        }
        holder.userName.setText(item.getBuyerName());
        holder.address.setText(StringUtils.trim(item.getAddress()));//去掉左右空格
        holder.time.setText(TimeUtils.changeFormatDate(item.getCreateTime(), "MM-dd HH:mm"));
        // The amount is turned into its decimal text with String.valueOf, then passed to
        // numberFormat and prefixed with the yuan sign.
        holder.money.setText("¥"+StringUtils.numberFormat(String.valueOf(item.getTotalPaidAmount())));
        displayOrderStatus(holder, item);
        return convertView;
    }
	public class Holder {
		TextView time;
		TextView userName;
		RoundImageView userHead;
		TextView money;
		TextView stateText;
		TextView address;

		public Holder(View layout) {
			ButterKnife.inject(this,layout);
		}
	}
	/**
	 * UNPANYMENT and ACCEPT get the in-progress label in dealingColor_, while CANCEL and FINISH
	 * get their own labels in finishColor_. Any other status changes nothing, so the text and
	 * color a recycled row already had stay in place.
	 */
	public void displayOrderStatus(Holder holder_,OrderForShopApp item_) {
		if("UNPANYMENT".equals(item_.getStatus())||"ACCEPT".equals(item_.getStatus())){
			holder_.stateText.setText("处理中");
			holder_.stateText.setTextColor(dealingColor_);
		}else if("CANCEL".equals(item_.getStatus())){
			holder_.stateText.setText("已取消");
			holder_.stateText.setTextColor(finishColor_);
		}else if("FINISH".equals(item_.getStatus())){
			holder_.stateText.setText("已完成");
			holder_.stateText.setTextColor(finishColor_);
		}
	}
}
