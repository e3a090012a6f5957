/*
 * Tests the left menu of MainActivity. openMain builds the activity, opens the sliding menu and
 * keeps its row list in fields that started() and the tests read. Rows start screens or switch the
 * current business, and the counters follow the server after a refresh notice. The notice-voice
 * switch writes a preference, and both sign-out and an ended session return to LoginActivity. Each
 * test signs in before openMain, and the counter test changes the server directly through Http
 * before posting the refresh.
 */
package com.draneza.merchant.navigations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draneza.gopushlibrary.service.GoPushService;
import com.draneza.merchant.R;
import com.draneza.merchant.TestSupport;
import com.draneza.merchant.activity.GestureLockIntroduceActivity;
import com.draneza.merchant.activity.LoginActivity;
import com.draneza.merchant.activity.MainActivity;
import com.draneza.merchant.activity.ModifyPwdActivity;
import com.draneza.merchant.activity.PersonInfoActivity;
import com.draneza.merchant.activity.VersionActivity;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.entity.Business;
import com.draneza.merchant.util.PreferencesUtils;
import com.draneza.merchant.widgets.SwitchButton;
import com.draneza.stubs.ShopServer;
import com.lanrovio.net.Http;
import com.lanrovio.util.NotificationCenter;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The menu's jobs: its rows, the counters, the notice voice, sign-out, and an ended session. */
@RunWith(RobolectricTestRunner.class)
public class SlideMenuFragmentTest {

	private MainActivity main;
	private ListView rows;

	/** Opens the main screen with its menu shown, so that its rows can be tapped. */
	private void openMain() {
		// Idles once so the fragments are attached, toggles the menu open, then idles a second so
		// the rows are laid out for getChildAt.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		main.toggle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		rows = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.left_menu_frame).getView().findViewById(R.id.setting_listview);
	}

	@After
	public void tearDown() {
		TestSupport.settle();
	}

	private String started() {
		// Consumes the next started activity, so each call reads a different start; it fails with
		// a NullPointerException when nothing was started.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void rowsOpenTheirScreensAndBusinesses() {
		TestSupport.signIn();
		openMain();
		assertEquals(TestSupport.USER, ((TextView) main.findViewById(R.id.name_tv)).getText().toString());
		// Indexed by row: null marks rows that start no screen here, row 0 switching business and
		// row 4 holding the switch, so the loop skips them.
		Class<?>[] screens = {null, PersonInfoActivity.class, ModifyPwdActivity.class, GestureLockIntroduceActivity.class, null, VersionActivity.class};
		for (int i = 1; i < screens.length; i++) {
			if (screens[i] != null) {
				TestSupport.tap(rows.getChildAt(i));
				assertEquals(screens[i].getName(), started());
			}
		}
		// Row 0 makes the letters fragment the current business and closes the menu.
		TestSupport.tap(rows.getChildAt(0));
		assertEquals(StandInsideLetterFragment.class.getName(), Business.getCurrentBiz().getClasspath());
		assertFalse(main.getSlidingMenu().isMenuShowing());
		// Reopens the menu that row 0 closed, then makes the shop the current business.
		main.toggle();
		main.findViewById(R.id.my_shop_fl).performClick();
		assertEquals(MyShopFragment.class.getName(), Business.getCurrentBiz().getClasspath());
	}

	@Test
	public void countersFollowTheServer() throws Exception {
		TestSupport.signIn();
		openMain();
		TestSupport.idleUntil(() -> MyApplication.getInstance().getOrderCount() > 0);
		// Read once the count has loaded; this is the value the badge must show.
		int pending = MyApplication.getInstance().getOrderCount();
		String home = ((Business) MyApplication.getInstance().getBusiness().get(0)).getName();
		TextView badge = (TextView) main.getSupportFragmentManager().findFragmentByTag(home).getView().findViewById(R.id.order_not_deal_with);
		TestSupport.idleUntil(() -> String.valueOf(pending).equals(badge.getText().toString()));
		ListAdapter adapter = rows.getAdapter();
		// A non-empty counter text on row 0 means the menu's counts have arrived; a fresh view is
		// built on every poll so it reflects the adapter's current data.
		TestSupport.idleUntil(() -> !"".equals(((TextView) adapter.getView(0, null, rows).findViewById(R.id.item_right_tv)).getText().toString()));

		// another device finishes an order: the next refresh brings the new count to the badge
		JSONObject order = orderOfType("UNPANYMENT");
		JSONObject[] reply = new JSONObject[1];
		Http.instance().post(ConstantsValue.dealOrder).param("enId", order.getString("id")).param("enStatus", "FINISH").run()
				.done(args -> reply[0] = (JSONObject) args.get(0));
		TestSupport.idleUntil(() -> reply[0] != null);
		// The refreshCounter notice carrying orderCounter makes the app fetch the counts again,
		// after which both the stored count and the badge must be one lower.
		NotificationCenter.getDefaultCenter().send(ConstantsValue.refreshCounter, new NotificationCenter.Notification(ConstantsValue.orderCounter));
		TestSupport.idleUntil(() -> MyApplication.getInstance().getOrderCount() == pending - 1);
		TestSupport.idleUntil(() -> String.valueOf(pending - 1).equals(badge.getText().toString()));
	}

