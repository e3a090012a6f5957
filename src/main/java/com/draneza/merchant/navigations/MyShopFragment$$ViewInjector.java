/*
 * Binds MyShopFragment's four view fields by id with findRequiredView, which fails when an id is
 * absent, and casts each to its widget type; reset nulls the same four fields.
 */
package com.draneza.merchant.navigations;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draneza.merchant.R;
import com.draneza.merchant.widgets.RoundImageView;

public class MyShopFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, MyShopFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.shop_name, "field 'shopName'");
    target.shopName = (TextView) view;
    // The container that MyShopFragment fills with one inflated row per shop item.
    view = finder.findRequiredView(source, R.id.shopinfo_ll, "field 'shopInfoContainer'");
    target.shopInfoContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.shop_state, "field 'shopState'");
    target.shopState = (TextView) view;
    view = finder.findRequiredView(source, R.id.shop_iv, "field 'shopImage'");
    target.shopImage = (RoundImageView) view;
  }

  public static void reset(MyShopFragment target) {
    target.shopName = null;
    target.shopInfoContainer = null;
    target.shopState = null;
    target.shopImage = null;
  }
}
