/*
 * Fills HomePageFragment's three view fields from a source through ButterKnife's finder, using
 * findRequiredView, which fails when an id is absent; reset sets them back to null.
 */
package com.draneza.merchant.navigations;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.draneza.merchant.R;

public class HomePageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HomePageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.accept_btn, "field 'acceptBtn'");
    target.acceptBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.new_order_vp, "field 'orderVp'");
    target.orderVp = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.refuse_btn, "field 'refuseBtn'");
    target.refuseBtn = (Button) view;
  }

  /**
   * Clears the same three fields that inject sets.
   */
  public static void reset(HomePageFragment target) {
    target.acceptBtn = null;
    target.orderVp = null;
    target.refuseBtn = null;
  }
}
