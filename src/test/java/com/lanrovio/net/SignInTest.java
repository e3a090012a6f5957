package com.lanrovio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.draneza.merchant.R;
import com.draneza.merchant.TestSupport;
import com.draneza.merchant.activity.LoginActivity;
import com.draneza.merchant.activity.MainActivity;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J2 through these classes: the sign-in screen reaches the shop stand-in, and the session goes with later calls. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Test
	public void signInReachesTheShopAndKeepsTheSession() {
		TestSupport.standIns();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account_et)).setText(TestSupport.USER);
		((EditText) login.findViewById(R.id.login_pwd_et)).setText("wrong");
		login.findViewById(R.id.login_btn).performClick();
		TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNull(MyApplication.getInstance().getUserInfo().getUserId());

		((EditText) login.findViewById(R.id.login_pwd_et)).setText(TestSupport.PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		TestSupport.idleUntil(() -> MyApplication.getInstance().getUserInfo().getUserId() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		assertEquals("0", countOrders().optJSONObject("message").optString("ec"));
		HttpClient.clearSessionId();
		assertEquals("2", countOrders().optJSONObject("message").optString("ec"));
	}

	private JSONObject countOrders() {
		JSONObject[] reply = new JSONObject[1];
		Http.instance().get(ConstantsValue.orderCounter).param("shopId", MyApplication.getInstance().getUserInfo().getShopId())
				.run().done(args -> reply[0] = (JSONObject) args.get(0));
		TestSupport.idleUntil(() -> reply[0] != null);
		assertNotNull(reply[0].optJSONObject("message"));
		return reply[0];
	}
}
