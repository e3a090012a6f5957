/*
 * Binds the two text views of the letter detail screen. inject looks up each required view by id
 * in the source and casts it into the matching target field, and reset sets both fields back to
 * null.
 */
package com.draneza.merchant.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draneza.merchant.R;

public class StandInsideLetterDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StandInsideLetterDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.itme_tv, "field 'time'");
    target.time = (TextView) view;
    view = finder.findRequiredView(source, R.id.content_tv, "field 'content'");
    target.content = (TextView) view;
  }

  public static void reset(StandInsideLetterDetailActivity target) {
    target.time = null;
    target.content = null;
  }
}