	@Test
	public void noticeVoiceSwitchIsStored() {
		TestSupport.signIn();
		openMain();
		// Starts unchecked. Each read of noticeVoice uses the opposite default, so only a stored
		// value can pass: one tap stores false and checks the switch, and a second tap stores
		// true.
		assertFalse(((SwitchButton) rows.getChildAt(4).findViewById(R.id.switch_btn)).isChecked());
		TestSupport.tap(rows.getChildAt(4).findViewById(R.id.switch_btn));
		assertFalse(PreferencesUtils.getBoolean(main, ConstantsValue.noticeVoice, true));
		assertTrue(((SwitchButton) rows.getChildAt(4).findViewById(R.id.switch_btn)).isChecked());
		TestSupport.tap(rows.getChildAt(4).findViewById(R.id.switch_btn));
		assertTrue(PreferencesUtils.getBoolean(main, ConstantsValue.noticeVoice, false));
	}

	@Test
	public void signOutEndsTheSessionAndShowsSignIn() {
		TestSupport.signIn();
		openMain();
		// Clicks the last row, sign-out, with a null view; the position and id are both the last
		// index.
		rows.performItemClick(null, rows.getCount() - 1, rows.getCount() - 1);
		// Sign-out finishes asynchronously; the user id turning null marks its end, after which
		// the LoginActivity start, the finishing activity and the stopped GoPushService are
		// checked.
		TestSupport.idleUntil(() -> MyApplication.getInstance().getUserInfo().getUserId() == null);
		assertEquals(LoginActivity.class.getName(), started());
		assertTrue(main.isFinishing());
		Intent stopped = shadowOf(MyApplication.getInstance()).getNextStoppedService();
		assertEquals(GoPushService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void endedSessionGoesBackToSignIn() {
		TestSupport.signIn();
		openMain();
		// Settles the startup requests before ShopServer.reset, so the request from row 0 is the
		// one that meets the ended session.
		TestSupport.settle();
		ShopServer.reset();
		TestSupport.tap(rows.getChildAt(0));
		TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null
				&& LoginActivity.class.getName().equals(shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));
		assertTrue(main.isFinishing());
		assertNull(MyApplication.getInstance().getUserInfo().getUserId());
		// Settles again so every start is recorded, takes the sign-in intent and clears the rest,
		// so LoginActivity is built from exactly that intent.
		TestSupport.settle();
		Intent signIn = shadowOf(main).getNextStartedActivity();
		shadowOf(main).clearNextStartedActivities();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
		// The sign-in screen reached through an ended session must stay open and start nothing on
		// its own.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		((EditText) login.findViewById(R.id.login_account_et)).setText(TestSupport.USER);
		((EditText) login.findViewById(R.id.login_pwd_et)).setText(TestSupport.PASSWORD);
		TestSupport.tap(login.findViewById(R.id.login_btn));
		TestSupport.idleUntil(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	private JSONObject orderOfType(String type) throws Exception {
		JSONObject[] reply = new JSONObject[1];
		// Asks for page 1 of the given type, ten per page, and returns the first order; an empty
		// list makes getJSONObject(0) throw.
		Http.instance().get(ConstantsValue.orderList).param("type", type).param("pageNow", "1").param("pageSize", "10").run()
				.done(args -> reply[0] = (JSONObject) args.get(0));
		TestSupport.idleUntil(() -> reply[0] != null);
		return reply[0].getJSONObject("data").getJSONArray("orderList").getJSONObject(0);
	}
}
