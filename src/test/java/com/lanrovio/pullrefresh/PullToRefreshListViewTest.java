package com.lanrovio.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The pull rules: a pull calls its listener only while that pull is enabled. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	/** Drags a finger over the view from y0 to y1 in small steps, then lifts it. */
	private static void drag(View v, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 20; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 20, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x, y1, 0));
	}

	@Test
	public void disabledPullsCallNothing() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView pull = new PullToRefreshListView(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(pull);
		List<String> rows = new ArrayList<String>();
		rows.add("a");
		rows.add("b");
		pull.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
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
		float h = pull.getHeight();

		pull.setPullRefreshEnabled(false);
		pull.setPullLoadEnabled(false);
		drag(pull, h * 0.1f, h * 0.8f);
		drag(pull, h * 0.8f, h * 0.1f);
		assertEquals(0, calls[0]);
		assertEquals(0, calls[1]);
		assertEquals(0, pull.getScrollY());

		pull.setPullRefreshEnabled(true);
		pull.setPullLoadEnabled(true);
		drag(pull, h * 0.1f, h * 0.8f);
		pull.onPullDownRefreshComplete();
		drag(pull, h * 0.8f, h * 0.1f);
		assertEquals(1, calls[0]);
		assertEquals(1, calls[1]);
	}
}
