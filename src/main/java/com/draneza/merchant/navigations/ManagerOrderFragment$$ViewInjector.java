/*
 * Binds ManagerOrderFragment's view fields from a source view tree and undoes that binding. inject
 * looks each id up with findRequiredView, casts it to the field's widget type and, for the four
 * tab buttons, installs a click listener that forwards to target.onClick; reset nulls the same
 * seven fields.
 */
package com.draneza.merchant.navigations;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draneza.merchant.R;
import com.lanrovio.pullrefresh.PullToRefreshListView;

public class ManagerOrderFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ManagerOrderFragment target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent, so each of these
    // ids must exist in the source layout.
    view = finder.findRequiredView(source, R.id.left_action, "field 'leftAction' and method 'onClick'");
    target.leftAction = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.middle_action, "field 'middleAction' and method 'onClick'");
    target.middleAction = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0) {
          target.onClick(p0);
        }
      });
    // One view, the empty-info text, fills two fields, emptyInfo and empty_tv, so both refer to
    // the same TextView.
    view = finder.findRequiredView(source, R.id.empty_info_tv, "field 'emptyInfo' and field 'empty_tv'");
    target.emptyInfo = (TextView) view;
    target.empty_tv = (TextView) view;
    view = finder.findRequiredView(source, R.id.right_action, "field 'rightAction' and method 'onClick'");
    target.rightAction = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.left1_action, "field 'left1Action' and method 'onClick'");
    target.left1Action = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.page_listview, "field 'pageListView'");
    target.pageListView = (PullToRefreshListView) view;
  }

  /**
   * Clears each field inject set, including both aliases of the empty-info view, so the fragment
   * keeps no references to the released views.
   */
  public static void reset(ManagerOrderFragment target) {
    target.leftAction = null;
    target.middleAction = null;
    target.emptyInfo = null;
    target.empty_tv = null;
    target.rightAction = null;
    target.left1Action = null;
    target.pageListView = null;
  }
}
