/*
 * Places a PullToRefreshListView with a two-row list in a Robolectric activity and drags it down
 * and up with TestSupport.drag, counting the calls to its listener's pull-down and pull-up
 * methods. With both pulls disabled, neither drag is expected to call anything or leave the view
 * scrolled. With both enabled, each drag is expected to call its own method once.
 */
package com.lanrovio.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.draneza.merchant.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The pull rules: a pull calls its listener only while that pull is enabled. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	@Test
	public void disabledPullsCallNothing() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView pull = new PullToRefreshListView(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(pull);
		List<String> rows = new ArrayList<String>();
		rows.add("a");
		rows.add("b");
		pull.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		// Idling the main looper lets the pending layout run, so getHeight below gives the
		// laid-out height rather than 0.
		shadowOf(Looper.getMainLooper()).idle();
		final int[] calls = {0, 0};
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls[0]++;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls[1]++;
			}
		});
		// Drags are given as fractions of the height. From 10% to 80% is a pull down, and from 80%
		// back to 10% is a pull up.
		float h = pull.getHeight();

		pull.setPullRefreshEnabled(false);
		pull.setPullLoadEnabled(false);
		TestSupport.drag(pull, h * 0.1f, h * 0.8f);
		TestSupport.drag(pull, h * 0.8f, h * 0.1f);
		assertEquals(0, calls[0]);
		assertEquals(0, calls[1]);
		// The view itself is expected not to have scrolled during the disabled drags.
		assertEquals(0, pull.getScrollY());

		pull.setPullRefreshEnabled(true);
		pull.setPullLoadEnabled(true);
		TestSupport.drag(pull, h * 0.1f, h * 0.8f);
		// The pull-down refresh is ended before the pull-up drag starts.
		pull.onPullDownRefreshComplete();
		TestSupport.drag(pull, h * 0.8f, h * 0.1f);
		assertEquals(1, calls[0]);
		assertEquals(1, calls[1]);
	}
}
