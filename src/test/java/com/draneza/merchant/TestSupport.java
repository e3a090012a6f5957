package com.draneza.merchant;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.draneza.merchant.activity.LoginActivity;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.entity.UserBean;
import com.draneza.stubs.PushServer;
import com.draneza.stubs.ShopServer;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: the stand-ins, waiting for replies, and signing in through the sign-in screen. */
public final class TestSupport {
	public static final String USER = "shop01";
	public static final String PASSWORD = "123456";

	private TestSupport() {
	}

	/** Starts the servers' stand-ins (once) and puts their data back as it was. */
	public static void standIns() {
		ShopServer.start();
		ShopServer.reset();
		PushServer.start();
		PushServer.reset();
	}

	/** Runs the main looper until the condition holds; replies arrive from other threads. */
	public static void idleUntil(BooleanSupplier condition) {
		// The deadline is ten seconds. Each round idles the looper, checks the condition, then
		// sleeps 10 ms so other threads can post their replies. fail throws, which is what ends
		// the loop.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 10 s");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets replies still on their way arrive in this test, not in the setup of the next one. */
	public static void settle() {
		// Thirty rounds of idle plus a 10 ms sleep give roughly 300 ms for late replies.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Drags a finger over the view from y0 to y1 in small steps, then lifts it. */
	public static void drag(View v, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 20; i++) {
			// Move i lands i/20 of the way, 10 ms after the last. From y0 = 0 to y1 = 200, move 5
			// is at y = 50 and time t + 50, and the UP at t + 210 follows the last move at t +
			// 200.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 20, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x, y1, 0));
	}

	/** Taps the view with a finger, as a person would: down and up at its centre, through its window. */
	public static void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Window coordinates are sent to the root view so the touch is routed down to whatever
		// view lies at that point.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Advancing the clock runs anything the touch posted to the looper, such as the click
		// itself, before tap returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Signs in as the stand-in's user through LoginActivity, as a person would. */
	public static UserBean signIn() {
		standIns();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account_et)).setText(USER);
		((EditText) login.findViewById(R.id.login_pwd_et)).setText(PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		// The sign-in reply comes from another thread; a non-null user id on MyApplication's user
		// info marks it done.
		idleUntil(() -> MyApplication.getInstance().getUserInfo().getUserId() != null);
		return MyApplication.getInstance().getUserInfo();
	}
}
