/*
 * Builds the side menu: the user's name, a settings list, and click routing to business switches,
 * activities or logout. Observers on NotificationCenter listen for counter refreshes and
 * gesture-lock changes. Both must be removed in onDestroyView, or they keep firing against a
 * destroyed view. Order and unread-letter counts come from server requests. Their replies update
 * the application, a broadcast and the letter item. An error code "2" finishes every registered
 * page and opens login.
 */
package com.draneza.merchant.navigations;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.draneza.merchant.R;
import com.draneza.merchant.activity.GestureLockIntroduceActivity;
import com.draneza.merchant.activity.LoginActivity;
import com.draneza.merchant.activity.MainActivity;
import com.draneza.merchant.activity.ModifyPwdActivity;
import com.draneza.merchant.activity.PersonInfoActivity;
import com.draneza.merchant.activity.VersionActivity;
import com.draneza.merchant.adapter.SettingAdapter;
import com.draneza.merchant.app.BizSwitchListener;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.app.NetCallback;
import com.draneza.merchant.entity.Business;
import com.draneza.merchant.entity.GestureLock;
import com.draneza.merchant.entity.ItemBean;
import com.draneza.merchant.entity.JsonMessageCode;
import com.draneza.merchant.entity.UserBean;
import com.draneza.merchant.fragments.BaseFragment;
import com.draneza.merchant.util.ActivityUtil;
import com.draneza.merchant.util.CloseMe;
import com.draneza.merchant.util.PreferencesUtils;
import com.lanrovio.async.Arguments;
import com.lanrovio.async.ICallback;
import com.lanrovio.util.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 侧滑菜单：我的店铺、站内信、个人信息、修改密码、手势密码、接单提示音、版本、退出
 */
public class SlideMenuFragment extends BaseFragment {

	/**
	 * The adapter and the click handler share this list, so a position maps to the same ItemBean
	 * in both.
	 */
	private List<ItemBean> items;
	private SettingAdapter adapter;
	/**
	 * Kept so that clicks can be matched by object identity rather than by text or position.
	 */
	private ItemBean letterItem;
	private ItemBean gestureLockItem;
	private ItemBean logoutItem;
	private NotificationCenter.NotificationObserver refreshCounterObserver, gestureLockObserver;// onDestroyView 中注销

	@Override
	protected int getContentView() {
		return R.layout.fragment_slidemenu;
	}

	@Override
	protected boolean needTitle() {
		return false;
	}

