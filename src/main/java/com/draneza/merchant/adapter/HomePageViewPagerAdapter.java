/*
 * Builds one order-detail page per order for a ViewPager and carries out the merchant's accept and
 * finish actions from it. instantiateItem inflates the page, binds it through Holder, fills in
 * order data and product rows, and wires the buttons to MyOnClickListener. For accept and finish,
 * the listener opens a confirmation dialog, and on confirmation dealOrder posts the new status. On
 * success it updates that page's holder and sends NotificationCenter messages. Cancel opens
 * OrderOperationActivity instead, and pull-to-refresh only sends refresh notifications. Because
 * getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds every page from items.
 */
package com.draneza.merchant.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draneza.merchant.R;
import com.draneza.merchant.activity.LoginActivity;
import com.draneza.merchant.activity.MainActivity;
import com.draneza.merchant.activity.OrderOperationActivity;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.app.NetCallback;
import com.draneza.merchant.entity.JsonMessageCode;
import com.draneza.merchant.entity.OrderForShopApp;
import com.draneza.merchant.entity.OrderProductBean;
import com.draneza.merchant.util.CloseMe;
import com.draneza.merchant.util.DialogUtil;
import com.draneza.merchant.util.PhoneApply;
import com.draneza.merchant.util.StringUtils;
import com.draneza.merchant.widgets.AlertDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lanrovio.async.Arguments;
import com.lanrovio.async.ICallback;
import com.lanrovio.net.Http;
import com.lanrovio.util.Logger;
import com.lanrovio.util.NotificationCenter;

import java.util.List;

import org.json.JSONObject;

/**
 * Fields holder, currentView and orderBean are overwritten by each instantiateItem call, so they
 * refer to the page built most recently, not to the page on screen. A page's own listeners therefore
 * keep the holder of their page.
 */
public class HomePageViewPagerAdapter extends PagerAdapter {
	private LayoutInflater inflater;
	/**
	 * Stored as passed. Listeners and dealOrder look orders up in it by index at click time, so a
	 * later change to the list changes which order a position refers to.
	 */
	private List<OrderForShopApp> items;
	private Holder holder;
	private View currentView;
	/**
	 * Set up in the constructor with the same placeholder for both loading and failed images.
	 */
	private BitmapUtils bitmapUtils;
	private OrderForShopApp orderBean;
	private Context context;
	/**
	 * Reassigned by each dealOrder call. The always callback dismisses whatever dialog this field
	 * holds when the request ends.
	 */
	private Dialog loadingDialog;
	/**
	 * Joined to each product's image path by plain string concatenation in addOrderDetailsList.
	 */
	private String googsImageBaseUrl;

