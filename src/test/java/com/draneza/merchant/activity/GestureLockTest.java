/*
 * Drives the gesture lock through real touches on GestureLockView. draw turns a key of dot indexes
 * into finger positions on a 3x3 grid. The first test sets a pattern in the popup of
 * GestureLockIntroduceActivity, then taps the switch off and on. The second checks that
 * GestureLockActivity accepts the right key and counts down wrong ones, and that the fifth wrong
 * one clears the lock and sends the user to LoginActivity.
 */
package com.draneza.merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draneza.merchant.TestSupport;
import com.draneza.merchant.R;
import com.draneza.merchant.entity.GestureLock;
import com.lanrovio.gesturelock.GestureLockView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Setting the gesture lock, its switch, and unlocking with it, drawn with the finger on the real view. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

	@After
	public void settle() {
		TestSupport.settle();
	}

	/** Drags a finger over the dots of the key (indexes 0-8, row by row) and lifts it. */
	static void draw(GestureLockView gv, String key) {
		// The grid is a square of three cells centred in the padded area; dot d sits in column d %
		// 3 and row d / 3. With a 300x300 view and no padding, cell = 100, so dot 5 is drawn at x
		// = 250, y = 150.
		float w = gv.getWidth() - gv.getPaddingLeft() - gv.getPaddingRight();
		float h = gv.getHeight() - gv.getPaddingTop() - gv.getPaddingBottom();
		float cell = Math.min(w, h) / 3;
		float left = gv.getPaddingLeft() + (w - cell * 3) / 2;
		float top = gv.getPaddingTop() + (h - cell * 3) / 2;
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < key.length(); i++) {
			int dot = key.charAt(i) - '0';
			x = left + cell * (dot % 3 + 0.5f);
			y = top + cell * (dot / 3 + 0.5f);
			// The first dot is the DOWN and each later dot a MOVE; the UP is repeated at the last
			// dot.
			touch(gv, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
		}
		touch(gv, t, MotionEvent.ACTION_UP, x, y);
	}

	private static void touch(GestureLockView gv, long downTime, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		gv.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void drawingAPatternTwiceAlikeSavesAndOpensTheLock() {
		// The setter takes codes such as "no" and "open", while the getter answers with the label
		// shown to the user, as the assertions below compare.
		GestureLock.setIsSetGestureLock("no");
		GestureLockIntroduceActivity activity = Robolectric.buildActivity(GestureLockIntroduceActivity.class).setup().get();
		activity.findViewById(R.id.build_btn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The looper is run once so the popup's content is laid out and gv has the size that draw
		// computes from.
		shadowOf(Looper.getMainLooper()).idle();
		GestureLockView gv = (GestureLockView) popup.getContentView().findViewById(R.id.gv);
		TextView info = (TextView) popup.getContentView().findViewById(R.id.info_tv);

		// A three-dot pattern is refused with a toast, while four dots are asked for again in
		// info_tv.
		draw(gv, "012");
		assertEquals(activity.getString(R.string.set_gesture_lock), ShadowToast.getTextOfLatestToast());
		draw(gv, "0125");
		assertEquals("确认解锁图案", info.getText().toString());
		// A mismatched confirmation is refused and leaves the lock unset, but the first pattern is
		// kept, so drawing 0125 again completes the setup.
		draw(gv, "0124");
		assertEquals("与上一次绘制的图案不一致！", ShadowToast.getTextOfLatestToast());
		assertEquals("未设置", GestureLock.getIsSetGestureLock());

		draw(gv, "0125");
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0125", GestureLock.getGestureLockPwd());
		assertEquals("已打开", GestureLock.getIsSetGestureLock());
		assertFalse(popup.isShowing());
		assertTrue(activity.isFinishing());

		// The switch, tapped, closes the lock and opens it again.
		GestureLockIntroduceActivity again = Robolectric.buildActivity(GestureLockIntroduceActivity.class).setup().get();
		// tap, unlike performClick, goes through the switch's touch handling.
		TestSupport.tap(again.findViewById(R.id.switch_btn));
		assertEquals("已关闭", GestureLock.getIsSetGestureLock());
		assertEquals(View.GONE, again.findViewById(R.id.modify_gesture_lock_btn).getVisibility());
		TestSupport.tap(again.findViewById(R.id.switch_btn));
		assertEquals("已打开", GestureLock.getIsSetGestureLock());
	}

	@Test
	public void rightPatternUnlocksWrongOnesCountDownAndTheFifthResets() {
		// The lock is primed directly, so no popup is needed before GestureLockActivity checks the
		// key.
		GestureLock.setGestureLockPwd("6301");
		GestureLock.setIsSetGestureLock("open");
		GestureLockActivity right = Robolectric.buildActivity(GestureLockActivity.class).setup().get();
		draw((GestureLockView) right.findViewById(R.id.gv), "6301");
		assertTrue(right.isFinishing());

		GestureLockActivity lock = Robolectric.buildActivity(GestureLockActivity.class).setup().get();
		GestureLockView gv = (GestureLockView) lock.findViewById(R.id.gv);
		TextView info = (TextView) lock.findViewById(R.id.info_tv);
		// The same dots in another order are another key.
		draw(gv, "1036");
		assertFalse(lock.isFinishing());
		assertEquals("密码错误！还可以再试4次。", info.getText().toString());
		// A three-dot pattern also counts as a wrong attempt: 4 tries left becomes 1 after these
		// three.
		for (int i = 0; i < 3; i++) {
			draw(gv, "630");
		}
		assertEquals("密码错误！还可以再试1次。", info.getText().toString());
		assertFalse(lock.isFinishing());

		// The fifth wrong key finishes the lock screen, opens LoginActivity and clears both the
		// state and the stored key.
		draw(gv, "0123");
		assertTrue(lock.isFinishing());
		Intent next = shadowOf(lock).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("未设置", GestureLock.getIsSetGestureLock());
		assertEquals("", GestureLock.getGestureLockPwd());
	}
}
