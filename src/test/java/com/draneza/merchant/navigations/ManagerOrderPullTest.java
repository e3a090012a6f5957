/*
 * Opens the order management screen from the home title and drives its PullToRefreshListView. Four
 * tab buttons switch which order statuses are loaded, dragging up at the end of the list appends
 * the next page, and dragging down at the top reloads page one. openOrders gives each test a
 * signed-in screen with rows already loaded, and allOfStatus checks a tab's rows by their status.
 * The second test empties the pending tab by finishing its orders straight through Http. It then
 * fails a pull-up by changing the proxy port and retries through the error image.
 */
package com.draneza.merchant.navigations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draneza.merchant.R;
import com.draneza.merchant.TestSupport;
import com.draneza.merchant.activity.MainActivity;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.entity.Business;
import com.draneza.merchant.entity.OrderForShopApp;
import com.lanrovio.net.Http;
import com.lanrovio.pullrefresh.PullToRefreshListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The order list's four tabs, pull down to reload and pull up to load more, by touch. */
@RunWith(RobolectricTestRunner.class)
public class ManagerOrderPullTest {

	@After
	public void settle() {
		TestSupport.settle();
	}

	private static boolean allOfStatus(Adapter adapter, String... statuses) {
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every row must have one of the given statuses.
			if (!Arrays.asList(statuses).contains(((OrderForShopApp) adapter.getItem(i)).getStatus())) {
				return false;
			}
		}
		// An empty adapter gives false, so polling keeps waiting for rows instead of passing on a
		// tab that has not loaded yet.
		return adapter.getCount() > 0;
	}

	/** Signs in and opens the order list by the home title's "订单管理"; waits for its first rows. */
	private static MainActivity openOrders() {
		TestSupport.signIn();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idles so the home fragment's view exists before it is looked up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		String home = ((Business) MyApplication.getInstance().getBusiness().get(0)).getName();
		// right_textview in the home fragment's title is the way into the order list.
		main.getSupportFragmentManager().findFragmentByTag(home).getView().findViewById(R.id.right_textview).performClick();
		// Both parts are needed: the list view does not exist until the order fragment is shown,
		// and its rows arrive later still.
		TestSupport.idleUntil(() -> main.findViewById(R.id.page_listview) != null
				&& ((PullToRefreshListView) main.findViewById(R.id.page_listview)).getRefreshableView().getCount() > 0);
		return main;
	}

	@Test
	public void fourTabsPullDownReloadsAndPullUpLoadsMore() {
		final MainActivity main = openOrders();
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.page_listview);
		final ListView list = pull.getRefreshableView();
		// The first page gives ten rows, and the footer starts with the pull-up hint.
		assertEquals(10, list.getCount());
		TextView footer = (TextView) pull.findViewById(R.id.pull_to_load_footer_hint_textview);
		assertEquals(main.getString(R.string.pushmsg_center_pull_up_text), footer.getText().toString());

		// The pending tab holds the orders in hand, accepted ones too.
		main.findViewById(R.id.left_action).performClick();
		// The list and adapter are reused across tabs, so each wait polls until the new tab's
		// content has replaced the old.
		TestSupport.idleUntil(() -> allOfStatus(list.getAdapter(), "UNPANYMENT", "ACCEPT"));
		main.findViewById(R.id.middle_action).performClick();
		TestSupport.idleUntil(() -> allOfStatus(list.getAdapter(), "FINISH"));
		main.findViewById(R.id.right_action).performClick();
		TestSupport.idleUntil(() -> allOfStatus(list.getAdapter(), "CANCEL"));
		main.findViewById(R.id.left1_action).performClick();
		// Back on the all tab, ten rows that are not all CANCEL show its load has replaced the
		// cancel tab's rows.
		TestSupport.idleUntil(() -> list.getCount() == 10 && !allOfStatus(list.getAdapter(), "CANCEL"));

		// Pull up at the end of the list: the next page is added.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Drags from 80% to 10% of the height, a finger moving up, with the last row selected so
		// the footer can pull.
		TestSupport.drag(pull, pull.getHeight() * 0.8f, pull.getHeight() * 0.1f);
		TestSupport.idleUntil(() -> list.getCount() > 10);
		// Scroll back at 0 means the footer pull was released, and the no-more-data text follows
		// the second page.
		assertEquals(0, pull.getScrollY());
		assertEquals(main.getString(R.string.pull_to_refresh_no_more_data), footer.getText().toString());

		// A row reused for the last order, whose avatar can't load, shows the default head, not the first order's.
		View row = list.getAdapter().getView(0, null, list);
		ImageView head = (ImageView) list.getAdapter().getView(11, row, list).findViewById(R.id.item_iv);
		// Settles so the failed avatar load for position 11 has finished before its drawable is
		// read.
		TestSupport.settle();
		assertEquals(R.drawable.order_default_head, shadowOf(head.getDrawable()).getCreatedFromResId());

		// Pull down at the top: page 1 again, in place of both pages.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The reverse drag, from 10% to 80% at the top, pulls the header down; a negative scrollY
		// shows it is held while refreshing.
		TestSupport.drag(pull, pull.getHeight() * 0.1f, pull.getHeight() * 0.8f);
		assertTrue(pull.getScrollY() < 0);
		// Back to ten rows: the reload replaces both pages instead of adding page 1 again.
		TestSupport.idleUntil(() -> list.getCount() == 10);
		assertEquals(0, pull.getScrollY());
	}

	/** A tab with orders after an empty one hides the empty text; a failed pull-up shows the error image, which reloads page 1. */
	@Test
	public void emptyTextGoesWithOrdersAndFailedPullUpIsAskedForAgain() {
		final MainActivity main = openOrders();
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.page_listview);
		final ListView list = pull.getRefreshableView();
		// The third business's fragment holds the order list, and its error_layout is what a
		// failed pull-up shows.
		final View orders = main.getSupportFragmentManager().findFragmentByTag(MyApplication.getInstance().getBusiness().get(2).getName()).getView();

		// Every order in hand is finished: the pending tab is empty, the all tab is not.
		TestSupport.tap(main.findViewById(R.id.left_action));
		TestSupport.idleUntil(() -> allOfStatus(list.getAdapter(), "UNPANYMENT", "ACCEPT"));
		// One-element array so the lambdas can count replies; the count goes up in always, so
		// every post's reply counts toward inHand.
		final int[] finished = {0};
		// Fixed before any post, so the loop runs over the rows loaded now.
		final int inHand = list.getAdapter().getCount();
		for (int i = 0; i < inHand; i++) {
			Http.instance().post(ConstantsValue.dealOrder).param("enStatus", "FINISH")
					.param("enId", ((OrderForShopApp) list.getAdapter().getItem(i)).getId()).param("enCancelreason", "").run()
					.always(args -> finished[0]++);
		}
		TestSupport.idleUntil(() -> finished[0] == inHand);
		// Tapping the pending tab again reloads it, now empty, so the empty text appears.
		TestSupport.tap(main.findViewById(R.id.left_action));
		final View empty = main.findViewById(R.id.empty_info_tv);
		TestSupport.idleUntil(() -> empty.isShown());
		TestSupport.tap(main.findViewById(R.id.left1_action));
		TestSupport.idleUntil(() -> list.getCount() == 10);
		// Orders on the all tab hide the empty text the pending tab left behind.
		assertEquals(View.GONE, empty.getVisibility());

		String port = System.getProperty("http.proxyPort");
		// While the port is changed, the pull-up's request fails.
		System.setProperty("http.proxyPort", "9");
		try {
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
			TestSupport.drag(pull, pull.getHeight() * 0.8f, pull.getHeight() * 0.1f);
			// Polled with the port still changed; the finally block restores it before the error
			// image is tapped.
			TestSupport.idleUntil(() -> orders.findViewById(R.id.error_layout).isShown());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		TestSupport.tap(orders.findViewById(R.id.error_image));
		TestSupport.idleUntil(() -> list.isShown() && list.getCount() == 10);
		// The retry loads page 1, not the failed second page: ten rows beginning with the first
		// order.
		assertEquals("O2015121001", ((OrderForShopApp) list.getAdapter().getItem(0)).getId());
	}
}
