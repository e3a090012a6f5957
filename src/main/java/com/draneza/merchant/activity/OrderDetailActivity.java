/*
 * Shows one order passed in by Intent and lets the merchant accept, finish or cancel it. doInit
 * binds the views, sets up image loading and then fills the screen from the serialized order,
 * choosing by status between the operation panel of buttons and the read-only state panel. Accept
 * and finish go through a confirm dialog and a dealOrder post, while cancel opens
 * OrderOperationActivity and its reply in onActivityResult switches the screen to the cancelled
 * state. orderBean is the shared state: each handler reads it, and the success paths update its
 * status so the screen and the object agree.
 */
package com.draneza.merchant.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draneza.merchant.R;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.app.NetCallback;
import com.draneza.merchant.entity.JsonMessageCode;
import com.draneza.merchant.entity.OrderForShopApp;
import com.draneza.merchant.entity.OrderProductBean;
import com.draneza.merchant.util.CloseMe;
import com.draneza.merchant.util.DialogUtil;
import com.draneza.merchant.util.PhoneApply;
import com.draneza.merchant.util.StringUtils;
import com.draneza.merchant.widgets.AlertDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lanrovio.async.Arguments;
import com.lanrovio.async.ICallback;
import com.lanrovio.util.Logger;
import com.lanrovio.util.NotificationCenter;

import java.util.List;

import org.json.JSONObject;

/**
 * @desc 订单详情
 */
public class OrderDetailActivity extends BaseActivity {
	/**
	 * Package-private so the generated injector in this package can assign them; they stay null
	 * until ButterKnife.inject runs in doInit.
	 */
	Button cancelBtn;
	Button finishBtn;
	TextView orderTime;
	TextView orderStateTv;
	TextView orderPhone;
	View order_operation_ll;
	TextView orderAddress;
	LinearLayout orderSendTimeLayout;
	LinearLayout cancelResonLayout;
	TextView orderNumber;
	LinearLayout layout;
	TextView orderMoney;
	View order_state_ll;
	TextView cancelReson;
	TextView orderSendTime;
	Button acceptBtn;
	SwipeRefreshLayout swipeLayout;
	View cancelResonLine;
	TextView orderRemark;
	TextView orderConsignee;
	
	private Dialog loadingDialog;
	/**
	 * Set once from the "orderBean" extra in initData; every later handler reads its id, contact
	 * or product list.
	 */
	private OrderForShopApp orderBean;
    /**
     * Prefix joined with each product's image path to build the URL passed to bitmapUtils.
     */
    private String googsImageBaseUrl;
    private BitmapUtils bitmapUtils;
    @Override
	protected int getContentView() {
		return R.layout.activity_order_detail_new;
	}

