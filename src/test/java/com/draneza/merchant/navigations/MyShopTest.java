/*
 * Opens My shop from the left menu of a signed-in MainActivity and checks what it loads: the
 * title, the shop's name and state, its info rows and a decoded logo. The fragment is found by its
 * tag after the menu click. The first test waits until both the rows and a BitmapDrawable logo are
 * present, since they arrive asynchronously. The second test makes the load fail by changing the
 * proxy port, then taps the error image once the port is restored.
 */
package com.draneza.merchant.navigations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draneza.merchant.R;
import com.draneza.merchant.TestSupport;
import com.draneza.merchant.activity.MainActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My shop, opened from the menu: its business name as title, the shop's name, state, rows and logo. */
@RunWith(RobolectricTestRunner.class)
public class MyShopTest {

	@After
	public void settle() {
		TestSupport.settle();
	}

	@Test
	public void menuOpensShopWithNameStateRowsAndLogo() {
		TestSupport.signIn();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Clicked straight away, with the menu still closed.
		main.getSupportFragmentManager().findFragmentById(R.id.left_menu_frame).getView().findViewById(R.id.my_shop_fl).performClick();
		TestSupport.idleUntil(() -> {
			Fragment shop = main.getSupportFragmentManager().findFragmentByTag("我的店铺");
			// All the checks are needed: the fragment appears after the click, its view once the
			// transaction runs, and its rows and logo only when the loads finish.
			return shop != null && shop.getView() != null
					&& ((ViewGroup) shop.getView().findViewById(R.id.shopinfo_ll)).getChildCount() > 0
					&& ((ImageView) shop.getView().findViewById(R.id.shop_iv)).getDrawable() instanceof BitmapDrawable;
		});
		View shop = main.getSupportFragmentManager().findFragmentByTag("我的店铺").getView();
		assertEquals(View.VISIBLE, shop.getVisibility());
		assertEquals("我的店铺", ((TextView) shop.findViewById(R.id.title_text)).getText().toString());
		assertEquals("e社区便利店（幸福小区店）", ((TextView) shop.findViewById(R.id.shop_name)).getText().toString());
		assertEquals("店铺状态 开放", ((TextView) shop.findViewById(R.id.shop_state)).getText().toString());
		ViewGroup rows = (ViewGroup) shop.findViewById(R.id.shopinfo_ll);
		// Eleven info rows in all; the first row's content is checked as well.
		assertEquals(11, rows.getChildCount());
		assertEquals("王小明", ((TextView) rows.getChildAt(0).findViewById(R.id.item_content_tv)).getText().toString());
	}

	/** Without network the shop shows the error image; a tap on it loads the shop. */
	@Test
	public void failedLoadShowsErrorImageThatLoadsAgain() {
		TestSupport.signIn();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Opens the menu and idles a second so the opening has finished before the row is tapped.
		main.toggle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Array so the polling lambda can hand out the view; it is read again on each poll because
		// the fragment is added only after the tap.
		final View[] shop = new View[1];
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "9");
		try {
			TestSupport.tap(main.getSupportFragmentManager().findFragmentById(R.id.left_menu_frame).getView().findViewById(R.id.my_shop_fl));
			TestSupport.idleUntil(() -> {
				Fragment f = main.getSupportFragmentManager().findFragmentByTag("我的店铺");
				shop[0] = f == null ? null : f.getView();
				return shop[0] != null && shop[0].findViewById(R.id.error_layout).isShown();
			});
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		TestSupport.tap(shop[0].findViewById(R.id.error_image));
		// Eleven rows, shown again, prove the tap loaded the shop.
		TestSupport.idleUntil(() -> ((ViewGroup) shop[0].findViewById(R.id.shopinfo_ll)).getChildCount() == 11
				&& shop[0].findViewById(R.id.shopinfo_ll).isShown());
	}
}
