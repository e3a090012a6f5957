package com.draneza.merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.draneza.gopushlibrary.service.GoPushService;
import com.draneza.merchant.R;
import com.draneza.merchant.TestSupport;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The splash, then sign-in, and the sign-in screen against the shop stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@After
	public void settle() {
		TestSupport.settle();
	}

	private LoginActivity login;

	@Before
	public void setUp() {
		TestSupport.standIns();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void splashOpensSignInAfterTwoSeconds() {
		Activity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
		// Before the clock moves the splash has started nothing, so the two-second wait is what
		// triggers the hand-off.
		assertNull(shadowOf(flash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(LoginActivity.class.getName(), shadowOf(flash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(flash.isFinishing());
	}

	@Test
	public void signInStoresTheUserStartsPushAndOpensMain() {
		signIn(TestSupport.USER, TestSupport.PASSWORD);
		TestSupport.idleUntil(() -> MyApplication.getInstance().getUserInfo().getUserId() != null);
		assertEquals(TestSupport.USER, PreferencesUtils.getString(login, "userName"));
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The push service is started through the application context, so it is read from
		// MyApplication's shadow, not the activity's.
		Intent push = shadowOf(MyApplication.getInstance()).getNextStartedService();
		assertEquals(GoPushService.class.getName(), push.getComponent().getClassName());
		assertEquals(MyApplication.getInstance().getUserInfo().getUserId(), push.getStringExtra("userId"));

		// A signed-in user goes straight on to the main screen.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(TestSupport.USER, ((EditText) again.findViewById(R.id.login_account_et)).getText().toString());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void emptyFieldsWrongPasswordAndNoNetworkAreShown() {
		signIn("", "");
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
		signIn(TestSupport.USER, "");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());

		signIn(TestSupport.USER, "wrong");
		TestSupport.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

		String port = System.getProperty("http.proxyPort");
		// Pointing HTTP proxying at port 9 makes the sign-in request fail, so the network-error
		// toast appears; the property is put back in finally for later tests.
		System.setProperty("http.proxyPort", "9");
		try {
			signIn(TestSupport.USER, TestSupport.PASSWORD);
			String networkError = login.getString(R.string.pull_to_refresh_network_error);
			TestSupport.idleUntil(() -> networkError.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// None of the failed attempts left a signed-in user behind.
		assertNull(MyApplication.getInstance().getUserInfo().getUserId());
	}

	private void signIn(String name, String password) {
		((EditText) login.findViewById(R.id.login_account_et)).setText(name);
		((EditText) login.findViewById(R.id.login_pwd_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}
}
