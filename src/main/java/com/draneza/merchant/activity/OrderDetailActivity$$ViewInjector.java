/*
 * Binds the order detail screen's views to OrderDetailActivity fields and routes their clicks to
 * its click method. inject looks up each required view in the source by resource id, casts it to
 * the field's type and stores it on the target. The accept, cancel and finish buttons and the
 * phone row also get a listener that passes the clicked view to target.click, which tells them
 * apart by id. reset clears the same fields afterwards, so inject must run before the target reads
 * any of them.
 */
package com.draneza.merchant.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draneza.merchant.R;

public class OrderDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OrderDetailActivity target, Object source) {
    View view;
    // findRequiredView raises an error quoting this description when the id is not in the source,
    // so a layout missing any of these ids stops injection at that view.
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'click'");
    target.cancelBtn = (Button) view;
    // Every listener here forwards to the same click method; the view's id, not the listener,
    // decides the action.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.click(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.finish_btn, "field 'finishBtn' and method 'click'");
    target.finishBtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.click(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.order_time_tv, "field 'orderTime'");
    target.orderTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.order_state_tv, "field 'orderStateTv'");
    target.orderStateTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.order_phone_tv, "field 'orderPhone'");
    target.orderPhone = (TextView) view;
    // order_operation_ll, order_state_ll and cancelResonLine are kept as plain View, so they need
    // no cast.
    view = finder.findRequiredView(source, R.id.order_operation_ll, "field 'order_operation_ll'");
    target.order_operation_ll = view;
    view = finder.findRequiredView(source, R.id.order_address_tv, "field 'orderAddress'");
    target.orderAddress = (TextView) view;
    view = finder.findRequiredView(source, R.id.order_send_time, "field 'orderSendTimeLayout'");
    target.orderSendTimeLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.cancel_reson_layout, "field 'cancelResonLayout'");
    target.cancelResonLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.order_number_tv, "field 'orderNumber'");
    target.orderNumber = (TextView) view;
    view = finder.findRequiredView(source, R.id.order_list, "field 'layout'");
    target.layout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.order_money_tv, "field 'orderMoney'");
    target.orderMoney = (TextView) view;
    view = finder.findRequiredView(source, R.id.order_state_ll, "field 'order_state_ll'");
    target.order_state_ll = view;
    view = finder.findRequiredView(source, R.id.cancel_reson, "field 'cancelReson'");
    target.cancelReson = (TextView) view;
    view = finder.findRequiredView(source, R.id.order_send_time_tv, "field 'orderSendTime'");
    target.orderSendTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.accept_btn, "field 'acceptBtn' and method 'click'");
    target.acceptBtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.click(p0);
        }
      });
    // OrderDetailActivity disables this layout in initData, so it is bound but never starts a
    // refresh.
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipeLayout'");
    target.swipeLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.cancel_reson_line, "field 'cancelResonLine'");
    target.cancelResonLine = view;
    view = finder.findRequiredView(source, R.id.remark_tv, "field 'orderRemark'");
    target.orderRemark = (TextView) view;
    view = finder.findRequiredView(source, R.id.order_consignee_tv, "field 'orderConsignee'");
    target.orderConsignee = (TextView) view;
    // The phone row gets a click handler but no field, so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.order_phone_ll, "method 'click'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.click(p0);
        }
      });
  }

  /**
   * Nulls every field that inject set, dropping the activity's references to its views; the click
   * listeners set on the views are left in place.
   */
  public static void reset(OrderDetailActivity target) {
    target.cancelBtn = null;
    target.finishBtn = null;
    target.orderTime = null;
    target.orderStateTv = null;
    target.orderPhone = null;
    target.order_operation_ll = null;
    target.orderAddress = null;
    target.orderSendTimeLayout = null;
    target.cancelResonLayout = null;
    target.orderNumber = null;
    target.layout = null;
    target.orderMoney = null;
    target.order_state_ll = null;
    target.cancelReson = null;
    target.orderSendTime = null;
    target.acceptBtn = null;
    target.swipeLayout = null;
    target.cancelResonLine = null;
    target.orderRemark = null;
    target.orderConsignee = null;
  }
}
