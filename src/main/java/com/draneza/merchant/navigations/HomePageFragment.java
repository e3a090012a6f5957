/*
 * Home screen that shows one page of orders for the logged-in shop in a ViewPager. doInit sets up
 * the title bar, subscribes to three notifications and the pager, starts the first load, then
 * registers a broadcast receiver that updates the title's count badge. Each load moves the base
 * frame from loading to normal or error, and a tap on the error image retries. onDestroyView
 * removes the receiver and all three subscriptions.
 */
package com.draneza.merchant.navigations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.draneza.merchant.R;
import com.draneza.merchant.activity.LoginActivity;
import com.draneza.merchant.activity.MainActivity;
import com.draneza.merchant.adapter.HomePageViewPagerAdapter;
import com.draneza.merchant.app.BizInjector;
import com.draneza.merchant.app.BizSwitchListener;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.app.NetCallback;
import com.draneza.merchant.entity.Business;
import com.draneza.merchant.entity.JsonMessageCode;
import com.draneza.merchant.entity.OrderForShopApp;
import com.draneza.merchant.fragments.BaseFragment;
import com.draneza.merchant.util.CloseMe;
import com.draneza.merchant.util.DialogUtil;
import com.lanrovio.async.Arguments;
import com.lanrovio.async.ICallback;
import com.lanrovio.json.JSONUtil;
import com.lanrovio.util.Logger;
import com.lanrovio.util.NotificationCenter;

import java.util.List;

import org.json.JSONObject;

public class HomePageFragment extends BaseFragment implements BizInjector {

	/**
	 * Package-private so HomePageFragment$$ViewInjector can assign them from accept_btn,
	 * new_order_vp and refuse_btn.
	 */
	ViewPager orderVp;
	Button acceptBtn;
	Button refuseBtn;

	
	/**
	 * Null until the first successful load, then replaced by each one; the pager listener reads
	 * its size.
	 */
	private List<OrderForShopApp> orderList;

	
	private HomePageViewPagerAdapter adapter;
	
	
	@Override
	protected int getContentView() {
		return R.layout.fragment_home_page;
	}
 
