/*
 * Shows the shop's orders as a paged pull-to-refresh list, filtered by four tab buttons. Every
 * load goes through loadingData, which requests the order-list endpoint with the current tab's
 * type and the shared Page, then either replaces or extends orderList and refreshes the adapter;
 * its callbacks end in onLoad, which closes the pull indicators. Pull-down, tab clicks and the
 * refreshOrderStatus notification restart at page 1, while pull-up advances one page. A broadcast
 * receiver keeps the unfinished tab's label in step with the order count, and both it and the
 * notification observer are removed in onDestroyView.
 */
package com.draneza.merchant.navigations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draneza.merchant.R;
import com.draneza.merchant.activity.LoginActivity;
import com.draneza.merchant.activity.MainActivity;
import com.draneza.merchant.activity.OrderDetailActivity;
import com.draneza.merchant.adapter.OrderAdapter;
import com.draneza.merchant.app.BizInjector;
import com.draneza.merchant.app.BizSwitchListener;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.app.NetCallback;
import com.draneza.merchant.entity.Business;
import com.draneza.merchant.entity.JsonMessageCode;
import com.draneza.merchant.entity.OrderForShopApp;
import com.draneza.merchant.entity.Page;
import com.draneza.merchant.fragments.BaseFragment;
import com.draneza.merchant.util.CloseMe;
import com.draneza.merchant.util.DialogUtil;
import com.draneza.merchant.util.TimeUtils;
import com.lanrovio.async.Arguments;
import com.lanrovio.async.ICallback;
import com.lanrovio.json.JSONUtil;
import com.lanrovio.pullrefresh.PullToRefreshBase;
import com.lanrovio.pullrefresh.PullToRefreshListView;
import com.lanrovio.util.Logger;
import com.lanrovio.util.NotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class ManagerOrderFragment extends BaseFragment implements AdapterView.OnItemClickListener, BizInjector{
	Button leftAction;
	Button middleAction;
	TextView emptyInfo;
	TextView empty_tv;
	Button rightAction;
	Button left1Action;
	PullToRefreshListView pageListView;

	private ListView listView;
	private OrderAdapter adapter;
	private List<OrderForShopApp> orderList;
	private BroadcastReceiver receiver;
	private NotificationCenter.NotificationObserver refreshOrderStatusObserver;// onDestroyView 中注销
	/**
	 * Guards doRefresh and doLoadMore against re-entry; it is held only while a request is being
	 * started, not until its reply arrives.
	 */
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Paging state shared by every load: it starts at page 1 with 10 per page and is replaced by
	 * the server's page object on each successful reply.
	 */
	private Page page = new Page(1, 10);
	/**
	 * Order filter sent with every request; empty for the all-orders tab, otherwise the value
	 * chosen in onClick, and also read by emptyPromptMsg.
	 */
	private String type = "";
	/**
	 * Image base URL from the last successful reply, handed to the adapter and to the order detail
	 * screen.
	 */
	private String googsImageBaseUrl;

	@Override
	protected int getContentView() {
		return R.layout.fragment_manager_order;
	}
	
	@Override
	protected void doInit(){
		// The steps below run in a fixed order: the list view and adapter must exist before
		// loadingData, because its reply fills orderList and notifies the adapter.
		currentActivity = (MainActivity) getActivity();
		// Binds views from the activity rather than from this fragment's own view, and must run
		// before any step below touches the bound fields.
		ButterKnife.inject(this, currentActivity);
		/* 初始化标题信息 */
		initTitleView();
		/* 初始化ListView */
		initListView();
		/* 设置第一个选项卡为当前页面 */
		setCurrentViewStyle(left1Action, true);
		/* 加载数据 */
		loadingData(false, true);
		// A nonzero stored count is formatted into the not_handle_order label, e.g. 3 gives that
		// text with 3 filled in; zero shows the plain unfinished text.
		if (MyApplication.getInstance().getOrderCount() != 0) {
			leftAction.setText(String.format(getString(R.string.not_handle_order),
					MyApplication.getInstance().getOrderCount()));
			
		} else {
			leftAction.setText(MyApplication.getInstance().getString(R.string.unfinished));
		}
		initBroad();
	}

	public void initBroad() {
		// Listens for the order-counter broadcast so the unfinished tab can be relabelled while
		// this view exists.
		IntentFilter filter = new IntentFilter("com.draneza.merchant.ordercounter");
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// -1 marks a broadcast without a count extra and leaves the label unchanged; 0
				// restores the plain label, and any other value, e.g. 5, is shown in parentheses.
				int count = intent.getIntExtra("count", -1);
				if(count==0){
					leftAction.setText(MyApplication.getInstance().getString(R.string.unfinished));
				}else{
					if(count!=-1){
						leftAction.setText("处理中("+count+")");
					}
				}
			}

		};
		// Registered against the activity, so onDestroyView unregisters it from the same activity.
		getActivity().registerReceiver(receiver, filter);
	}

	private void initTitleView() {
		titleView.setVisibility(View.VISIBLE);
		titleView.setTitle("订单管理");
		titleView.setLeftBackground(R.drawable.arrow_left);
		titleView.enableLeftButton("", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the first business to BizSwitchListener.perform; NavParentFragment
				// registers a BizSwitchListener whose click calls changeFragment.
				BizSwitchListener.perform(MyApplication.getInstance().getBusiness().get(0));
			}
		});
		titleView.unEnableRightTextView();
	}


	private void initListView() {
		// Both directions are enabled: pull-down reloads page 1 and pull-up fetches the next page.
		pageListView.setPullLoadEnabled(true);
		pageListView.setPullRefreshEnabled(true);
		listView = pageListView.getRefreshableView();
		orderList = new ArrayList<OrderForShopApp>();
		// orderList is handed to the adapter once and afterwards only cleared and appended to,
		// never reassigned.
		adapter = new OrderAdapter(currentActivity, orderList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		pageListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				doRefresh();
				// Also posts refreshCounter with the orderCounter notification so the order
				// counter is updated along with the list.
				NotificationCenter.getDefaultCenter().send(ConstantsValue.refreshCounter, new NotificationCenter.Notification(ConstantsValue.orderCounter));
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				doLoadMore();
			}
		});
		// Posting refreshOrderStatus reloads this list from page 1 with the current filter; the
		// observer is kept in a field so onDestroyView can remove it.
		NotificationCenter.getDefaultCenter().on(ConstantsValue.refreshOrderStatus,refreshOrderStatusObserver = new NotificationCenter.NotificationObserver(){

			@Override
			public void notify(String eventName, NotificationCenter.Notification notification) {
				page.setPageNow(1);
				loadingData(false, false);
			}
			
		});
	}

	private void doRefresh() {
		// isLocked is checked first so a refresh arriving while another is being started is
		// dropped; the finally unlocks right after the request is sent.
		if (!lock.isLocked()) {
			try {
				if (lock.tryLock()) {
					page.setPageNow(1);
					loadingData(false, false);
				}
			} finally {
				lock.unlock();
			}
		}
	}

	private void doLoadMore() {
		if (!lock.isLocked()) {
			try {
				if (lock.tryLock()) {
					// Worked example: pageNow 2 of pageTotal 3 moves to page 3 and appends it; at
					// 3 of 3 the pull indicator is closed and a no-more-data hint is shown
					// instead.
					if(page.getPageNow()<page.getPageTotal()){
						page.setPageNow(page.getPageNow() + 1);
						loadingData(true, false);
					}else{
						onLoad();
						DialogUtil.hintMessage("没有更多数据!");
					}
				}
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * onLoadMore decides whether the reply is appended to orderList and whether pageNow is rolled
	 * back when the request fails.
	 */
	private void loadingData(final boolean onLoadMore, boolean isFirstInit) {
		// Success, error and fail each replace the loading layout, except an error with code 2,
		// which opens the login screen instead.
		switchLayout(Layout.LOADING);
		get(ConstantsValue.orderList)
		.param("shopId", MyApplication.getInstance().getUserInfo().getShopId())
		.param("type", type)
		.param("pageSize", page.getPageSize())
		.param("pageNow", page.getPageNow())
		.run().done(new NetCallback() {

			@Override
			protected void onSuccess(JSONObject json, JsonMessageCode message) {
				Logger.i("manager order", json.toString());
				// A fresh load from a tab, refresh or notification replaces the list, while a page
				// load appends to it.
				if(!onLoadMore){ orderList.clear(); }
				// The server's page object replaces the local one, so the pageNow and pageTotal
				// read by doLoadMore and onLoad come from this reply.
				page = JSONUtil.load(Page.class, json.optJSONObject("page"));
				
				googsImageBaseUrl = json.optString("fileSerUrl");
				adapter.setGoogsImageBaseUrl(googsImageBaseUrl);
				orderList.addAll(JSONUtil.loadList(OrderForShopApp.class, json.optJSONArray("orderList")));
				// An empty result hides the list and shows the filter-specific message from
				// emptyPromptMsg.
				if(orderList.isEmpty()){
					hideList();
				}else{
					displayList();
					adapter.notifyDataSetChanged();
				}
				NotificationCenter.getDefaultCenter().send(ConstantsValue.refreshCounter, new NotificationCenter.Notification(ConstantsValue.orderCounter));
				switchLayout(Layout.NORMAL);
			}

			@Override
			protected void onError(JSONObject json, JsonMessageCode message) {
				super.onError(json, message);
				DialogUtil.hintMessage(message.getEm());
				if (message.getEc().equals("2")) { // 错误代码2：跳转登录页
					CloseMe.close("2");
					Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);

					startActivity(intent);
				}else{
					switchLayout(Layout.ERROR);
				}
				// A page that did not arrive is asked for again by the next pull-up.
				if(onLoadMore){ page.setPageNow(page.getPageNow() - 1); }
			}
		}).fail(new ICallback() {
			
			@Override
			public void call(Arguments arguments) {
				DialogUtil.hintMessage(getString(R.string.pull_to_refresh_network_error));
				Logger.e("homePage fail", arguments.get(0).toString());
				switchLayout(Layout.ERROR);
				if(onLoadMore){ page.setPageNow(page.getPageNow() - 1); }
			}
		}).always(new ICallback() {
			
			@Override
			public void call(Arguments arguments) {
				// Runs after both success and failure so the pull indicators are closed whatever
				// the outcome.
				onLoad();
			}
		});
	}
	
	private String emptyPromptMsg() {
		// Maps the current type to an empty-list message; the all-orders filter and any type not
		// listed here fall back to no_order.
		String promptMsg = getString(R.string.no_order);

		if ("UNPANYMENT".equals(type)) {
			promptMsg = getString(R.string.no_order_unfinished);
		} else if ("FINISH".equals(type)) {
			promptMsg = getString(R.string.no_order_accepted);
		} else if ("CANCEL".equals(type)) {
			promptMsg = getString(R.string.no_order_canceled);
		}
		return promptMsg;
	}
	
	private void hideList(){
		pageListView.setVisibility(View.GONE);
		empty_tv.setVisibility(View.VISIBLE);
		empty_tv.setText(emptyPromptMsg());
	}
	
	private void displayList(){
		pageListView.setVisibility(View.VISIBLE);
		empty_tv.setVisibility(View.GONE);
	}
	
	private void onLoad() {
		// Ends both pull animations, whichever one started the load, then enables pull-up only
		// while pageNow differs from pageTotal, e.g. 2 of 3 keeps it on and 3 of 3 turns it off.
		pageListView.setLastUpdatedLabel(TimeUtils.getFreshTime());
		pageListView.onPullDownRefreshComplete();
		pageListView.onPullUpRefreshComplete();
		if(page.getPageNow()==page.getPageTotal()){
			pageListView.setHasMoreData(false);
		}else pageListView.setHasMoreData(true);
	}

	public void onClick(View v) {
		// Every tab click restarts at page 1 before the filter changes, so the next reply replaces
		// the list.
		page.setPageNow(1);
		switch (v.getId()) {
		// Each case highlights the clicked tab, un-highlights the other three, sets the filter
		// type and reloads.
		case R.id.left1_action:
			setCurrentViewStyle(v, true);
			setCurrentViewStyle(leftAction, false);
			setCurrentViewStyle(middleAction, false);
			setCurrentViewStyle(rightAction, false);
			type = "";
			loadingData(false, false);
			break;
		case R.id.left_action:
			setCurrentViewStyle(v, true);
			setCurrentViewStyle(left1Action, false);
			setCurrentViewStyle(middleAction, false);
			setCurrentViewStyle(rightAction, false);
			type = "UNPANYMENT";
			loadingData(false, false);
			break;
			
		case R.id.middle_action:
			setCurrentViewStyle(v, true);
			setCurrentViewStyle(left1Action, false);
			setCurrentViewStyle(leftAction, false);
			setCurrentViewStyle(rightAction, false);
			type = "FINISH";
			loadingData(false, false);
			break;
		case R.id.right_action:
			setCurrentViewStyle(v, true);
			setCurrentViewStyle(left1Action, false);
			setCurrentViewStyle(leftAction, false);
			setCurrentViewStyle(middleAction, false);
			type = "CANCEL";
			loadingData(false, false);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置当前View的选中样式
	 * 
	 * @param currentView
	 */
	private void setCurrentViewStyle(View currentView, boolean isOnCheck) {
		// The selected tab gets the down background and red text, the others the up background and
		// option_title color; the cast below requires currentView to be a Button.
		int bacImg = isOnCheck ? R.drawable.msg_tab_down : R.drawable.msg_tab_up;
		int color = isOnCheck ? R.color.red : R.color.option_title;
		currentView.setBackgroundResource(bacImg);
		((Button) currentView).setTextColor(getResources().getColor(color));
		currentView.getId();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Rows without a tag are ignored; otherwise position indexes orderList directly, and the
		// order plus the image base URL go to the detail screen.
		if(view.getTag()!=null){
			OrderForShopApp orderBean = orderList.get(position);
			Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
			intent.putExtra("orderBean", orderBean);
			intent.putExtra("googsImageBaseUrl", googsImageBaseUrl);
			startActivity(intent);
		}
	}
	@Override
	public void setBiz(Business biz) { }

	@Override
	public void onDestroyView() {
		// Undoes initBroad's receiver and initListView's observer before the view is released.
		getActivity().unregisterReceiver(receiver);
		NotificationCenter.getDefaultCenter().off(ConstantsValue.refreshOrderStatus, refreshOrderStatusObserver);
		super.onDestroyView();
	}

	@Override
	protected void onErrorImageClick() {
		super.onErrorImageClick();
		// Retrying from the error image reloads with the current filter and page.
		loadingData(false, false);
	}
}
