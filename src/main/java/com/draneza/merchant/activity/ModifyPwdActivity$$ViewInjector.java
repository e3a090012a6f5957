/*
 * Binds ModifyPwdActivity's three password fields and user-name label from its layout and forwards
 * taps on the right button to the activity's onClick. reset nulls the four fields again.
 */
package com.draneza.merchant.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draneza.merchant.R;

public class ModifyPwdActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.draneza.merchant.activity.ModifyPwdActivity target, Object source) {
    View view = finder.findRequiredView(source, R.id.new_pwd_et, "field 'newPwd'");
    target.newPwd = (EditText) view;
    view = finder.findRequiredView(source, R.id.old_pwd_et, "field 'oldPwd'");
    target.oldPwd = (EditText) view;
    view = finder.findRequiredView(source, R.id.confirm_new_pwd_et, "field 'newConfirmPwd'");
    target.newConfirmPwd = (EditText) view;
    view = finder.findRequiredView(source, R.id.user_name_tv, "field 'userName'");
    target.userName = (TextView) view;
    // The right button is looked up only to attach the listener; it is not stored on the target.
    view = finder.findRequiredView(source, R.id.right_button, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * The click listener stays on the button; only the stored fields are cleared.
   */
  public static void reset(com.draneza.merchant.activity.ModifyPwdActivity target) {
    target.newPwd = null;
    target.oldPwd = null;
    target.newConfirmPwd = null;
    target.userName = null;
  }
}
