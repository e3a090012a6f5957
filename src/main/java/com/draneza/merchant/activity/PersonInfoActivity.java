/*
 * Lists the signed-in user's profile as label and value rows built in code. initData reads the
 * user from the application and fills itemBeans. initView then inflates one item_setting row per
 * entry into a vertical container added to normalLayout, so initData must run first.
 */
package com.draneza.merchant.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draneza.merchant.R;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.entity.ItemBean;
import com.draneza.merchant.entity.UserBean;
import com.draneza.merchant.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 个人信息界面
 */
public class PersonInfoActivity extends BaseActivity {
	private List<ItemBean> itemBeans;
	@Override
	protected int getContentView() {
		// -1 is not a layout id. The rows are built in code and added to normalLayout.
		return -1;
	}

	@Override
	protected void doInit() {
		initTitle();
		goBack();
		initData();
		initView();
	}
	
	private void initTitle(){
        titleView.setTitle("个人信息");
    }
	/**
	 * The order of the adds here is the on-screen row order.
	 */
	private void initData() {
		itemBeans = new ArrayList<ItemBean>();
		UserBean userBean = MyApplication.getInstance().getUserInfo();
		//用户名
		itemBeans.add(new ItemBean("用户名", userBean.getUserName()));
		//姓名(非空则优先显示 ，否则显示用户名)
		itemBeans.add(new ItemBean("姓名", StringUtils.isEmptyStr(StringUtils.trim(userBean.getRealName()))?userBean.getUserName():userBean.getRealName()));
		//性别
		itemBeans.add(new ItemBean("性别", userBean.getSex()));
		//手机
		itemBeans.add(new ItemBean("手机号", userBean.getMobile()));
		//固话
		itemBeans.add(new ItemBean("电话", userBean.getTelephone()));
		//角色
		itemBeans.add(new ItemBean("角色", userBean.getRoleName()));
	}
	private void initView() {
		// A fresh container is made on each call; the rows go into it rather than directly into
		// normalLayout.
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		normalLayout.addView(linearLayout);
		for (ItemBean itemBean : itemBeans) {
			// With a null parent the row's own layout_ attributes are dropped, and addView gives
			// it the vertical LinearLayout's defaults: full width and wrapped height.
			View currentView = LayoutInflater.from(this).inflate(R.layout.item_setting, null);
			linearLayout.addView(currentView);
			((TextView) currentView.findViewById(R.id.item_left_tv)).setText(itemBean.getItemKye());
			((TextView) currentView.findViewById(R.id.item_right_tv)).setText(itemBean.getItemValue());
		}
	}
}