	public HomePageViewPagerAdapter(Context context,
			List<OrderForShopApp> items, String googsImageBaseUrl) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		this.googsImageBaseUrl = googsImageBaseUrl;
		bitmapUtils = new BitmapUtils(MyApplication.getInstance());
		bitmapUtils.configDefaultLoadingImage(R.drawable.tp_dcxc);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.tp_dcxc);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of an exception.
		return items == null ? 0 : items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page view itself, so a view matches only its
		// own key.
		return view.equals(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated with a null parent. The view is added to the container at the end of this
		// method.
		currentView = inflater.inflate(R.layout.activity_order_detail_new, null);
		holder = new Holder(currentView);
		// Local copy kept for the refresh listener below. That listener runs later, when the
		// holder field may already point to a page built after this one.
		final Holder pageHolder = holder;
		orderBean = items.get(position);
		// UNPANYMENT shows all three action buttons. ACCEPT hides the accept button. FINISH and
		// CANCEL switch to the state panel. Any other status calls neither display method and
		// leaves the layout's default visibility.
		if ("UNPANYMENT".equals(orderBean.getStatus())) {
			displayOperation(holder);
			holder.accept_btn.setOnClickListener(new MyOnClickListener(position));
			holder.cancel_btn.setOnClickListener(new MyOnClickListener(position));
			holder.finish_btn.setOnClickListener(new MyOnClickListener(position));
		} else if ("ACCEPT".equals(orderBean.getStatus())) {
			displayOperation(holder);
			holder.accept_btn.setVisibility(View.GONE);
			holder.cancel_btn.setOnClickListener(new MyOnClickListener(position));
			holder.finish_btn.setOnClickListener(new MyOnClickListener(position));
		} else if ("FINISH".equals(orderBean.getStatus())) {
			displayState(holder);
			holder.orderStateTv.setText("已完成");
		} else if ("CANCEL".equals(orderBean.getStatus())) {
			displayState(holder);
			// The cancel reason row and its divider are shown only when a reason is present.
			if (!StringUtils.isEmptyStr(orderBean.getCancelReason())) {
				holder.cancelResonLayout.setVisibility(View.VISIBLE);
				holder.cancelResonLine.setVisibility(View.VISIBLE);
				holder.cancelReson.setText(orderBean.getCancelReason());
			}
			holder.orderStateTv.setText("已失效");
		}
		if (!StringUtils.isEmptyStr(orderBean.getAddress())) {
			holder.orderAddress.setVisibility(View.VISIBLE);
			holder.orderAddress.setText(String.format(
					context.getString(R.string.order_address),
					orderBean.getAddress()));
		} else {
			holder.orderAddress.setVisibility(View.GONE);
		}
		// The formatted text receives the product count and the formatted paid amount. Everything
		// after the first comma is drawn red at 22 dp. If the text has no comma, indexOf returns
		// -1, so the spans start at 0 and cover the whole text.
		String str = String.format(context.getString(R.string.order_price),
				totalGoodsTypes(position),
				StringUtils.numberFormat(String.valueOf(orderBean
						.getTotalPaidAmount())));
		SpannableStringBuilder goodsPrims = new SpannableStringBuilder(str);
		goodsPrims.setSpan(new ForegroundColorSpan(Color.RED),
				str.indexOf(",") + 1, str.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		goodsPrims.setSpan(new AbsoluteSizeSpan(22, true),
				str.indexOf(",") + 1, str.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.orderMoney.setText(goodsPrims);
		holder.orderConsignee.setText("收货人：" + orderBean.getBuyerName());
		holder.orderPhone.setText(orderBean.getContact());
		holder.orderRemark.setText(StringUtils.trim(orderBean.getReserve()));
		holder.orderPhone_iv.setOnClickListener(new MyOnClickListener(position));
		// The child order id is preferred, and the main id is used only when the child id is
		// empty.
		if (StringUtils.isEmptyStr(orderBean.getOrderchildid())) {
			holder.orderNumber.setText(orderBean.getId());
		} else {
			holder.orderNumber.setText(orderBean.getOrderchildid());
		}
		if (!StringUtils.isEmptyStr(orderBean.getCreateTime())) {
			holder.orderTime.setText(orderBean.getCreateTime());
		}
		if (!StringUtils.isEmptyStr(orderBean.getSendBeginToEndTime())) {
			holder.orderSendTimeLayout.setVisibility(View.VISIBLE);
			holder.orderSendTime.setText(orderBean.getSendBeginToEndTime());
		} else {
			holder.orderSendTimeLayout.setVisibility(View.GONE);
		}
		// Must run after orderBean is assigned above, because it reads the product list from that
		// field rather than from position.
		addOrderDetailsList(holder);
		holder.swipeLayout.setColorScheme(R.color.order_detail_bg_color,
				R.color.order_detail_bg_color, R.color.order_detail_bg_color,
				R.color.order_detail_bg_color);
		holder.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						doRefresh(pageHolder.swipeLayout);
					}
				});
		((ViewPager) container).addView(currentView, 0);
		return currentView;
	}

	/**
	 * Appends one summary row per product to holder.layout and never clears it, so calling this
	 * twice on one holder shows each product twice. Rows whose trimmed image path is empty keep
	 * the layout's own image. Other rows load from googsImageBaseUrl plus the path. Price is shown
	 * as ¥ plus the formatted price, and quantity as × plus buyNum.
	 */
	public void addOrderDetailsList(Holder holder) {
		for (int i = 0; i < orderBean.getProductList().size(); i++) {
			View view = inflater.inflate(R.layout.item_order_summary, null);
			ImageView orderImageView = (ImageView) view
					.findViewById(R.id.order_iv);
			TextView orderGoodsDesc = (TextView) view
					.findViewById(R.id.order_goods_desc_tv);
			TextView orderGoodsSalePrice = (TextView) view
					.findViewById(R.id.order_goods_sale_price_tv);
			TextView orderGoodsCounts = (TextView) view
					.findViewById(R.id.order_goods_counts_tv);
			if (!"".equals(StringUtils.trim(orderBean.getProductList().get(i)
					.getProductimage()))) {
				bitmapUtils.display(orderImageView, googsImageBaseUrl
						+ orderBean.getProductList().get(i).getProductimage());
			}
			orderGoodsDesc.setText(orderBean.getProductList().get(i)
					.getProductName());
			orderGoodsSalePrice.setText("¥"
					+ StringUtils.numberFormat(String.valueOf(orderBean
							.getProductList().get(i).getPrice())));
			orderGoodsCounts.setText("×"
					+ orderBean.getProductList().get(i).getBuyNum());
			holder.layout.addView(view);
		}
	}

	/**
	 * totaltypes rises once on every outer pass, whatever the inner comparisons find, so the
	 * result equals the product count. For example, three products where two share a name give 3.
	 */
	public int totalGoodsTypes(int position) {
		List<OrderProductBean> products = items.get(position).getProductList();
		int totaltypes = 0;
		for (int i = 0; i < products.size(); i++) {
			for (int j = i + 1; j < products.size(); j++) {
				if (!products.get(i).getProductName().equals(products.get(j).getProductName())) {
				}
			}
			totaltypes++;
		}
		return totaltypes;
	}

	@Override
	public int getItemPosition(Object object) {
		// Tells ViewPager that every existing page has changed, so notifyDataSetChanged destroys
		// and rebuilds all pages instead of keeping stale ones.
		return POSITION_NONE;
	}

	/**
	 * Stops the spinner at once instead of waiting for a reload. Any reload is left to whatever
	 * observes the two notifications, which both carry a null payload.
	 */
	private void doRefresh(SwipeRefreshLayout swipeLayout) {
		swipeLayout.setRefreshing(false);
		NotificationCenter.getDefaultCenter().send(ConstantsValue.refreshHome, new NotificationCenter.Notification(null));
		NotificationCenter.getDefaultCenter().send(ConstantsValue.refreshCounter, new NotificationCenter.Notification(null));
	}

	/**
	 * The operation panel and the state panel are shown one at a time, and these two helpers
	 * switch between them.
	 */
	private void displayOperation(Holder holder) {
		holder.order_state_ll.setVisibility(View.GONE);
		holder.order_operation_ll.setVisibility(View.VISIBLE);
	}

	private void displayState(Holder holder) {
		holder.order_operation_ll.setVisibility(View.GONE);
		holder.order_state_ll.setVisibility(View.VISIBLE);
	}

	/**
	 * Holds one page's views. The constructor fills every field through ButterKnife, so the view
	 * it receives must contain all the ids the injector looks up.
	 */
	class Holder {
		SwipeRefreshLayout swipeLayout;
		TextView orderNumber;
		TextView orderTime;
		TextView orderConsignee;
		TextView orderAddress;
		TextView orderRemark;
		View orderPhone_iv;
		View order_state_ll;
		View order_operation_ll;
		TextView orderPhone;
		TextView orderMoney;
		LinearLayout layout;
		TextView orderSendTime;
		TextView orderStateTv;
		Button cancel_btn;
		Button accept_btn;
		Button finish_btn;
		LinearLayout orderSendTimeLayout;
		TextView cancelReson;
		LinearLayout cancelResonLayout;
		View cancelResonLine;

		public Holder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	/**
	 * A number that is blank after trimming is ignored. Otherwise MainActivity.openCall is set
	 * before the dial call.
	 */
	private void phoneCall(String enContact) {
		if (!"".equals(StringUtils.trim(enContact))) {
			MainActivity.openCall = true;
			PhoneApply.callDial(context, enContact);
		}
	}

	/**
	 * Only the positive button leads to dealOrder. The holder passed in belongs to the page whose
	 * button was tapped, so the result updates that page even after later pages are built.
	 */
	public void operationDialog(final int index, final String operate_, final Holder holder) {
		new AlertDialog(context)
				.builder()
				.setTitle("温馨提示")
				.setMsg(operationPrompt(operate_))
				.setPositiveButton(
						context.getResources().getString(R.string.sure),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dealOrder(index, operate_, holder);
							}
						})
				.setNegativeButton(
						context.getResources().getString(R.string.cancel),
						new View.OnClickListener() {
							// The negative listener takes no action of its own.
							@Override
							public void onClick(View v) {
							}
						}).show();
	}

	/**
	 * ACCEPT and SHOPCANCEL have their own prompts. Any other action, FINISH included, gets the
	 * generic prompt.
	 */
	private String operationPrompt(String operate_) {
		if ("ACCEPT".equals(operate_)) {
			return "确定要进行接受操作？";
		} else if ("SHOPCANCEL".equals(operate_)) {
			return "确定要拒绝此订单？";
		} else {
			return "确定要进行此操作？";
		}
	}

	/**
	 * Posts the status with the order id and an empty cancel reason. A non-cancelable loading
	 * dialog stays up until the request ends, whether it succeeds or fails.
	 */
	private void dealOrder(final int index, final String orderStatus, final Holder holder) {
		// The order is looked up when the user confirms, so index must still refer to the same
		// order in items at that moment.
		final OrderForShopApp handleOrder = items.get(index);
		loadingDialog = DialogUtil.showLoadingDialog(context);
		loadingDialog.setCancelable(false);
		Http.instance()
				.post(ConstantsValue.dealOrder)
				.param("enStatus", orderStatus)
				.param("enId", handleOrder.getId())
				.param("enCancelreason", "").run()
				.done(new NetCallback() {
					@Override
					protected void onSuccess(JSONObject json,
							JsonMessageCode message) {
						// Runs on every successful status. get(2) requires the business list to
						// have at least three entries.
						removeFragmentByTag(MyApplication.getInstance()
								.getBusiness().get(2).getName());
						// FINISH switches the page to its state panel and records the new status
						// on the item. ACCEPT only hides the accept button and leaves the item's
						// status unchanged here.
						if (orderStatus.equals("FINISH")) {
							displayState(holder);
							holder.orderStateTv.setText("已完成");
							handleOrder.setStatus("FINISH");
							DialogUtil.hintMessage(message.getEm());
						} else if (orderStatus.equals("ACCEPT")) {
							holder.accept_btn.setVisibility(View.GONE);
							DialogUtil.hintMessage(message.getEm());
						}
						// The counter notification carries ConstantsValue.orderCounter and the
						// home notification carries the handled index, unlike the null payloads
						// sent by doRefresh.
						NotificationCenter.getDefaultCenter().send(ConstantsValue.refreshCounter,
								new NotificationCenter.Notification(ConstantsValue.orderCounter));
						NotificationCenter.getDefaultCenter().send(ConstantsValue.refreshHome, new NotificationCenter.Notification(index));
					}

					@Override
					protected void onError(JSONObject json,
							JsonMessageCode message) {
						if (orderStatus.equals("ACCEPT")) {
							DialogUtil.hintMessage(message.getEm());
						} else {
							DialogUtil.hintMessage(message.getEm());
						}
						// Error code "2" additionally calls CloseMe.close and starts
						// LoginActivity. The intent is built with the application context but
						// started through the adapter's context.
						if (message.getEc().equals("2")) {
							CloseMe.close("2");
							Intent intent = new Intent(context.getApplicationContext(),
									LoginActivity.class);
							context.startActivity(intent);
						}
						super.onError(json, message);
					}

				})
				.fail(new ICallback() {
					@Override
					public void call(Arguments args) {
						// Runs when the request itself fails. The first argument is logged, so
						// args must contain at least one entry.
						DialogUtil.hintMessage(context.getString(R.string.pull_to_refresh_network_error));
						Logger.e("homePage fail", args.get(0).toString());
					}
				})
				.always(new ICallback() {
					@Override
					public void call(Arguments args) {
						// Runs after either outcome, so the loading dialog shown by this call is
						// dismissed in every case, unless a newer dealOrder call has already
						// replaced the field.
						loadingDialog.dismiss();
					}
				});
	}

	/**
	 * The cast runs outside the try, so a context that is not a FragmentActivity throws here,
	 * while failures inside the try are printed and dropped. The transaction is committed even
	 * when no fragment has the tag. commitAllowingStateLoss lets it run after the activity has
	 * saved its state.
	 */
	protected void removeFragmentByTag(String tag) {
		FragmentManager manager = ((FragmentActivity) context)
				.getSupportFragmentManager();
		try {
			FragmentTransaction tx = manager.beginTransaction();
			Fragment f = manager.findFragmentByTag(tag);
			if (f != null) {
				tx.remove(f);
			}
			tx.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each listener keeps the position and the holder of the page it was made for and dispatches on
	 * the clicked view's id.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index;
		/**
		 * Initialized when the listener is constructed, so it captures the holder that
		 * instantiateItem has just assigned, which is the holder of this listener's page.
		 */
		private Holder holder = HomePageViewPagerAdapter.this.holder;

		public MyOnClickListener(int index) {
			this.index = index;
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_phone_ll:
				// The contact is read from items at click time rather than from the page's
				// displayed text.
				phoneCall(items.get(index).getContact());
				break;
			case R.id.accept_btn:
				operationDialog(index, "ACCEPT", holder);
				break;
			case R.id.finish_btn:
				operationDialog(index, "FINISH", holder);
				break;
			// Cancel skips the confirmation dialog and opens OrderOperationActivity with the whole
			// order as a Serializable extra.
			case R.id.cancel_btn:
				Bundle bundle = new Bundle();
				// The bundle is built but the item goes to the activity as an intent extra.
				bundle.putSerializable("cancelorder", items.get(index));
				Intent intent = new Intent(context, OrderOperationActivity.class);
				intent.putExtra("cancelorder", items.get(index));
				context.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}
