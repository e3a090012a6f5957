/*
 * Binds the fragment's pull-to-refresh list: inject looks up the required view by its id and
 * assigns it to pageListView, and reset sets that field back to null.
 */
package com.draneza.merchant.navigations;

import android.view.View;

import butterknife.ButterKnife;

import com.draneza.merchant.R;
import com.lanrovio.pullrefresh.PullToRefreshListView;

public class StandInsideLetterFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, StandInsideLetterFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sil_page_listview, "field 'pageListView'");
    target.pageListView = (PullToRefreshListView) view;
  }

  public static void reset(StandInsideLetterFragment target) {
    target.pageListView = null;
  }
}
