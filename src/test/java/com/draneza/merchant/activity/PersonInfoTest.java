package com.draneza.merchant.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.draneza.merchant.R;
import com.draneza.merchant.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Personal info shows the signed-in user's rows. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest {

	@After
	public void settle() {
		TestSupport.settle();
	}

	@Test
	public void rowsFromSignedInUser() {
		TestSupport.signIn();
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		// The rows are the children of the first child of noraml_layout, each with a left label
		// and a right value.
		ViewGroup rows = (ViewGroup) ((ViewGroup) info.findViewById(R.id.noraml_layout)).getChildAt(0);
		String[][] expected = { { "用户名", "shop01" }, { "姓名", "王小明" }, { "性别", "男" }, { "手机号", "13800000001" },
				{ "电话", "0571-88880001" }, { "角色", "店长" } };
		// The count must match exactly, so an extra or missing row fails before the texts are
		// compared.
		assertEquals(expected.length, rows.getChildCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], ((TextView) rows.getChildAt(i).findViewById(R.id.item_left_tv)).getText().toString());
			assertEquals(expected[i][1], ((TextView) rows.getChildAt(i).findViewById(R.id.item_right_tv)).getText().toString());
		}
	}
}
