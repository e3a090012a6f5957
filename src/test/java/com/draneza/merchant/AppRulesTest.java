/*
 * Robolectric tests of app-wide rules: the order of the businesses from biz.xml and the login
 * activity name, CloseMe.close finishing every live screen while a destroyed one hears neither
 * close nor the exitSystem notification, NetCallback sending error and message-less replies to
 * onError, and UserBean showing "暂无" for an empty name.
 */
package com.draneza.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draneza.merchant.activity.LoginActivity;
import com.draneza.merchant.activity.PersonInfoActivity;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.app.NetCallback;
import com.draneza.merchant.entity.Business;
import com.draneza.merchant.entity.JsonMessageCode;
import com.draneza.merchant.entity.UserBean;
import com.draneza.merchant.navigations.HomePageFragment;
import com.draneza.merchant.navigations.ManagerOrderFragment;
import com.draneza.merchant.navigations.MyShopFragment;
import com.draneza.merchant.navigations.StandInsideLetterFragment;
import com.draneza.merchant.util.CloseMe;
import com.lanrovio.async.Arguments;
import com.lanrovio.json.JSONUtil;
import com.lanrovio.util.NotificationCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Rules the jobs rest on: the businesses' order, closing every held screen, the signed-out user's name, replies reaching onError. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

	@After
	public void settle() {
		TestSupport.settle();
	}

	@Test
	public void businessesInTheOrderTheCodeIndexesThem() {
		MyApplication.bizs = null;// read biz.xml again: the list is static, the login name is this application's
		List<String> classes = new ArrayList<String>();
		for (Business biz : MyApplication.getInstance().getBusiness()) {
			classes.add(biz.getClasspath());
		}
		// Only positions 0 and 2 are fixed; the other two fragments just have to be present
		// somewhere in the list.
		assertEquals(HomePageFragment.class.getName(), classes.get(0));
		assertEquals(ManagerOrderFragment.class.getName(), classes.get(2));
		assertTrue(classes.contains(MyShopFragment.class.getName()));
		assertTrue(classes.contains(StandInsideLetterFragment.class.getName()));
		assertEquals(LoginActivity.class.getName(), MyApplication.getInstance().getLoginActivityName());
	}

	@Test
	public void closeFinishesEveryHeldScreen() {
		PersonInfoActivity first = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		PersonInfoActivity second = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		// This one is destroyed before close, so the tests can check that only live screens are
		// finished.
		PersonInfoActivity gone = Robolectric.buildActivity(PersonInfoActivity.class).setup().destroy().get();
		assertFalse(first.isFinishing());
		CloseMe.close("2");
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
		assertFalse(gone.isFinishing());
		// A destroyed screen no longer hears the sign-out either.
		NotificationCenter.getDefaultCenter().send(ConstantsValue.exitSystem, new NotificationCenter.Notification(null));
		assertFalse(gone.isFinishing());
	}

	@Test
	public void errorAndIncompleteRepliesReachOnError() throws Exception {
		final String[] em = new String[1];
		NetCallback callback = new NetCallback() {
			@Override
			protected void onSuccess(JSONObject data, JsonMessageCode message) {
				em[0] = "success";
			}

			@Override
			protected void onError(JSONObject data, JsonMessageCode message) {
				em[0] = message.getEm();
			}
		};
		// A reply with ec "1" reaches onError carrying the server's em.
		callback.call(new Arguments(new JSONObject("{\"message\":{\"ec\":\"1\",\"em\":\"密码错误\"}}")));
		assertEquals("密码错误", em[0]);
		// A reply without a message object still reaches onError, with the fixed text "服务器没有返回数据"
		// as em.
		callback.call(new Arguments(new JSONObject("{\"data\":{}}")));
		assertEquals("服务器没有返回数据", em[0]);
	}

	@Test
	public void emptyUserNameReadsAsNone() throws Exception {
		assertEquals("暂无", new UserBean().getUserName());
		// Both an unset name and an empty one read as "暂无".
		assertEquals("暂无", JSONUtil.load(UserBean.class, new JSONObject("{\"userName\":\"\"}")).getUserName());
		UserBean user = JSONUtil.load(UserBean.class, new JSONObject("{\"userId\":\"U1\",\"userName\":\"shop01\",\"shopId\":7}"));
		assertEquals("shop01", user.getUserName());
		// A numeric shopId in the JSON comes back as the string "7".
		assertEquals("7", user.getShopId());
	}
}
