/*
 * Shows the shop's inside letters as a paged pull-to-refresh list. doInit sets up the title bar
 * and the list, then loads with the loading layout shown. Pull-down goes back to page 1 and
 * pull-up moves on one page; both call loadingData, which requests the current page, clears or
 * appends silList and replaces the shared Page with the server's. onLoad runs after every request
 * to end both pull indicators and set the has-more flag from page. Tapping a row resets its state
 * dot and opens the detail screen with that row's bean.
 */
package com.draneza.merchant.navigations;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draneza.merchant.R;
import com.draneza.merchant.activity.LoginActivity;
import com.draneza.merchant.activity.StandInsideLetterDetailActivity;
import com.draneza.merchant.adapter.StandInsideLetterAdapter;
import com.draneza.merchant.app.BizInjector;
import com.draneza.merchant.app.BizSwitchListener;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.app.NetCallback;
import com.draneza.merchant.entity.Business;
import com.draneza.merchant.entity.JsonMessageCode;
import com.draneza.merchant.entity.Page;
import com.draneza.merchant.entity.StandInsideLetterBean;
import com.draneza.merchant.fragments.BaseFragment;
import com.draneza.merchant.util.ActivityUtil;
import com.draneza.merchant.util.CloseMe;
import com.draneza.merchant.util.DialogUtil;
import com.draneza.merchant.util.TimeUtils;
import com.lanrovio.async.Arguments;
import com.lanrovio.async.ICallback;
import com.lanrovio.json.JSONUtil;
import com.lanrovio.pullrefresh.PullToRefreshBase;
import com.lanrovio.pullrefresh.PullToRefreshListView;
import com.lanrovio.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * @Package com.draneza.merchant.navigations
 * @Description: 站内信页
 **/

public class StandInsideLetterFragment extends BaseFragment implements AdapterView.OnItemClickListener,BizInjector {
	/**
	 * Filled by the view injector from R.id.sil_page_listview; it is package-private so that
	 * injector, which is in the same package, can assign it.
	 */
	PullToRefreshListView pageListView;

	private List<StandInsideLetterBean> silList;
	private ListView listView;
	private StandInsideLetterAdapter adapter;
	/**
	 * Holds the current page number, size and total. loadingData reads pageNow and pageSize from
	 * it, and each successful response replaces the whole object with the server's.
	 */
	private Page page;

	/**
	 * Held only while doRefresh or doLoadMore changes page and starts a request, not until the
	 * response arrives.
	 */
	private ReentrantLock lock = new ReentrantLock();
	
	

	public StandInsideLetterFragment() {
		super();
		page = new Page(1, 10);
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_stand_inside_letter;
	}

