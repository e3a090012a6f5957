/*
 * Exercises the sliding menu of MainActivity after a real sign-in. Each test signs in through
 * TestSupport, builds MainActivity and runs the looper. The tests then open and close the menu
 * from the home fragment's title button, through toggle, by a tap beside the open menu and by
 * back. A destroyed MainActivity must ignore the unlock broadcast and the NotificationCenter
 * messages it and its fragments listen for. Back pressed twice finishes the screen.
 */
package com.draneza.merchant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.draneza.merchant.R;
import com.draneza.merchant.TestSupport;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.entity.Business;
import com.draneza.merchant.entity.GestureLock;
import com.draneza.merchant.navigations.SlideMenuFragment;
import com.lanrovio.slidingmenu.SlidingMenu;
import com.lanrovio.util.NotificationCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen's menu: the home title's menu button opens and closes the sliding menu that holds SlideMenuFragment. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@After
	public void settle() {
		TestSupport.settle();
	}

	/**
	 * The looper is idled once after setup so the posted work that fills the home fragment runs
	 * first.
	 */
	private static MainActivity signedInMain() {
		TestSupport.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void titleMenuButtonTogglesTheMenu() {
		MainActivity main = signedInMain();
		// The home fragment is registered under the name of the first business, so that name finds
		// it and its title's left_button.
		String home = ((Business) MyApplication.getInstance().getBusiness().get(0)).getName();
		View menuButton = main.getSupportFragmentManager().findFragmentByTag(home).getView().findViewById(R.id.left_button);
		View menuFrame = main.findViewById(R.id.left_menu_frame);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.left_menu_frame) instanceof SlideMenuFragment);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertFalse(menuFrame.isShown());

		menuButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertTrue(menuFrame.isShown());

		menuButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertFalse(menuFrame.isShown());
	}

	@Test
	public void openedListenerFiresOncePerOpeningAndTapOrBackCloses() {
		MainActivity main = signedInMain();
		SlidingMenu menu = main.getSlidingMenu();
		final int[] opened = {0};
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				opened[0]++;
			}
		});
		// The first open fires onOpened at once without idling, and closing never fires it, so the
		// count only grows on each opening.
		main.toggle();
		assertEquals(1, opened[0]);
		main.toggle();
		assertEquals(1, opened[0]);

		main.toggle();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, opened[0]);
		// A tap on the strip of content left beside the open menu closes it.
		float x = menu.getWidth() - main.getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset) / 2f;
		long t = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 200, 0));
		assertFalse(menu.isMenuShowing());

		main.toggle();
		assertEquals(3, opened[0]);
		// With the menu open, back only closes it: the activity stays and no opening is counted.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(menu.isMenuShowing());
		assertFalse(main.isFinishing());
		assertEquals(3, opened[0]);
	}

	@Test
	public void aDestroyedMainHearsNeitherTheUnlockNorTheSignOut() {
		TestSupport.signIn();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Settling lets the sign-in and home replies land before the pager's adapter is captured,
		// so a later change can only come from a message sent below.
		TestSupport.settle();
		ViewPager orders = (ViewPager) controller.get().findViewById(R.id.new_order_vp);
		PagerAdapter shown = orders.getAdapter();
		MainActivity gone = controller.pause().stop().destroy().get();
		GestureLock.setIsSetGestureLock("open");
		// Starts made during setup are cleared, so a start left after the broadcast could only
		// come from it.
		shadowOf(gone).clearNextStartedActivities();
		// With the lock set to open, a live MainActivity would react to the user-present
		// broadcast; a destroyed one must start nothing.
		gone.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		NotificationCenter.getDefaultCenter().send(ConstantsValue.exitSystem, new NotificationCenter.Notification(null));
		// Nor do its fragments hear the reloads.
		for (String name : new String[] {ConstantsValue.refreshCounter, ConstantsValue.refreshHome, ConstantsValue.refreshOrderStatus, ConstantsValue.getstureLockStateChange}) {
			NotificationCenter.getDefaultCenter().send(name, new NotificationCenter.Notification(null));
		}
		TestSupport.settle();
		assertNull(shadowOf(gone).getNextStartedActivity());
		assertFalse(gone.isFinishing());
		// The same adapter object shows the refresh messages built no new one for the gone screen.
		assertSame(shown, orders.getAdapter());
	}

	@Test
	public void backTwiceExits() {
		MainActivity main = signedInMain();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The same KeyEvent is sent twice in a row: the first only toasts, and the second finishes
		// the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}
}
