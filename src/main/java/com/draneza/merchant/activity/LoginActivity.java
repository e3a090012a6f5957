/*
 * Login screen that checks the two input fields, encrypts the password and posts the credentials,
 * then opens MainActivity once the server accepts them. onCreate fills the account field from
 * preferences and skips straight to MainActivity when the application already holds a user id. A
 * tap on the button runs login, which swaps the form for a progress view through showProgress and
 * waits on the network callbacks. On success the user is stored, push is started and the name is
 * saved for the next launch. On error or failure the form comes back.
 */
package com.draneza.merchant.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draneza.merchant.R;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.app.NetCallback;
import com.draneza.merchant.entity.JsonMessageCode;
import com.draneza.merchant.entity.UserBean;
import com.draneza.merchant.util.ActivityUtil;
import com.draneza.merchant.util.CloseMe;
import com.draneza.merchant.util.DialogUtil;
import com.draneza.merchant.util.PreferencesUtils;
import com.draneza.merchant.util.VersionUtil;
import com.lanrovio.async.Arguments;
import com.lanrovio.async.ICallback;
import com.lanrovio.exception.EnCryptException;
import com.lanrovio.json.JSONUtil;
import com.lanrovio.net.Http;
import com.lanrovio.security.DESUntil;
import com.lanrovio.util.Logger;

import org.json.JSONObject;

/**
 * A login screen that offers login via user name and password.
 */
@SuppressLint("NewApi")
public class LoginActivity extends FragmentActivity {

