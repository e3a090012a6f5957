/*
 * Collects a cancellation reason for the order handed over in the "cancelorder" extra and posts
 * it. click rejects short reasons and otherwise calls dealOrder, which sends the CANCEL status,
 * the order id and the remark text. On success it broadcasts refresh notifications, returns the
 * remark to the caller as the "result" extra with RESULT_OK, and closes.
 */
package com.draneza.merchant.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import butterknife.ButterKnife;

import com.draneza.merchant.R;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.NetCallback;
import com.draneza.merchant.entity.JsonMessageCode;
import com.draneza.merchant.entity.OrderForShopApp;
import com.draneza.merchant.util.CloseMe;
import com.draneza.merchant.util.DialogUtil;
import com.draneza.merchant.widgets.WordCountEditText;
import com.lanrovio.async.Arguments;
import com.lanrovio.async.ICallback;
import com.lanrovio.net.Http;
import com.lanrovio.util.Logger;
import com.lanrovio.util.NotificationCenter;

import org.json.JSONObject;

 public class OrderOperationActivity extends BaseActivity {
	  WordCountEditText remark;
	  private Dialog loadingDialog;
	  private OrderForShopApp handleOrder;
	@Override
	protected int getContentView() {
		return R.layout.activity_order_operation;
	}

	@Override
	protected void doInit() {
		ButterKnife.inject(this);
		goBack();
		initTitle();
		handleOrder = (OrderForShopApp) getIntent().getSerializableExtra("cancelorder");
	}
	private void initTitle(){
        titleView.setTitle("取消订单");
    }
    public void click(View view){
    	switch (view.getId()) {
		case R.id.accept_btn:
			// A count under 15 only shows the cancel_cause hint and sends nothing: 14 is blocked,
			// 15 goes through.
			if (remark.getUserEditCount() < 15) {
				DialogUtil.hintMessage(getString(R.string.cancel_cause));
				return;
			}
			
			dealOrder("CANCEL");
			break;
		// Refuse closes the screen without setting a result, then falls through to default, which
		// only breaks.
		case R.id.refuse_btn:
			finish();
		default:
			break;
		}
    }
	 private void dealOrder(final String orderStatus){
			loadingDialog = DialogUtil.showLoadingDialog(this);
			loadingDialog.setCancelable(false);
			Http.instance().post(ConstantsValue.dealOrder).param("enStatus", orderStatus).param("enId", handleOrder.getId())
			.encodeParamsInUrl(false)
			.param("enCancelreason",remark.getText().toString())
			.run()
			.done(new NetCallback() {

				@Override
				protected void onSuccess(JSONObject json, JsonMessageCode message) {
					DialogUtil.hintMessage(message.getEm());
					NotificationCenter.getDefaultCenter().send(ConstantsValue.refreshCounter, new NotificationCenter.Notification(ConstantsValue.orderCounter));
					NotificationCenter.getDefaultCenter().send(ConstantsValue.refreshOrderStatus, new NotificationCenter.Notification(orderStatus));
					NotificationCenter.getDefaultCenter().send(ConstantsValue.refreshHome, new NotificationCenter.Notification(orderStatus));
					Intent intent = new Intent();
			        // OrderDetailActivity reads this extra to fill its reason row; calling
			        // setResult before finish is what delivers it.
			        intent.putExtra("result", remark.getText().toString());
			        setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				protected void onError(JSONObject json, JsonMessageCode message) {
					super.onError(json, message);
					DialogUtil.hintMessage(message.getEm());
					// Error code "2" closes activities through CloseMe and opens LoginActivity;
					// for any other code the screen stays open.
					if(message.getEc().equals("2")){
						CloseMe.close("2");
						Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					    startActivity(intent);
					}
				}
			}).fail(new ICallback() {

				@Override
				public void call(Arguments args) {
					DialogUtil.hintMessage(getString(R.string.pull_to_refresh_network_error));
					Logger.e("homePage fail", args.get(0).toString());
				}
			}).always(new ICallback() {

				@Override
				public void call(Arguments args) {
					loadingDialog.dismiss();
				}
			});
		}
}