	@Override
	protected void doInit() {
		initTitleView();
		initListView();
		loadingData(false,true);
	}
	private void initTitleView() {
		titleView.setVisibility(View.VISIBLE);
		titleView.setTitle("站内信");
		titleView.setLeftBackground(R.drawable.arrow_left);
		titleView.enableLeftButton("", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BizSwitchListener.perform(MyApplication.getInstance().getBusiness().get(0));
			}
		});
	}
	
	private void initListView() {
		pageListView.setPullLoadEnabled(true);
		pageListView.setPullRefreshEnabled(true);
		listView = pageListView.getRefreshableView();		
		// The adapter keeps this same list, so loadingData edits it in place and calls
		// notifyDataSetChanged instead of building a new adapter.
		silList = new ArrayList<StandInsideLetterBean>();
		adapter = new StandInsideLetterAdapter(currentActivity, silList);
		listView.setAdapter(adapter);	
		listView.setOnItemClickListener(this);
		
		pageListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						doRefresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						doLoadMore();
					}
				});	
	}
	
	private void doRefresh() {
		if (!lock.isLocked()) {
			try {
				if (lock.tryLock()) {
					// A refresh always starts over at page 1; loadingData(false, false) then
					// clears the list on success without showing the loading layout.
					page.setPageNow(1);
					loadingData(false,false);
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
					// Example: pageNow 2 of pageTotal 3 becomes 3 and that page's rows are
					// appended; at 3 of 3 no request is made.
					if (page.getPageNow() < page.getPageTotal()) {
						page.setPageNow(page.getPageNow()+1);
						loadingData(true,false);							
					} else {
						// No request runs on this path, so the always callback cannot end the
						// pull-up indicator; onLoad is called here to do it.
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
	 * With onLoadMore the response is appended to the list; otherwise the list is cleared first.
	 * isFirstInit decides whether the loading layout is shown, and the error layout after a network
	 * failure.
	 */
	private void loadingData(final boolean onLoadMore,final boolean isFirstInit) {
		if(isFirstInit){
			switchLayout(Layout.LOADING);
		}
		get(ConstantsValue.standInsideLetter)
		.param("pageNow", page.getPageNow())
		.param("shopId", MyApplication.getInstance().getUserInfo().getShopId())
		.param("pageSize", page.getPageSize())
		.run().done(new NetCallback() {
			
			@Override
			protected void onSuccess(JSONObject json,JsonMessageCode message) {
				if(!onLoadMore){
					silList.clear();
				}
				
				// The new Page carries the server's pageTotal, which the next doLoadMore compares
				// against.
				page = JSONUtil.load(Page.class, json.optJSONObject("page"));
				silList.addAll(JSONUtil.loadList(StandInsideLetterBean.class, json.optJSONArray("list")));
				
				// An empty list after clearing or appending reuses the error layout, with the
				// no-letter text, as the empty state.
				if(silList.isEmpty()){
					errorText.setText(R.string.no_inside_letter);
					switchLayout(Layout.ERROR);
				}else{			
					adapter.notifyDataSetChanged();
					switchLayout(Layout.NORMAL);
				}
				
			}
			
			@Override protected void onError(JSONObject json,JsonMessageCode message) {
				super.onError(json, message);
				//2 未登录
				DialogUtil.hintMessage(message.getEm());
				if(message.getEc().equals("2")) {
					CloseMe.close("2");

					Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
					startActivity(intent);
				}else{
					switchLayout(Layout.ERROR);
				}
				// A page that did not arrive is asked for again by the next pull-up.
				if(onLoadMore){ page.setPageNow(page.getPageNow() - 1); }
				Logger.e("stant_inside_letter error "+json.toString());
			}
			
		}).fail(new ICallback() {
			
			@Override
			public void call(Arguments args) {
				DialogUtil.hintMessage(getString(R.string.pull_to_refresh_network_error));
				Logger.e("homePage fail", args.get(0).toString());
				// The first load's loading layout gives way to the error layout, whose image retries.
				if(isFirstInit){ switchLayout(Layout.ERROR); }
				// Same step back as in onError: a failed request for page 3 leaves pageNow at 2.
				if(onLoadMore){ page.setPageNow(page.getPageNow() - 1); }
			}
			
		}).always(new ICallback() {
			
			@Override
			public void call(Arguments args) {
				// Runs after either outcome, so every request ends both pull indicators and
				// updates the has-more flag.
				onLoad();
			}
		});
	}

	

	private void onLoad() {
		pageListView.setLastUpdatedLabel(TimeUtils.getFreshTime());
		pageListView.onPullDownRefreshComplete();
		pageListView.onPullUpRefreshComplete();
		// Example: page 3 of 3 turns pull-up loading off; any other pageNow, such as 2 of 3,
		// leaves it on.
		if (page.getPageNow() == page.getPageTotal()) {
			pageListView.setHasMoreData(false);
		} else {
			pageListView.setHasMoreData(true);
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only rows with a tag are handled. The tag is cast to the adapter's Holder so the state
		// dot changes right away, before the detail screen opens.
		if(view.getTag()!=null){
			StandInsideLetterAdapter.Holder holder = (StandInsideLetterAdapter.Holder) view.getTag();
			holder.state.setBackgroundResource(R.drawable.dot_normal);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("standInsideLetterBean", silList.get(position));
	
			ActivityUtil.startActivity(currentActivity, StandInsideLetterDetailActivity.class,bundle);
		}
	}

	@Override
	protected void onErrorImageClick() {
		super.onErrorImageClick();
		// Retries as a first load, so the loading layout shows again and the list is replaced, but
		// pageNow keeps its value instead of going back to 1.
		loadingData(false,true);
		
		
	}

	@Override
	public void setBiz(Business biz) {
		
		
	}
}