	/**
	 * Package-private so the generated injector can assign them; they are null until
	 * ButterKnife.inject runs in onCreate.
	 */
	EditText loginAccount;
	View statusView;
	View formView;
	EditText loginPwd;
	TextView loginMessage;
	Button loginBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// Registers this screen with CloseMe so a close("2") elsewhere can finish it; onDestroy
		// unregisters it.
		CloseMe.add(this);
		// Must follow setContentView, because the injector looks the views up in the inflated
		// layout.
		ButterKnife.inject(this);
		// Restores the name saved under "userName" after the last successful login.
		loginAccount.setText(PreferencesUtils.getString(this, "userName"));
		VersionUtil versionUtil = new VersionUtil(this);
		versionUtil.checkVersion(false);
		// An existing user id means a session is already held, so login is skipped. EXTRA_TEMPLATE
		// false is read by MainActivity as its isActive flag, so when a gesture lock is set it is
		// demanded on the first resume.
		if(MyApplication.getInstance().getUserInfo().getUserId() != null){
			Bundle bundler = new Bundle();
			bundler.putBoolean(Intent.EXTRA_TEMPLATE, false);
			ActivityUtil.startActivity(LoginActivity.this, MainActivity.class,bundler);
			finish();
		}
	}

	/**
	 * Only the login button is routed here; any other id does nothing.
	 */
	public void click(View v){
		switch (v.getId()) {
		case R.id.login_btn :
			login();
			// login runs first, so validation messages or the progress view appear before the
			// keyboard is hidden.
			try{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				// getCurrentFocus can be null when no view has focus; the catch logs that case
				// instead of crashing.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}catch(Exception ex){
				Logger.e(ex.getMessage());
			}
			break;
		}
	}

	private void login() {
		// Fields are checked in order, so an empty account is reported before an empty password
		// and no request is sent while either is empty.
		if (TextUtils.isEmpty(loginAccount.getText())) {// 为空校验
			DialogUtil.hintMessage("用户名不能为空！");
		} else if (TextUtils.isEmpty(loginPwd.getText().toString())) {
			DialogUtil.hintMessage("密码不能为空！");
		} else {
			loginMessage.setText(R.string.login_signing_in);
			String username = loginAccount.getText().toString();
			String password = loginPwd.getText().toString();
			// The username is passed as the key argument, so the same password typed under another
			// account encrypts differently.
			try {
				password = DESUntil.encodeByDes3EcbOfStr(password, username,
						"DESede/ECB/PKCS7Padding");
			} catch (EnCryptException e1) {
				e1.printStackTrace();
			}
			showProgress(true);
			// The client id comes from preferences under ConstantsValue.clientId, defaulting to
			// "123" when none is stored.
			Http.instance().post(ConstantsValue.login)
					.param("userName", username).param("passWord", password)
					.param("app", "android").param("clientId",PreferencesUtils.getString(this, ConstantsValue.clientId, "123"))
					.run().done(new NetCallback() {
						@Override
						protected void onSuccess(JSONObject json, JsonMessageCode message) {
							// The user object is parsed from the response before push is started,
							// because startGoPush reads the user id from it.
							MyApplication.getInstance().setUserInfo(JSONUtil.load(UserBean.class, json));
							MyApplication.getInstance().startGoPush(MyApplication.getInstance().getUserInfo().getUserId());
							//保存用户信息
							PreferencesUtils.putString(LoginActivity.this, "userName", MyApplication.getInstance().getUserInfo().getUserName());
							// No bundle is passed, so MainActivity's isActive defaults to true and
							// no gesture lock is shown on entry.
							ActivityUtil.startActivity(LoginActivity.this,MainActivity.class, null);
							finish();
						}

						@Override
						protected void onError(JSONObject json, JsonMessageCode message) {
							// Only the error and failure paths call showProgress(false); on
							// success the form stays hidden because this screen finishes.
							super.onError(json, message);
							showProgress(false);
							DialogUtil.hintMessage(message.getEm());
							//错误码为2时关闭所有页面并重新打开登录页
							if(message.getEc().equals("2")){
								CloseMe.close("2");
								Intent mIntent = new Intent(getApplicationContext(),LoginActivity.class);
								startActivity(mIntent);
							}
							Logger.e("login error: " + json.toString());
						}

					}).fail(new ICallback() {
						@Override
						public void call(Arguments arguments) {
							// Runs when the request does not complete, so the form is restored and
							// a generic network error is shown.
							showProgress(false);
							DialogUtil
									.hintMessage(getString(R.string.pull_to_refresh_network_error));
							Logger.e("login fail: "
									+ arguments.get(0));
						}
					});
		}

	}
	/**
	 * Shows the progress UI and hides the login form.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private void showProgress(final boolean show) {
		// On Honeycomb MR1 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			// The view is made visible before fading so the fade-in can be seen; the end listener
			// sets the final GONE or VISIBLE state.
			formView.setVisibility(View.VISIBLE);
			formView
					.animate()
					.setDuration(
							getResources().getInteger(
									android.R.integer.config_shortAnimTime))
					.alpha(show ? 0 : 1)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							formView.setVisibility(show ? View.GONE
									: View.VISIBLE);
						}
					});
			// The button fades with the form in the same direction, so both vanish together while
			// the status view fades the other way.
			loginBtn.setVisibility(View.VISIBLE);
			loginBtn
			.animate()
			.setDuration(
					getResources().getInteger(
							android.R.integer.config_shortAnimTime))
							.alpha(show ? 0 : 1)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									loginBtn.setVisibility(show ? View.GONE
											: View.VISIBLE);
								}
							});
			// The status view uses the opposite alpha: show = true takes it from 0 to 1, and it is
			// hidden again at the end of the fade-out.
			statusView.setVisibility(View.VISIBLE);
			statusView
					.animate()
					.setDuration(
							getResources().getInteger(
									android.R.integer.config_shortAnimTime))
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							statusView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			statusView.setVisibility(show ? View.VISIBLE : View.GONE);
			// Without animations the same end states are set at once: status visible, form and
			// button gone when show is true.
			formView.setVisibility(show ? View.GONE : View.VISIBLE);
			loginBtn.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Removes this instance from CloseMe so the registry holds no finished activity.
		CloseMe.remove(this);
		super.onDestroy();
	}
	
}
