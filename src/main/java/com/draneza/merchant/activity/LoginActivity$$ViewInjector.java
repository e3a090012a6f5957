/*
 * Binds LoginActivity's widgets from its layout and routes the login button's taps to the
 * activity. inject looks up each view by id, casts it to the field's type and stores it on the
 * target, then attaches a click listener to the button. reset nulls the same fields so the views
 * are no longer held.
 */
package com.draneza.merchant.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draneza.merchant.R;

public class LoginActivity$$ViewInjector {
  /**
   * Each lookup is required, so a missing id fails here rather than leaving a null field; the
   * quoted text names the field for that error.
   */
  public static void inject(ButterKnife.Finder finder, final com.draneza.merchant.activity.LoginActivity target, Object source) {
    View view = finder.findRequiredView(source, R.id.login_account_et, "field 'loginAccount'");
    target.loginAccount = (EditText) view;
    view = finder.findRequiredView(source, R.id.login_layout_status, "field 'statusView'");
    target.statusView = view;
    view = finder.findRequiredView(source, R.id.login_layout_form, "field 'formView'");
    target.formView = view;
    view = finder.findRequiredView(source, R.id.login_pwd_et, "field 'loginPwd'");
    target.loginPwd = (EditText) view;
    view = finder.findRequiredView(source, R.id.login_message_tv, "field 'loginMessage'");
    target.loginMessage = (TextView) view;
    // This one view serves both as the loginBtn field and as the source of click events, which are
    // forwarded to target.click.
    view = finder.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'click'");
    target.loginBtn = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.click(p0);
        }
      });
  }

  /**
   * Clears exactly the fields inject assigned; the click listener stays on the button view.
   */
  public static void reset(com.draneza.merchant.activity.LoginActivity target) {
    target.loginAccount = null;
    target.statusView = null;
    target.formView = null;
    target.loginPwd = null;
    target.loginMessage = null;
    target.loginBtn = null;
  }
}
