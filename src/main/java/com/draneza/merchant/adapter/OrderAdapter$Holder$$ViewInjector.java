/*
 * Binds each view field of an OrderAdapter.Holder to its view in an inflated order row, and clears
 * those fields again on reset. findRequiredView looks up each id inside source, and the result is
 * cast to the field's declared type. The item_order layout must therefore hold a view of the
 * matching type under every id listed here.
 */
package com.draneza.merchant.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draneza.merchant.R;
import com.draneza.merchant.widgets.RoundImageView;

public class OrderAdapter$Holder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final OrderAdapter.Holder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.order_time_tv, "field 'time'");
        target.time = (TextView) view;
        view = finder.findRequiredView(source, R.id.order_user_name_tv, "field 'userName'");
        target.userName = (TextView) view;
        view = finder.findRequiredView(source, R.id.item_iv, "field 'userHead'");
        target.userHead = (RoundImageView) view;
        view = finder.findRequiredView(source, R.id.order_money_tv, "field 'money'");
        target.money = (TextView) view;
        view = finder.findRequiredView(source, R.id.order_state_tv, "field 'stateText'");
        target.stateText = (TextView) view;
        view = finder.findRequiredView(source, R.id.order_address_tv, "field 'address'");
        target.address = (TextView) view;
    }

    /**
     * Nulls every field that inject set, so the holder keeps no references to the row's views
     * after this call.
     */
    public static void reset(OrderAdapter.Holder target) {
        target.time = null;
        target.userName = null;
        target.userHead = null;
        target.money = null;
        target.stateText = null;
        target.address = null;
    }
}
