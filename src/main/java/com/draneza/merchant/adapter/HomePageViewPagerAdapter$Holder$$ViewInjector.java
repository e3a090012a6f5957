/*
 * Binds the view fields of a HomePageViewPagerAdapter.Holder to the views of one inflated page,
 * and clears them again. inject looks up each view by resource id through the ButterKnife finder,
 * casts it to the field's declared type and assigns it. reset sets the same twenty-one fields to
 * null. The Holder constructor reaches inject through ButterKnife.inject, so the fields are filled
 * before the adapter reads them.
 */
package com.draneza.merchant.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.draneza.merchant.R;

public class HomePageViewPagerAdapter$Holder$$ViewInjector {
  /**
   * source is the page root handed to the Holder constructor. The lookups run in the order below,
   * and an id the layout lacks stops the injection at that lookup with an error, leaving the later
   * fields unset.
   */
  public static void inject(ButterKnife.Finder finder, final HomePageViewPagerAdapter.Holder target, Object source) {
    View view;
    // The third argument is only the description used in the failure message. It names the target
    // field, so renaming a field leaves this text out of step unless it is changed too.
    view = finder.findRequiredView(source, R.id.cancel_reson_layout, "field 'cancelResonLayout'");
    target.cancelResonLayout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.finish_btn, "field 'finish_btn'");
    target.finish_btn = (android.widget.Button) view;
    // orderPhone_iv and the other fields declared as plain View take the result uncast, so any
    // widget with that id fits. The typed fields throw ClassCastException if the layout's widget
    // has a different class.
    view = finder.findRequiredView(source, R.id.order_phone_ll, "field 'orderPhone_iv'");
    target.orderPhone_iv = view;
    view = finder.findRequiredView(source, R.id.order_consignee_tv, "field 'orderConsignee'");
    target.orderConsignee = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.cancel_reson_line, "field 'cancelResonLine'");
    target.cancelResonLine = view;
    view = finder.findRequiredView(source, R.id.order_address_tv, "field 'orderAddress'");
    target.orderAddress = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.order_send_time_tv, "field 'orderSendTime'");
    target.orderSendTime = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.accept_btn, "field 'accept_btn'");
    target.accept_btn = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipeLayout'");
    target.swipeLayout = (android.support.v4.widget.SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.order_state_ll, "field 'order_state_ll'");
    target.order_state_ll = view;
    // The id order_list fills the field named layout, which the adapter uses as the container for
    // one row per product.
    view = finder.findRequiredView(source, R.id.order_list, "field 'layout'");
    target.layout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.cancel_reson, "field 'cancelReson'");
    target.cancelReson = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.order_phone_tv, "field 'orderPhone'");
    target.orderPhone = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.order_number_tv, "field 'orderNumber'");
    target.orderNumber = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.order_state_tv, "field 'orderStateTv'");
    target.orderStateTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.order_operation_ll, "field 'order_operation_ll'");
    target.order_operation_ll = view;
    view = finder.findRequiredView(source, R.id.order_time_tv, "field 'orderTime'");
    target.orderTime = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.order_money_tv, "field 'orderMoney'");
    target.orderMoney = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancel_btn'");
    target.cancel_btn = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.remark_tv, "field 'orderRemark'");
    target.orderRemark = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.order_send_time, "field 'orderSendTimeLayout'");
    target.orderSendTimeLayout = (android.widget.LinearLayout) view;
  }

  /**
   * Drops every reference set by inject so the holder no longer keeps the page's views. It does
   * not remove listeners or change any view state.
   */
  public static void reset(HomePageViewPagerAdapter.Holder target) {
    target.cancelResonLayout = null;
    target.finish_btn = null;
    target.orderPhone_iv = null;
    target.orderConsignee = null;
    target.cancelResonLine = null;
    target.orderAddress = null;
    target.orderSendTime = null;
    target.accept_btn = null;
    target.swipeLayout = null;
    target.order_state_ll = null;
    target.layout = null;
    target.cancelReson = null;
    target.orderPhone = null;
    target.orderNumber = null;
    target.orderStateTv = null;
    target.order_operation_ll = null;
    target.orderTime = null;
    target.orderMoney = null;
    target.cancel_btn = null;
    target.orderRemark = null;
    target.orderSendTimeLayout = null;
  }
}
