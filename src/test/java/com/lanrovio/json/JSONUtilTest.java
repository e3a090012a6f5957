/*
 * Checks JSONUtil in both directions, from JSON to entity and from map to JSON text. The first
 * test loads an array of letters, an array of orders with a nested product list, and a page
 * object, and expects fields to be converted by the bean's type: numbers become text fields, text
 * becomes int fields, and a nested object's fields are read on the outer bean. The second test
 * parses dump's text back and compares it with the map.
 */
package com.lanrovio.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draneza.merchant.entity.OrderForShopApp;
import com.draneza.merchant.entity.OrderProductBean;
import com.draneza.merchant.entity.Page;
import com.draneza.merchant.entity.StandInsideLetterBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** JSONUtil maps the server's replies onto the app's entities, and dumps the update check's map. */
@RunWith(RobolectricTestRunner.class)
public class JSONUtilTest {

	@Test
	public void nestedBeansCollectionsAndNumberTextFields() throws Exception {
		// ieId is the number 7 in the data but getIeId gives "7", and ieSiId sits inside
		// enInnerEmailShopRelEntity yet is read on the letter itself.
		List<StandInsideLetterBean> letters = JSONUtil.loadList(StandInsideLetterBean.class, new JSONArray(
				"[{\"ieId\":7,\"ieTitle\":\"通知\",\"ieSendType\":\"1\","
						+ "\"enInnerEmailShopRelEntity\":{\"ieSiId\":\"r9\",\"ieIsRead\":\"1\"}}]"));
		assertEquals("7", letters.get(0).getIeId());
		assertEquals("通知", letters.get(0).getIeTitle());
		assertEquals("r9", letters.get(0).getIeSiId());
		// The data has ieIsRead "1", and for that getIeState is expected to give false.
		assertFalse(letters.get(0).getIeState());

		// status is JSON null here, and the load is expected to go through it. productList is
		// expected to come back as OrderProductBean entries, with buyNum's number 2 read as the
		// text "2".
		OrderForShopApp order = JSONUtil.loadList(OrderForShopApp.class, new JSONArray(
				"[{\"id\":\"o1\",\"totalPaidAmount\":12.5,\"status\":null,"
						+ "\"productList\":[{\"productName\":\"米\",\"buyNum\":2}]}]")).get(0);
		assertEquals(12.5, order.getTotalPaidAmount(), 0);
		OrderProductBean product = order.getProductList().get(0);
		assertEquals("米", product.getProductName());
		assertEquals("2", product.getBuyNum());

		// pageNow and pageTotal arrive as text and pageSize as a number, and all three are
		// expected back as ints.
		Page page = JSONUtil.load(Page.class, new JSONObject("{\"pageNow\":\"2\",\"pageSize\":10,\"pageTotal\":\"3\"}"));
		assertEquals(2, page.getPageNow());
		assertEquals(10, page.getPageSize());
		assertEquals(3, page.getPageTotal());

		// optJSONArray gives null for a key that is absent, so this asserts that loadList turns a
		// null array into an empty list rather than failing.
		assertTrue(JSONUtil.loadList(OrderForShopApp.class, new JSONObject("{}").optJSONArray("orderList")).isEmpty());
	}

	@Test
	public void dumpGivesTheMapAsJsonText() throws Exception {
		// One map entry must give a JSON object with exactly that one key.
		JSONObject json = new JSONObject(JSONUtil.dump(Collections.singletonMap("clientkey", "K")));
		assertEquals(1, json.length());
		assertEquals("K", json.getString("clientkey"));
	}
}
