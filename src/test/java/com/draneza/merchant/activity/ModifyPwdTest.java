package com.draneza.merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.draneza.merchant.R;
import com.draneza.merchant.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The password change's input checks, then the server's answer to a wrong and a right old password. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdTest {

	@After
	public void settle() {
		TestSupport.settle();
	}

	private static void submit(ModifyPwdActivity screen, String old, String pwd, String confirm) {
		((EditText) screen.findViewById(R.id.old_pwd_et)).setText(old);
		((EditText) screen.findViewById(R.id.new_pwd_et)).setText(pwd);
		((EditText) screen.findViewById(R.id.confirm_new_pwd_et)).setText(confirm);
		screen.findViewById(R.id.right_textview).performClick();
	}

	@Test
	public void inputChecksThenServerResult() {
		TestSupport.signIn();
		final ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		// Each row is old, new, confirm and the expected toast. Together they bound the new
		// password to 6 to 20 characters, require it to differ from the old one and to match the
		// confirmation, and require an old password to be given.
		String[][] refused = {
				{ "", "654321", "654321", "请输入原始密码!" },
				{ "123456", "65432", "65432", "请输入不少于6位的新密码!" },
				{ "123456", "123456789012345678901", "123456789012345678901", "请输入不超过20位的新密码!" },
				{ "123456", "654321", "", "请输入确认密码" },
				{ "123456", "654321", "654322", "新密码与确认密码不一致!" },
				{ "123456", "123456", "123456", "新密码与原密码不能相同!" } };
		for (String[] c : refused) {
			submit(screen, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// Running the looper shows that none of the refused rows queued a reply that finishes the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.isFinishing());

		submit(screen, "000000", "654321", "654321");
		TestSupport.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());

		submit(screen, "123456", "654321", "654321");
		TestSupport.idleUntil(screen::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
	}
}
