/*
 * Change-password screen built on BaseActivity: it shows the user's name, checks the three fields,
 * encrypts both passwords and posts them with the user id. The Done button in the title bar and
 * the right_button view both lead to submitModifyPwd. A loading dialog is shown while the request
 * runs and dismissed in always, whatever the outcome.
 */
package com.draneza.merchant.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draneza.merchant.R;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.app.NetCallback;
import com.draneza.merchant.entity.JsonMessageCode;
import com.draneza.merchant.util.CloseMe;
import com.draneza.merchant.util.DialogUtil;
import com.lanrovio.async.Arguments;
import com.lanrovio.async.ICallback;
import com.lanrovio.exception.EnCryptException;
import com.lanrovio.security.DESUntil;
import com.lanrovio.util.Logger;

import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class ModifyPwdActivity extends BaseActivity {
	/**
	 * Assigned by the generated injector when doInit calls ButterKnife.inject.
	 */
	EditText newPwd;
	EditText oldPwd;
	EditText newConfirmPwd;
	TextView userName;
	/**
	 * Set just before the request is posted and dismissed when it ends.
	 */
	private Dialog loadingDialog;
	@Override
	protected int getContentView() {
		return R.layout.activity_modify_pwd;
	}
	
	@Override
	protected void doInit() {
		ButterKnife.inject(this);
		//初始化用户名
		initUserName();
		//初始化标题栏
		initTitle();
		//注册返回键事件
		goBack();
	}

	private void initUserName() {
		userName.setText(MyApplication.getInstance().getUserInfo().getUserName());
	}

	private void initTitle(){
		titleView.setTitle("修改密码");
		// The title bar's right text view triggers the same submit path as a tap on right_button.
		titleView.enableRightTextView("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitModifyPwd();
			}
		});
		titleView.setRightTextViewBackground(R.drawable.finish_btn);
		titleView.getRightTextView().setPadding(0, 0, 0, 10);
	}
	public void onClick(View view){
		switch (view.getId()) {
			case R.id.right_button:
				submitModifyPwd();
				break;
		}
	}
	private void submitModifyPwd() {
		// Checks run in order and only the first failure is shown: an empty old password, a new
		// one under 6 or over 20 characters, an empty confirmation, a mismatch, then a new
		// password equal to the old. For example "abc12" is rejected for length before any match
		// check.
		if(TextUtils.isEmpty(oldPwd.getText())){
			DialogUtil.hintMessage("请输入原始密码!");
		}
		else if(newPwd.getText().toString().length()<6){
			DialogUtil.hintMessage("请输入不少于6位的新密码!");
		}
		else if(newPwd.getText().toString().length()>20){
			DialogUtil.hintMessage("请输入不超过20位的新密码!");
		}
		else if(TextUtils.isEmpty(newConfirmPwd.getText())){
			DialogUtil.hintMessage("请输入确认密码");
		}
		else if(!newPwd.getText().toString().equals(newConfirmPwd.getText().toString())){
			DialogUtil.hintMessage("新密码与确认密码不一致!");
		}
		else if(newPwd.getText().toString().equals(oldPwd.getText().toString())){
			DialogUtil.hintMessage("新密码与原密码不能相同!");
		}else{
			// The dialog is shown before encryption and the request; always dismisses it on
			// success, error or failure.
			loadingDialog = DialogUtil.showLoadingDialog(ModifyPwdActivity.this);
			String oldPass = oldPwd.getText().toString();
			String newPass = newPwd.getText().toString();
			try {
				// Both passwords use the username as key argument, in the same way the login
				// screen encrypts the password.
				oldPass = DESUntil.encodeByDes3EcbOfStr(oldPwd.getText().toString(), MyApplication.getInstance().getUserInfo().getUserName(), "DESede/ECB/PKCS7Padding");
				newPass = DESUntil.encodeByDes3EcbOfStr(newPwd.getText().toString(), MyApplication.getInstance().getUserInfo().getUserName(), "DESede/ECB/PKCS7Padding");
			} catch (EnCryptException e1) {
				e1.printStackTrace();
			}
			post(ConstantsValue.modifyPwd)
			.param("oldpassword", oldPass)
			.param("newpassword", newPass)
			.param("userId", MyApplication.getInstance().getUserInfo().getUserId())
			.run()
			.done(new NetCallback(){
				@Override
				protected void onSuccess(JSONObject json,JsonMessageCode message){
					DialogUtil.hintMessage(message.getEm());
					finish();
				}
				@Override
				protected void onError(JSONObject data, JsonMessageCode message){
					super.onError(data, message);
					DialogUtil.hintMessage(message.getEm());
					// Code "2" closes all screens registered with CloseMe and opens a new login
					// screen.
					if(message.getEc().equals("2")){
						CloseMe.close("2");
						Intent mIntent = new Intent(getApplicationContext(),LoginActivity.class);
						startActivity(mIntent);
					}
					Logger.e("modify_pwd_error",data.toString());
				}
				
			}).fail(new ICallback(){
				@Override
				public void call(Arguments arguments) {
					DialogUtil.hintMessage(getString(R.string.pull_to_refresh_network_error));
					Logger.e("homePage fail", arguments.get(0).toString());
				}
			}).always(new ICallback(){
				@Override
				public void call(Arguments arguments) {
					loadingDialog.dismiss();
				}
			});
		}
	}
}
