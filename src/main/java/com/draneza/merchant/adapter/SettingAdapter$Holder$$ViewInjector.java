/*
 * Binds the seven view fields of a SettingAdapter.Holder to their views in an inflated settings
 * row, and clears them again on reset. topLine, bottomLine and functionLine are kept as plain
 * View. The other fields are cast to ImageView, TextView or SwitchButton. The item_setting layout
 * must hold views of exactly those types under these ids, or the cast or lookup fails.
 */
package com.draneza.merchant.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draneza.merchant.R;
import com.draneza.merchant.widgets.SwitchButton;

public class SettingAdapter$Holder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final SettingAdapter.Holder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.row_right_iv, "field 'rowRight'");
        target.rowRight = (ImageView) view;
        view = finder.findRequiredView(source, R.id.top_line, "field 'topLine'");
        target.topLine = view;
        view = finder.findRequiredView(source, R.id.bottom_line, "field 'bottomLine'");
        target.bottomLine = view;
        view = finder.findRequiredView(source, R.id.item_right_tv, "field 'itemRight'");
        target.itemRight = (TextView) view;
        view = finder.findRequiredView(source, R.id.switch_btn, "field 'switchButton'");
        target.switchButton = (SwitchButton) view;
        view = finder.findRequiredView(source, R.id.function_line, "field 'functionLine'");
        target.functionLine = view;
        view = finder.findRequiredView(source, R.id.item_left_tv, "field 'itemLeft'");
        target.itemLeft = (TextView) view;
    }

    /**
     * Drops all seven references, so the holder no longer points at the row's views.
     */
    public static void reset(SettingAdapter.Holder target) {
        target.rowRight = null;
        target.topLine = null;
        target.bottomLine = null;
        target.itemRight = null;
        target.switchButton = null;
        target.functionLine = null;
        target.itemLeft = null;
    }
}
