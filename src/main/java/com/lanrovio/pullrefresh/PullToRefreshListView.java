/*
 * Uses a plain ListView as the refreshable child and reports whether its first or last item is
 * fully in view, which decides if a pull-down or pull-up may begin.
 */
package com.lanrovio.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The XML attributes are ignored; the ListView is built with defaults only.
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		// With no adapter, an empty adapter or no laid-out children, both pull directions are
		// allowed.
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return true;
		}
		// 第一项完整可见
		return listView.getFirstVisiblePosition() == 0
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return true;
		}
		// 最后一项完整可见
		View last = listView.getChildAt(listView.getChildCount() - 1);
		// Example: in an 800 px tall list with no padding, the last adapter item is visible with
		// its bottom at 790, so 790 <= 800 and a pull-up may start.
		return listView.getLastVisiblePosition() == adapter.getCount() - 1
				&& last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}
}