	@Override
	protected void doInit() {
		initTitle();
		addListen();
		loadingData();
		initBroad();
	}
	private BroadcastReceiver receiver;
	private NotificationCenter.NotificationObserver switchToHomeObserver, refreshHomeObserver, refreshOrderStatusObserver;// onDestroyView 中注销
	private void initBroad() {
		IntentFilter filter = new IntentFilter("com.draneza.merchant.ordercounter");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing count gives -1 and is ignored, 0 hides the badge, and any other value
				// is shown as text, so 3 shows "3".
				int count = intent.getIntExtra("count", -1);
				if(count == 0){
					titleView.setNotDealWithCountHide();
				}else if(count != -1){
					titleView.setNotDealWithCount(String.valueOf(count),null);
				}
			};
		};
		// Registered on the activity; onDestroyView unregisters it through this field.
		getActivity().registerReceiver(receiver, filter);
	}

	private void initTitle() {
		titleView.setVisibility(View.VISIBLE);
		titleView.setTitle("最新订单");
		titleView.setLeftBackground(R.drawable.menu);
		// The left button calls into the host, so the host must be a MainActivity or the cast
		// fails.
		titleView.enableLeftButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) currentActivity).itemClick();
			}
		});
		titleView.enableRightTextView("订单管理", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to the business at index 2 of the application's business list.
				BizSwitchListener.perform(MyApplication.getInstance().getBusiness().get(2));
			}
		});
	}

	private void addListen() {
		NotificationCenter.getDefaultCenter().on(ConstantsValue.switchToHome, switchToHomeObserver = new NotificationCenter.NotificationObserver() {
			
			@Override
			public void notify(String notificationName, NotificationCenter.Notification notification) {
				titleView.setLeftBackground(R.drawable.menu);
			}
		});
		// A home refresh reloads the orders and also asks for the counter to be refreshed; an
		// order-status refresh only reloads.
		NotificationCenter.getDefaultCenter().on(ConstantsValue.refreshHome, refreshHomeObserver = new NotificationCenter.NotificationObserver() {
			
			@Override
			public void notify(String notificationName, NotificationCenter.Notification notification) {
				loadingData();
				NotificationCenter.getDefaultCenter().send(ConstantsValue.refreshCounter, new NotificationCenter.Notification(ConstantsValue.orderCounter));
			}
		});
		
		NotificationCenter.getDefaultCenter().on(ConstantsValue.refreshOrderStatus, refreshOrderStatusObserver = new NotificationCenter.NotificationObserver() {

			@Override
			public void notify(String notificationName, NotificationCenter.Notification notification) {
				loadingData();
			}
		});

		orderVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Counts scroll callbacks since the last scroll-state change.
			private int index = 0;
			
			@Override
			public void onPageSelected(int position) {
				// 当前所在Page
				currentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// The hint fires once per drag at the last page.
				// index resets on every state change, so only the first scroll callback after that
				// can qualify.
				if (positionOffsetPixels == 0
						&& currentPage == orderList.size() - 1
						// 如果当前页是最后一页并且没有偏移
						&& currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING 
						// 如果当前正在拖动
						&& index == 0
						// 如果index为运行后第一次到达此处
						) {
					DialogUtil.hintMessage(getString(R.string.more_data));
				}
				index = index + 1;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Each state change records the state and resets index, so one hint can fire in
				// the next drag.
				currentPageScrollStatus = state;
				index = 0;
				
		}
		});
	}

	

	/** 记录当前Page */
	private int currentPage;
	/** 记录当前Page滚动状态 */
	private int currentPageScrollStatus;

	private void loadingData() {
		// Always requests page 1 with at most 5 orders for the current user's shop; the loading
		// panel stays until a callback switches it.
		switchLayout(BaseFragment.Layout.LOADING);
		get(ConstantsValue.orderList).param("shopId",MyApplication.getInstance().getUserInfo().getShopId()).param("pageSize", 5).param("pageNow", 1).param("type", "UNPANYMENT").
		run().done(new NetCallback(){

			@Override
			protected void onSuccess(JSONObject json, JsonMessageCode message) {
				// Base URL for the adapter's goods images; optString gives an empty string when
				// the field is absent.
				String googsImageBaseUrl = json.optString("fileSerUrl");
				orderList = JSONUtil.loadList(OrderForShopApp.class, json.optJSONArray("orderList"));
				adapter = new HomePageViewPagerAdapter(currentActivity, orderList,
						googsImageBaseUrl);
				orderVp.setAdapter(adapter);
				// A null or empty list shows the error panel with a no-orders message instead of
				// the pager.
				if (orderList == null || orderList.size() == 0) {
					switchLayout(BaseFragment.Layout.ERROR);
					errorText.setText(R.string.no_order_unfinished);
				}else{
					switchLayout(BaseFragment.Layout.NORMAL);
				}
			}

			@Override
			protected void onError(JSONObject json, JsonMessageCode message) {
				super.onError(json, message);
				DialogUtil.hintMessage(message.getEm());
				// Error code "2" calls CloseMe.close and opens LoginActivity instead of showing
				// the error panel; any other code shows that panel.
				if (message.getEc().equals("2")) { 
					CloseMe.close("2");
					Intent intent = new Intent(
							getActivity()
									.getApplicationContext(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					switchLayout(BaseFragment.Layout.ERROR);
				}
				Logger.e("homePage error", json.toString());
			}
			
		}).fail(new ICallback(){
			@Override
			public void call(Arguments arguments) {
				// A network failure shows a hint and the error layout, whose image retries.
				DialogUtil.hintMessage(getString(R.string.pull_to_refresh_network_error));
				Logger.e("homePage fail", arguments.get(0).toString());
				switchLayout(BaseFragment.Layout.ERROR);
			}
		});
	}

	@Override
	public void setBiz(Business biz) {

	}
	@Override
	protected void onErrorImageClick() {
		super.onErrorImageClick();
		// A retry from the error image reruns the whole load, including the loading panel.
		loadingData();
	}
	@Override
	public void onDestroyView() {
		// Removes what initBroad and addListen set up; off gets the same observer instances that
		// were passed to on.
		getActivity().unregisterReceiver(receiver);
		NotificationCenter.getDefaultCenter().off(ConstantsValue.switchToHome, switchToHomeObserver);
		NotificationCenter.getDefaultCenter().off(ConstantsValue.refreshHome, refreshHomeObserver);
		NotificationCenter.getDefaultCenter().off(ConstantsValue.refreshOrderStatus, refreshOrderStatusObserver);
		super.onDestroyView();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	public void listener() {

	}

}
