/*
 * Hosts the business tabs without a title bar: doInit registers a BizSwitchListener, keyed by this
 * fragment's hash code, that calls changeFragment, then shows the first business.
 */
package com.draneza.merchant.navigations;

import com.draneza.merchant.R;
import com.draneza.merchant.app.BizSwitchListener;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.entity.Business;
import com.draneza.merchant.fragments.BaseFragment;

import java.util.List;

public class NavParentFragment extends BaseFragment {

	@Override
	protected int getContentView() {
		return R.layout.main_tabcontainer;
	}

	@Override
	protected boolean needTitle() {
		return false;
	}

	@Override
	protected void doInit() {
		List<Business> navs = MyApplication.getInstance().getBusiness();

		BizSwitchListener.register(hashCode(), new BizSwitchListener() {

			@Override
			public void click(Business biz) {
				changeFragment(biz);
			}
		});
		// Requires at least one business in MyApplication's list.
		changeFragment(navs.get(0));
	}
}
