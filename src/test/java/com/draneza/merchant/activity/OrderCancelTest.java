package com.draneza.merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.draneza.merchant.R;
import com.draneza.merchant.TestSupport;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.app.NetCallback;
import com.draneza.merchant.entity.JsonMessageCode;
import com.draneza.merchant.entity.OrderForShopApp;
import com.draneza.merchant.widgets.WordCountEditText;
import com.lanrovio.json.JSONUtil;
import com.lanrovio.net.Http;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Cancelling an order needs a reason of at least 15 units; it is sent as enCancelreason and goes back as the result. */
@RunWith(RobolectricTestRunner.class)
public class OrderCancelTest {

	@After
	public void settle() {
		TestSupport.settle();
	}

	@Test
	public void shortReasonRefusedFullReasonCancelsAndComesBack() throws Exception {
		TestSupport.signIn();
		// The order is built from JSON, with only an id and a status, and passed in the
		// cancelorder extra as the detail screen would.
		OrderForShopApp order = JSONUtil.load(OrderForShopApp.class, new JSONObject("{\"id\":\"O2015121003\",\"status\":\"UNPANYMENT\"}"));
		final OrderOperationActivity cancel = Robolectric.buildActivity(OrderOperationActivity.class,
				new Intent(MyApplication.getInstance(), OrderOperationActivity.class).putExtra("cancelorder", order)).setup().get();
		EditText remark = (EditText) cancel.findViewById(R.id.user_edit);

		// A 14-character reason is refused with the cancel_cause toast and leaves the screen open;
		// one character more is accepted below.
		remark.setText("商品缺货无法配送请您谅解谢谢");// 14
		cancel.findViewById(R.id.accept_btn).performClick();
		assertEquals(cancel.getString(R.string.cancel_cause), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cancel.isFinishing());

		final String reason = "商品缺货无法配送请您谅解谢谢您";// 15
		remark.setText(reason);
		cancel.findViewById(R.id.accept_btn).performClick();
		TestSupport.idleUntil(cancel::isFinishing);
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		// The reason goes back to the caller unchanged in the result extra.
		assertEquals(reason, shadowOf(cancel).getResultIntent().getStringExtra("result"));

		// The server has the order cancelled with the reason.
		final String[] got = new String[1];
		Http.instance().get(ConstantsValue.orderList).param("shopId", MyApplication.getInstance().getUserInfo().getShopId())
				.param("type", "CANCEL").param("pageNow", 1).param("pageSize", 10).run().done(new NetCallback() {
					@Override
					protected void onSuccess(JSONObject json, JsonMessageCode message) {
						List<OrderForShopApp> orders = JSONUtil.loadList(OrderForShopApp.class, json.optJSONArray("orderList"));
						for (OrderForShopApp o : orders) {
							if ("O2015121003".equals(o.getId())) {
								got[0] = o.getCancelReason();
							}
						}
						// String.valueOf turns a missing order into the text null, so the wait
						// ends once any reply arrives and the assertion fails instead of the
						// ten-second timeout.
						got[0] = String.valueOf(got[0]);
					}
				});
		TestSupport.idleUntil(() -> got[0] != null);
		assertEquals(reason, got[0]);
	}

	@Test
	public void typingNearTheStartOfAPresetTextOverTheLimit() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// maxcount is 2 while the preset text has 6 characters, so the view starts over its limit.
		WordCountEditText preset = new WordCountEditText(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.maxcount, "2").addAttribute(R.attr.text, "缺货无法配送").build());
		EditText typed = (EditText) preset.findViewById(R.id.user_edit);
		typed.setSelection(1);
		// Inserting at index 1 leaves only the five characters after the insert: the first
		// character and the new comma are both dropped.
		typed.getText().insert(1, "，");
		assertEquals("货无法配送", preset.getText());
	}
}