	@Override
	protected void doInit() {
		// Injection must come first, because initData writes to the bound views, which are null
		// until this call.
		ButterKnife.inject(this);
		bitmapUtils = new BitmapUtils(MyApplication.getInstance());
		// The same drawable is shown while a product image loads and if the load fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.tp_dcxc);// 设置默认的显示效果
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.tp_dcxc);
		goBack();
		initTitle();
		initData();
	}
	
    private void initTitle(){
        titleView.setTitle("订单详情");
    }
    private void displayOperation(){
    	order_state_ll.setVisibility(View.GONE);
    	order_operation_ll.setVisibility(View.VISIBLE);
    }
    private void displayState(){
    	order_operation_ll.setVisibility(View.GONE);
    	order_state_ll.setVisibility(View.VISIBLE);
    }
    
    private void initData(){
    	//禁用swipelayout的下拉刷新功能
    	swipeLayout.setEnabled(false);
    	orderBean = (OrderForShopApp) getIntent().getSerializableExtra("orderBean");
    	googsImageBaseUrl = getIntent().getStringExtra("googsImageBaseUrl");
		// UNPANYMENT shows accept, finish and cancel. ACCEPT shows the same panel minus the accept
		// button. FINISH and CANCEL switch to the read-only state panel.
		if("UNPANYMENT".equals(orderBean.getStatus())){
			displayOperation();
		}else if("ACCEPT".equals(orderBean.getStatus())){
			displayOperation();
			acceptBtn.setVisibility(View.GONE);
		}else if("FINISH".equals(orderBean.getStatus())){
			displayState();
			orderStateTv.setText("已完成");
		}else if("CANCEL".equals(orderBean.getStatus())){
			displayState();
			// The reason row and its divider appear only when a reason exists; replace turns
			// literal backslash-n pairs in the stored text into real line breaks.
			if(!StringUtils.isEmptyStr(orderBean.getCancelReason())){
				cancelResonLayout.setVisibility(View.VISIBLE);
				cancelResonLine.setVisibility(View.VISIBLE);
				cancelReson.setText(orderBean.getCancelReason().replace("\\n", "\n"));
			}
			orderStateTv.setText("已失效");
		}
		
		if(!StringUtils.isEmptyStr(orderBean.getAddress())){
			orderAddress.setVisibility(View.VISIBLE);
			orderAddress.setText(String.format(getString(R.string.order_address), orderBean.getAddress()));
		}else{
			orderAddress.setVisibility(View.GONE);
		}
		//订单总额
		String priceText = String.format(getString(R.string.order_price), totalGoodsTypes(),StringUtils.numberFormat(String.valueOf(orderBean.getTotalPaidAmount())));
		SpannableStringBuilder goodsPrims = new SpannableStringBuilder(priceText);
		// Both spans cover everything after the first comma of the formatted text, drawing that
		// part in red at 22dp; if the text has no comma, indexOf returns -1, the spans start at 0
		// and the whole string is styled.
		goodsPrims.setSpan(new ForegroundColorSpan(Color.RED), priceText.indexOf(",")+1, (priceText.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		goodsPrims.setSpan(new AbsoluteSizeSpan(22, true), priceText.indexOf(",")+1, priceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		orderMoney.setText(goodsPrims);
		
		//收货人
		orderConsignee.setText("收货人："+orderBean.getBuyerName());
		//订单联系方式
	    orderPhone.setText(orderBean.getContact());
	    //订单备注信息
	    orderRemark.setText(StringUtils.trim(orderBean.getReserve(), "暂无"));
	    //订单配送时间
	    if(!StringUtils.isEmptyStr(orderBean.getSendBeginToEndTime())){
	    	orderSendTimeLayout.setVisibility(View.VISIBLE);
	    	orderSendTime.setText(orderBean.getSendBeginToEndTime());
	    }else{
	    	orderSendTimeLayout.setVisibility(View.GONE);
	    }
	    //订单创建时间
	    if(!StringUtils.isEmptyStr(orderBean.getCreateTime())){
	    	orderTime.setText(orderBean.getCreateTime());
	    }
	    //订单编号（无子订单号时显示订单id）
	    if(StringUtils.isEmptyStr(orderBean.getOrderchildid())){
	    	orderNumber.setText(orderBean.getId());
	    }else{
	    	orderNumber.setText(orderBean.getOrderchildid());
	    }
		// Appends one item_order_summary row per product to layout, in list order; nothing is
		// cleared from layout first.
		for(int i=0;i<orderBean.getProductList().size();i++){
			// With a null parent the third argument has no effect; the row is attached by
			// layout.addView below.
			View view = inflater.inflate(R.layout.item_order_summary, null,true);
			ImageView orderImageView = (ImageView) view.findViewById(R.id.order_iv);
			TextView orderGoodsDesc = (TextView) view.findViewById(R.id.order_goods_desc_tv);
			TextView orderGoodsSalePrice = (TextView) view.findViewById(R.id.order_goods_sale_price_tv);
			TextView orderGoodsCounts = (TextView) view.findViewById(R.id.order_goods_counts_tv);
			// Only a non-blank image path starts a load; otherwise the ImageView keeps its layout
			// default.
			if(!"".equals(StringUtils.trim(orderBean.getProductList().get(i).getProductimage()))){
				bitmapUtils.display(orderImageView, googsImageBaseUrl+orderBean.getProductList().get(i).getProductimage());
			}
			orderGoodsDesc.setText(orderBean.getProductList().get(i).getProductName());
			orderGoodsSalePrice.setText("¥"+StringUtils.numberFormat(String.valueOf(orderBean.getProductList().get(i).getPrice())));
			orderGoodsCounts.setText("×"+orderBean.getProductList().get(i).getBuyNum());
			layout.addView(view);
		}
    }
    
    /**
     * Adds one for each product in the list, so the result equals the list size: three products
     * give 3, and an empty list gives 0.
     */
    public int totalGoodsTypes(){//订单种类
    	List<OrderProductBean> products = orderBean.getProductList();
		int totaltypes = 0;
		for(int i=0;i<products.size();i++){
			for(int j=i+1;j<products.size();j++){
				if(!products.get(i).getProductName().equals(products.get(j).getProductName())){
				}
			}
			totaltypes = totaltypes+1;
		}
    	return totaltypes;
    }
	
    /**
     * Receives clicks from the four views wired by the injector and dispatches by id: accept and
     * finish ask for confirmation first, cancel opens the cancel screen with request code 100, and
     * the phone row dials the order contact.
     */
    public void click(View view){
    	switch (view.getId()){
    	case R.id.order_phone_ll:
    		phoneCall(orderBean.getContact());
    		break;
    	case R.id.accept_btn:
    		operationDialog("ACCEPT");
    		break;
    	case R.id.finish_btn:
    		operationDialog("FINISH");
    		break;
    	case R.id.cancel_btn:
    		Intent intent = new Intent(this, OrderOperationActivity.class);
    		intent.putExtra("cancelorder", orderBean);
    		startActivityForResult(intent, 100);
    		break;
    	}
	}
	
	/**
	 * Any request code other than -1 that arrives with a non-null reply, such as the 100 used for
	 * cancel, is treated as a completed cancel: the status becomes CANCEL, a non-empty "result"
	 * fills the reason row, and the state panel replaces the buttons.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == -1){
			if(resultCode == 0){
				finish();
			}
		}else{
			if(data != null) {
				orderBean.setStatus("CANCEL");
				String orderOperationResult = data.getExtras().getString("result");
				if(!StringUtils.isEmptyStr(orderOperationResult)){
					cancelResonLayout.setVisibility(View.VISIBLE);
					cancelResonLine.setVisibility(View.VISIBLE);
					cancelReson.setText(orderOperationResult);
				}
				displayState();
				orderStateTv.setText("已失效");
			}
		}
	}
	
	/**
	 * A blank or whitespace-only contact is ignored; otherwise openCall is set before dialing.
	 */
	private void phoneCall(String enContact){
		if(!"".equals(StringUtils.trim(enContact))){
			openCall = true;
			PhoneApply.callDial(this, enContact);
		}
	}
	
	/**
	 * 操作弹窗（包括接受，确认完成订单）
	 */
	public void operationDialog(final String operation) {
		// The positive button runs dealOrder with the same operation string; the negative handler
		// does nothing itself.
		new AlertDialog(this).builder().setTitle("温馨提示")
				.setMsg(operationPrompt(operation))
				.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dealOrder(operation);
					}
		}).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
		}).show();
	}
	
	/**
	 * 操作弹窗提示语
	 */
	private String operationPrompt(String operation){
		// click only passes ACCEPT or FINISH here, so FINISH gets the generic prompt.
		if("ACCEPT".equals(operation)){
			return "确定要进行接受操作？";
		}else if("CANCEL".equals(operation)){
			return "确定要拒绝此订单？";
		}
		return "确定要进行此操作？";
	}
	/**
	 * 处理订单，(商户接受或完成)
	 */
	private void dealOrder(final String enStatus){
		// The user cannot dismiss the loading dialog; the always callback below closes it once the
		// request ends.
		loadingDialog = DialogUtil.showLoadingDialog(this);
		loadingDialog.setCancelable(false);
		post(ConstantsValue.dealOrder).param("enStatus", enStatus).param("enId", orderBean.getId())
		.run()
		.done(new NetCallback() {

			@Override
			protected void onSuccess(JSONObject json, JsonMessageCode message) {
				// FINISH moves to the state panel and stores the new status; ACCEPT only hides the
				// accept button, leaving finish and cancel available.
				if(enStatus.equals("FINISH")){
					displayState();
					orderStateTv.setText("已完成");
					orderBean.setStatus("FINISH");
					DialogUtil.hintMessage(message.getEm());
				}else if(enStatus.equals("ACCEPT")){
					acceptBtn.setVisibility(View.GONE);
					DialogUtil.hintMessage(message.getEm());
				}
				// Both notifications go out for either operation after the screen update; the
				// second carries the operation string.
				NotificationCenter.getDefaultCenter().send(ConstantsValue.refreshCounter, new NotificationCenter.Notification(ConstantsValue.orderCounter));
				NotificationCenter.getDefaultCenter().send(ConstantsValue.refreshOrderStatus, new NotificationCenter.Notification(enStatus));
			}

			@Override
			protected void onError(JSONObject json, JsonMessageCode message) {
				super.onError(json, message);
				DialogUtil.hintMessage(message.getEm());
				// Error code "2" closes activities through CloseMe and opens LoginActivity; any
				// other code only shows the message.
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
