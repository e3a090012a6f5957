package com.draneza.merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draneza.merchant.R;
import com.draneza.merchant.TestSupport;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.entity.OrderForShopApp;
import com.lanrovio.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The order detail opened from the order list; an unprocessed (UNPANYMENT) order gets the operation panel. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

	@After
	public void settle() {
		TestSupport.settle();
	}

	/** Opens the order list from the home title and the detail of its row. */
	private static OrderDetailActivity openDetail(int row) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String home = MyApplication.getInstance().getBusiness().get(0).getName();
		main.getSupportFragmentManager().findFragmentByTag(home).getView().findViewById(R.id.right_textview).performClick();
		TestSupport.idleUntil(() -> main.findViewById(R.id.page_listview) != null
				&& ((PullToRefreshListView) main.findViewById(R.id.page_listview)).getRefreshableView().getCount() > row);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.page_listview)).getRefreshableView();
		// A fresh item view is made from the adapter, and row serves as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// The click is observed as the intent it starts; building the detail from that intent
		// carries the order in the orderBean extra.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void unprocessedOrderAcceptFinishDial() {
		TestSupport.signIn();
		final OrderDetailActivity detail = openDetail(0);
		assertEquals("UNPANYMENT", ((OrderForShopApp) detail.getIntent().getSerializableExtra("orderBean")).getStatus());
		assertEquals("O2015121001", text(detail, R.id.order_number_tv));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.order_operation_ll).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.order_state_ll).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.accept_btn).getVisibility());
		// order_list holds one child per line of the order; this order has two.
		assertEquals(2, ((android.view.ViewGroup) detail.findViewById(R.id.order_list)).getChildCount());

		detail.findViewById(R.id.accept_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		TestSupport.idleUntil(() -> detail.findViewById(R.id.accept_btn).getVisibility() == View.GONE);

		detail.findViewById(R.id.finish_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		TestSupport.idleUntil(() -> detail.findViewById(R.id.order_state_ll).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, detail.findViewById(R.id.order_operation_ll).getVisibility());
		assertEquals("已完成", text(detail, R.id.order_state_tv));

		// Tapping the phone row starts a dial intent with the customer's number, not a call.
		detail.findViewById(R.id.order_phone_ll).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
	}

	@Test
	public void cancelThroughTheCancelScreenShowsItsReason() {
		TestSupport.signIn();
		OrderDetailActivity detail = openDetail(1);
		detail.findViewById(R.id.cancel_btn).performClick();
		Intent cancel = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(OrderOperationActivity.class.getName(), cancel.getComponent().getClassName());
		assertEquals("O2015121002", ((OrderForShopApp) cancel.getSerializableExtra("cancelorder")).getId());

		// Going back from the cancel screen leaves the order as it was.
		shadowOf(detail).receiveResult(cancel, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.order_operation_ll).getVisibility());

		// An OK result carries the reason in the result extra, which the detail shows in
		// cancel_reson along with the void state.
		shadowOf(detail).receiveResult(cancel, Activity.RESULT_OK, new Intent().putExtra("result", "顾客电话联系不上，商品暂时缺货无法配送"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.order_state_ll).getVisibility());
		assertEquals("已失效", text(detail, R.id.order_state_tv));
		assertEquals("顾客电话联系不上，商品暂时缺货无法配送", text(detail, R.id.cancel_reson));
	}
}