	@Override
	protected void doInit() {
		((TextView) baseView.findViewById(R.id.name_tv)).setText(MyApplication.getInstance().getUserInfo().getUserName());
		// My shop is not a list item; it switches to whichever business is configured with
		// MyShopFragment.
		baseView.findViewById(R.id.my_shop_fl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchBusiness(MyShopFragment.class);
			}
		});
		// items must exist before the adapter is built, because the adapter is given this same
		// list.
		initItems();
		ListView listView = (ListView) baseView.findViewById(R.id.setting_listview);
		adapter = new SettingAdapter(currentActivity, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ItemBean item = items.get(position);
				// Identity comparison: only the exact objects created in initItems match.
				if (item == letterItem) {
					switchBusiness(StandInsideLetterFragment.class);
				} else if (item == logoutItem) {
					logout();
				} else if (item.getToActivity() != null) {
					ActivityUtil.startActivity(currentActivity, item.getToActivity());
				}
			}
		});
		addListen();
		// 菜单创建时统计一次订单数和未读站内信数
		countOrder();
		countUnReadLetter();
	}

	private void initItems() {
		items = new ArrayList<ItemBean>();
		letterItem = new ItemBean(true, false, null, "站内信", "", null, null);
		items.add(letterItem);
		items.add(new ItemBean(false, false, null, "个人信息", "", PersonInfoActivity.class, null));
		items.add(new ItemBean(false, false, null, "修改密码", "", ModifyPwdActivity.class, null));
		// Its value shows the current gesture-lock state; gestureLockObserver refreshes it.
		gestureLockItem = new ItemBean(false, false, null, "手势密码", GestureLock.getIsSetGestureLock(), GestureLockIntroduceActivity.class, null);
		items.add(gestureLockItem);
		// 值为是否开启提示音；开关选中表示关闭（SettingAdapter 在值为"false"时选中）
		boolean voice = PreferencesUtils.getBoolean(currentActivity, ConstantsValue.noticeVoice, true);
		// Final so that the listener can update the same item it belongs to.
		final ItemBean voiceItem = new ItemBean(false, false, null, "接单提示音", String.valueOf(voice), null, null);
		voiceItem.setSwitchBtnInterface(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The switch is inverted: turning it on saves noticeVoice=false and sets the item
				// value to "false".
				PreferencesUtils.putBoolean(currentActivity, ConstantsValue.noticeVoice, !isChecked);
				voiceItem.setItemValue(String.valueOf(!isChecked));
			}
		});
		items.add(voiceItem);
		items.add(new ItemBean(false, false, null, "版本", "", VersionActivity.class, null));
		logoutItem = new ItemBean(true, true, null, "退出登录", "", null, null);
		items.add(logoutItem);
	}

	/** 切换到该类的业务并关闭菜单 */
	private void switchBusiness(Class<?> fragment) {
		// Every business whose classpath equals the fragment's full name is switched to. If none
		// matches, nothing switches, but the menu still closes.
		for (Business biz : MyApplication.getInstance().getBusiness()) {
			if (fragment.getName().equals(biz.getClasspath())) {
				BizSwitchListener.perform(biz);
			}
		}
		((MainActivity) currentActivity).itemClick();
	}

	private void addListen() {
		// 通知对象为要统计的地址，为空时两者都统计
		NotificationCenter.getDefaultCenter().on(ConstantsValue.refreshCounter, refreshCounterObserver = new NotificationCenter.NotificationObserver() {
			@Override
			public void notify(String name, NotificationCenter.Notification notification) {
				Object counter = notification.getObject();
				// A notification carrying ConstantsValue.orderCounter recounts only orders; a null
				// object recounts both.
				if (counter == null || ConstantsValue.orderCounter.equals(counter)) {
					countOrder();
				}
				if (counter == null || ConstantsValue.standInsideLetterUnReadCount.equals(counter)) {
					countUnReadLetter();
				}
			}
		});
		NotificationCenter.getDefaultCenter().on(ConstantsValue.getstureLockStateChange, gestureLockObserver = new NotificationCenter.NotificationObserver() {
			@Override
			public void notify(String name, NotificationCenter.Notification notification) {
				// Re-reads the stored state instead of using the notification, then redraws the
				// list.
				gestureLockItem.setItemValue(GestureLock.getIsSetGestureLock());
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onDestroyView() {
		// These must be the exact objects registered in addListen, which is why addListen keeps
		// them in fields.
		NotificationCenter.getDefaultCenter().off(ConstantsValue.refreshCounter, refreshCounterObserver);
		NotificationCenter.getDefaultCenter().off(ConstantsValue.getstureLockStateChange, gestureLockObserver);
		super.onDestroyView();
	}

	private void countOrder() {
		get(ConstantsValue.orderCounter).param("shopId", MyApplication.getInstance().getUserInfo().getShopId())
				.run().done(new CounterCallback() {
					@Override
					protected void onSuccess(JSONObject json, JsonMessageCode message) {
						// optInt gives 0 when count is missing, so such a reply sets the stored
						// count to 0.
						int count = json.optInt("count");
						MyApplication.getInstance().setOrderCount(count);
						// The count is published twice: as state on the application and as a
						// broadcast for any receiver of this action.
						Intent intent = new Intent("com.draneza.merchant.ordercounter");
						intent.putExtra("count", count);
						currentActivity.sendBroadcast(intent);
					}
				});
	}

	private void countUnReadLetter() {
		get(ConstantsValue.standInsideLetterUnReadCount).param("shopId", MyApplication.getInstance().getUserInfo().getShopId())
				.run().done(new CounterCallback() {
					@Override
					protected void onSuccess(JSONObject json, JsonMessageCode message) {
						int count = json.optInt("count");
						// Zero shows no value beside the item; 3 unread shows "3".
						letterItem.setItemValue(count == 0 ? "" : String.valueOf(count));
						adapter.notifyDataSetChanged();
					}
				});
	}

	/** 错误代码2：关闭所有页面并跳转登录页 */
	private abstract class CounterCallback extends NetCallback {
		@Override
		protected void onError(JSONObject json, JsonMessageCode message) {
			super.onError(json, message);
			// Only code "2" forces a fresh login; other errors end after the base handler.
			if (message.getEc().equals("2")) {
				// With "2", CloseMe also resets the user to an empty UserBean before finishing the
				// registered pages.
				CloseMe.close("2");
				Intent intent = new Intent(currentActivity.getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	private void logout() {
		// always runs the cleanup whether the logout request succeeds or fails, so the local
		// session ends either way.
		post(ConstantsValue.logout).run().always(new ICallback() {
			@Override
			public void call(Arguments arguments) {
				// Push stops first, then the user is blanked and the session id cleared.
				// exitSystem is sent last, after the login page has been started.
				MyApplication.getInstance().stopGoPush();
				MyApplication.getInstance().setUserInfo(new UserBean());
				MyApplication.getInstance().clearSessionId();
				ActivityUtil.startActivity(currentActivity, LoginActivity.class);
				NotificationCenter.getDefaultCenter().send(ConstantsValue.exitSystem, new NotificationCenter.Notification(null));
			}
		});
	}
}
