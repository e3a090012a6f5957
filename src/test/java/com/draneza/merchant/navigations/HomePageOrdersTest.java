/*
 * Tests the pager of newest orders on the home screen after TestSupport.signIn. Each page's accept
 * and finish buttons open a confirm dialog: its positive button acts on the order, and its
 * negative button only closes it. Pages are found by the order number they show rather than by
 * index, because handling an order rebuilds the pager's children and finishing removes a page. The
 * badge in the first business's fragment is checked as orders leave. The last test breaks the
 * network through the proxy port and checks that the error image retries the load.
 */
package com.draneza.merchant.navigations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.draneza.merchant.R;
import com.draneza.merchant.TestSupport;
import com.draneza.merchant.activity.MainActivity;
import com.draneza.merchant.activity.OrderOperationActivity;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.entity.OrderForShopApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home pager of newest orders; accept and finish through the confirm dialog, cancel opens the cancel screen, the title badge. */
@RunWith(RobolectricTestRunner.class)
public class HomePageOrdersTest {

	@After
	public void settle() {
		TestSupport.settle();
	}

	/** The pager's page that shows the order, or null. */
	private static View page(ViewPager pager, String orderId) {
		// Scans only the pager's current children, so an order whose page is not built yet, or was
		// removed, also gives null; every child is read as having an order_number_tv.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (orderId.equals(((TextView) page.findViewById(R.id.order_number_tv)).getText().toString())) {
				return page;
			}
		}
		return null;
	}

	/** Clicks a button of the confirm dialog that the last click opened. */
	private static void confirm(int button) {
		// Relies on the confirm dialog being the latest one shown; checking that it closes after
		// the click shows the button handled it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void acceptFinishThroughDialogCancelOpensCancelScreenBadgeFollows() {
		TestSupport.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.new_order_vp);
		String home = MyApplication.getInstance().getBusiness().get(0).getName();
		// The home fragment is tagged with the first business's name, and that is how its badge is
		// reached.
		final TextView badge = (TextView) main.getSupportFragmentManager().findFragmentByTag(home).getView().findViewById(R.id.order_not_deal_with);
		// The badge counts the orders in hand (unprocessed and accepted).
		TestSupport.idleUntil(() -> page(pager, "O2015121001") != null && "7".equals(badge.getText().toString()));
		// The pager holds five pages while the badge says seven, so the badge is not the pager's
		// count.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, badge.getVisibility());

		// The dialog's cancel button only closes it.
		page(pager, "O2015121001").findViewById(R.id.accept_btn).performClick();
		assertEquals("确定要进行接受操作？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
		confirm(R.id.btn_neg);
		// Runs whatever the negative click posted before the accept button is checked again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, page(pager, "O2015121001").findViewById(R.id.accept_btn).getVisibility());

		// Accept: the order stays, without its accept button.
		page(pager, "O2015121001").findViewById(R.id.accept_btn).performClick();
		confirm(R.id.btn_pos);
		// The page is looked up again on every poll because the accepted order's page is rebuilt
		// and an earlier view may be stale.
		TestSupport.idleUntil(() -> page(pager, "O2015121001") != null
				&& page(pager, "O2015121001").findViewById(R.id.accept_btn).getVisibility() == View.GONE);
		assertEquals("接单成功", ShadowToast.getTextOfLatestToast());

		// Finish: the order leaves the newest orders and the badge.
		page(pager, "O2015121001").findViewById(R.id.finish_btn).performClick();
		confirm(R.id.btn_pos);
		// The badge goes from 7 to 6 only here: accepting left it at 7 because accepted orders are
		// still in hand, while finishing takes the order out.
		TestSupport.idleUntil(() -> "订单已完成".equals(ShadowToast.getTextOfLatestToast()) && page(pager, "O2015121001") == null
				&& page(pager, "O2015121002") != null && "6".equals(badge.getText().toString()));

		// Cancel opens the cancel screen with the order.
		page(pager, "O2015121002").findViewById(R.id.cancel_btn).performClick();
		// The cancel button starts the activity at once, with no confirm dialog, and passes the
		// order as the serializable extra "cancelorder".
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderOperationActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("O2015121002", ((OrderForShopApp) started.getSerializableExtra("cancelorder")).getId());
	}

	/** The pager builds the next page after the one on screen: accepting on the first changes the first. */
	@Test
	public void handledPageIsTheOneChangedWhenItsNeighbourWasBuiltLater() {
		TestSupport.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.new_order_vp);
		// Waits until both the first page and its neighbour are built, so the neighbour exists
		// before the accept.
		TestSupport.idleUntil(() -> page(pager, "O2015121001") != null && page(pager, "O2015121002") != null);
		// Keeps the original views so the test can tell which one changed once the pager is
		// rebuilt.
		final View first = page(pager, "O2015121001"), second = page(pager, "O2015121002");

		TestSupport.tap(first.findViewById(R.id.accept_btn));
		TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
		// A different view for the first order shows its page was rebuilt.
		TestSupport.idleUntil(() -> "接单成功".equals(ShadowToast.getTextOfLatestToast()) && page(pager, "O2015121001") != first);
		// The kept first view has lost its accept button while the kept second still shows its
		// own, so the change went to the handled page and not to the page built last.
		assertEquals(View.GONE, first.findViewById(R.id.accept_btn).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.accept_btn).getVisibility());
	}

	/** Without network the newest orders show the error image; a tap on it loads them. */
	@Test
	public void failedLoadShowsErrorImageThatLoadsAgain() {
		TestSupport.signIn();
		// Keeps the old port so it can be restored; while the port is changed, the home load
		// fails.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "9");
		final View home;
		final ViewPager pager;
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			home = main.getSupportFragmentManager().findFragmentByTag(MyApplication.getInstance().getBusiness().get(0).getName()).getView();
			pager = (ViewPager) home.findViewById(R.id.new_order_vp);
			// The wait happens while the port is still changed, and the finally block restores it
			// before the retry tap, so the retry reaches the server.
			TestSupport.idleUntil(() -> home.findViewById(R.id.error_layout).isShown());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		TestSupport.tap(home.findViewById(R.id.error_image));
		// The pager being shown with the first order on it proves the tap loaded the orders again.
		TestSupport.idleUntil(() -> pager.isShown() && page(pager, "O2015121001") != null);
	}
}
