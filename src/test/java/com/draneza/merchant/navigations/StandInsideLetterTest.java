/*
 * Tests the letters list opened from the menu's row 0, whose ItemBean carries the unread count
 * shown on that row. mark reads which drawable a row's state image came from: a red dot for
 * unread, a normal dot for read. Opening a letter marks its row read at once, and the count drops
 * once the detail activity is built from the started intent. Reading every unread letter empties
 * the count. The second test fails the first load and then a pull-up through the proxy port and
 * checks that each is retried.
 */
package com.draneza.merchant.navigations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draneza.merchant.R;
import com.draneza.merchant.TestSupport;
import com.draneza.merchant.activity.MainActivity;
import com.draneza.merchant.activity.StandInsideLetterDetailActivity;
import com.draneza.merchant.entity.ItemBean;
import com.lanrovio.pullrefresh.PullToRefreshListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The letters from the menu; unread marks; opening an unread letter marks it read and the unread count follows. */
@RunWith(RobolectricTestRunner.class)
public class StandInsideLetterTest {

	@After
	public void settle() {
		TestSupport.settle();
	}

	private static int mark(View row) {
		// Compares resource ids through the shadow, since the drawable object alone does not tell
		// which resource made it.
		return shadowOf(row.findViewById(R.id.item_state_iv).getBackground()).getCreatedFromResId();
	}

	@Test
	public void unreadLetterOpenedBecomesReadAndCountDrops() {
		TestSupport.signIn();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView menu = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.left_menu_frame).getView()
				.findViewById(R.id.setting_listview);
		final ItemBean letters = (ItemBean) menu.getAdapter().getItem(0);
		// Five unread at the start; the value is polled because the count arrives after startup.
		TestSupport.idleUntil(() -> "5".equals(letters.getItemValue()));

		// performItemClick with a fresh view of row 0 opens the letters without showing the menu.
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		TestSupport.idleUntil(() -> main.findViewById(R.id.sil_page_listview) != null
				&& ((PullToRefreshListView) main.findViewById(R.id.sil_page_listview)).getRefreshableView().getCount() == 10);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.sil_page_listview)).getRefreshableView();
		// A fresh view of the first letter; the click below updates this same view's mark.
		View unread = list.getAdapter().getView(0, null, list);
		assertEquals("平台公告：元旦期间配送安排", ((TextView) unread.findViewById(R.id.item_name_tv)).getText().toString());
		assertEquals("2015-12-15 09:10:00", ((TextView) unread.findViewById(R.id.item_time_tv)).getText().toString());
		assertEquals(R.drawable.dot_red, mark(unread));
		// Position 3 is a letter that is already read.
		assertEquals(R.drawable.dot_normal, mark(list.getAdapter().getView(3, null, list)));

		list.performItemClick(unread, 0, 0);
		assertEquals(R.drawable.dot_normal, mark(unread));
		Intent open = shadowOf(main).getNextStartedActivity();
		// The detail is built from the intent the click started, and after that the count goes
		// from 5 to 4.
		StandInsideLetterDetailActivity detail = Robolectric.buildActivity(StandInsideLetterDetailActivity.class, open).setup().get();
		assertEquals("2015-12-15 09:10:00", ((TextView) detail.findViewById(R.id.itme_tv)).getText().toString());
		TestSupport.idleUntil(() -> "4".equals(letters.getItemValue()));

		// Read the other unread letters: the menu's row then shows the arrow alone, without the old count.
		for (int i = 1; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (mark(row) == R.drawable.dot_red) {
				list.performItemClick(row, i, i);
				Robolectric.buildActivity(StandInsideLetterDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
			}
		}
		// With none unread the value is an empty string, not "0".
		TestSupport.idleUntil(() -> "".equals(letters.getItemValue()));
		// Idles so the menu row is redrawn with the empty value before the visibilities are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, menu.getChildAt(0).findViewById(R.id.item_right_tv).getVisibility());
		assertEquals(View.VISIBLE, menu.getChildAt(0).findViewById(R.id.row_right_iv).getVisibility());
	}

	/** Without network the first load shows the error image, which loads again; a failed pull-up is asked for again. */
	@Test
	public void failedLoadsAreAskedForAgain() {
		TestSupport.signIn();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		main.toggle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView menu = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.left_menu_frame).getView()
				.findViewById(R.id.setting_listview);
		final View[] letters = new View[1];
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "9");
		try {
			TestSupport.tap(menu.getChildAt(0));
			TestSupport.idleUntil(() -> {
				// Found by type across all fragments, not by tag; letters keeps the last match.
				for (Fragment f : main.getSupportFragmentManager().getFragments()) {
					letters[0] = f instanceof StandInsideLetterFragment ? f.getView() : letters[0];
				}
				return letters[0] != null && letters[0].findViewById(R.id.error_layout).isShown();
			});
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		PullToRefreshListView pull = (PullToRefreshListView) letters[0].findViewById(R.id.sil_page_listview);
		final ListView list = pull.getRefreshableView();
		TestSupport.tap(letters[0].findViewById(R.id.error_image));
		// The retry, with the port restored, loads the first page of ten.
		TestSupport.idleUntil(() -> list.isShown() && list.getCount() == 10);

		String networkError = main.getString(R.string.pull_to_refresh_network_error);
		// Fails the pull-up the same way the first load was failed.
		System.setProperty("http.proxyPort", "9");
		try {
			ShadowToast.reset(); // the failed first load left the same toast: wait for this pull-up's own
			pullUp(pull);
			TestSupport.idleUntil(() -> networkError.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// The failed pull-up keeps the ten rows, and the next pull-up adds the remaining two,
		// going from 10 to 12.
		assertEquals(10, list.getCount());
		pullUp(pull);
		TestSupport.idleUntil(() -> list.getCount() == 12);
	}

	private static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		// Selects the last row and idles so the list sits at its end, then drags from 80% to 10%
		// of the height, the upward pull that loads more.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.drag(pull, pull.getHeight() * 0.8f, pull.getHeight() * 0.1f);
	}
}
