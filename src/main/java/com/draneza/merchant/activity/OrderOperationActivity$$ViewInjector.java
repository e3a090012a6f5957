/*
 * Binds the cancel screen's word-count field to OrderOperationActivity.remark and sends clicks
 * from the accept and refuse buttons to its click method, which branches on the view id. reset
 * clears only remark, since the two buttons are bound for clicks alone.
 */
package com.draneza.merchant.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.draneza.merchant.R;
import com.draneza.merchant.widgets.WordCountEditText;

public class OrderOperationActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OrderOperationActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.remark_tv, "field 'remark'");
    target.remark = (WordCountEditText) view;
    view = finder.findRequiredView(source, R.id.accept_btn, "method 'click'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.click(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.refuse_btn, "method 'click'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.click(p0);
        }
      });
  }

  public static void reset(OrderOperationActivity target) {
    target.remark = null;
  }
}
