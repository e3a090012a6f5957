/*
 * Shows the current shop's profile: a header with name, status and logo, followed by labelled
 * rows. loadingData requests the shop-info endpoint for the logged-in shop and user. On success,
 * conversionData starts the logo download and builds the items list, then drawShopInfo inflates
 * one row per item into shopInfoContainer. The title comes from the business name that setBiz
 * stores.
 */
package com.draneza.merchant.navigations;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draneza.merchant.R;
import com.draneza.merchant.activity.LoginActivity;
import com.draneza.merchant.activity.MainActivity;
import com.draneza.merchant.app.BizInjector;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.app.NetCallback;
import com.draneza.merchant.entity.Business;
import com.draneza.merchant.entity.JsonMessageCode;
import com.draneza.merchant.entity.ShopInfoBean;
import com.draneza.merchant.fragments.BaseFragment;
import com.draneza.merchant.util.DialogUtil;
import com.draneza.merchant.widgets.RoundImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lanrovio.async.Arguments;
import com.lanrovio.async.ICallback;
import com.lanrovio.json.JSONUtil;
import com.lanrovio.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyShopFragment extends BaseFragment implements BizInjector {

	TextView shopName;
	LinearLayout shopInfoContainer;
	TextView shopState;
	RoundImageView shopImage;

	private BitmapUtils bitmapUtils;
	/**
	 * Set only by setBiz; initTitleView reads it during doInit, so setBiz must come first for the
	 * title to show a name.
	 */
	private String bizName;
	/**
	 * Rows built by conversionData and read by drawShopInfo, so conversionData has to run first on
	 * each reply.
	 */
	private List<ShopItem> items;
	@Override
	protected int getContentView() {
		return R.layout.fragment_my_shop;
	}

	@Override
	protected void doInit() {
		bitmapUtils = new BitmapUtils(MyApplication.getInstance());
		initTitleView();
		loadingData();
	}
	private void initTitleView() {
		titleView.setTitle(bizName);
		titleView.setLeftBackground(R.drawable.arrow_left);
		// The back arrow calls MainActivity.itemClick, so currentActivity must be a MainActivity.
		titleView.enableLeftButton("", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity)currentActivity).itemClick();
			}
		});
	}
	private void loadingData() {
		switchLayout(Layout.LOADING);
		get(ConstantsValue.shopInfo).param("shopId", MyApplication.getInstance().getUserInfo().getShopId())
		.param("userId", MyApplication.getInstance().getUserInfo().getUserId())
		.run().done(new NetCallback() {

			@Override
			protected void onSuccess(JSONObject json, JsonMessageCode message) {
				ShopInfoBean shopInfoBean = JSONUtil.load(ShopInfoBean.class, json.optJSONObject("shopInfo"));
				// Order matters: drawShopInfo iterates the items list that conversionData has just
				// rebuilt.
				conversionData(shopInfoBean);
				drawShopInfo(shopInfoBean);
				switchLayout(Layout.NORMAL);
			}
			// Only code 2 leads anywhere, to the login screen; other codes get only the base
			// handling and no layout switch here.
			@Override
			protected void onError(JSONObject json, JsonMessageCode message) {
				super.onError(json, message);
				if (message.getEc().equals("2")) { // 错误代码2：跳转登录页
					Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
					startActivity(intent);
				}
			}
		}).fail(new ICallback() {
			
			@Override
			public void call(Arguments arguments) {
				DialogUtil.hintMessage(getString(R.string.pull_to_refresh_network_error));
				Logger.e("homePage fail", arguments.get(0).toString());
				// A network failure shows the error layout, whose image retries through
				// onErrorImageClick.
				switchLayout(Layout.ERROR);
			}
		});
	}
	
	private void conversionData(ShopInfoBean shopInfoBean){
		// The logo is loaded into a throwaway ImageView and copied into shopImage only when
		// loading completes; a failed load leaves shopImage as it was.
		bitmapUtils.display(new ImageView(getActivity()), shopInfoBean.getAbsSiLogo(),new BitmapLoadCallBack<View>() {
			
			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				shopImage.setImageBitmap(bitmap);
			}
			
			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
				
			}
		});
		// Eleven rows in display order; the first argument puts a separator above contact, company
		// name, invoice and the last two rows, which carry a top title instead of a left title.
		items = new ArrayList<ShopItem>();
		items.add(new ShopItem(true,null,"联系人",shopInfoBean.getSiContact()));
		items.add(new ShopItem(false,null,"服务电话",shopInfoBean.getSiPhone()));
		items.add(new ShopItem(false,null,"手机",shopInfoBean.getSiMobile()));
		items.add(new ShopItem(false,null,"QQ",shopInfoBean.getSiQq()));
		items.add(new ShopItem(true,null,"企业名称",shopInfoBean.getSiName()));
		items.add(new ShopItem(false,null,"地址",shopInfoBean.getSiAddress()));
		items.add(new ShopItem(false,null,"营业时间",shopInfoBean.getDoBusiness()));
		items.add(new ShopItem(false,null,"经营范围",shopInfoBean.getPcName()));
		items.add(new ShopItem(true,null,"提供发票",shopInfoBean.getSiIsInvoice()));
		items.add(new ShopItem(true,"购买须知",null,shopInfoBean.getSiIntroduce()));
		items.add(new ShopItem(true,"店铺描述",null,shopInfoBean.getSiDesc()));
		
	}

	private void drawShopInfo(ShopInfoBean shopInfoBean) {
		shopName.setText(shopInfoBean.getSiShopname());
		shopState.setText("店铺状态 "+shopInfoBean.getSiStatus());
		// Rows are appended to shopInfoContainer without clearing it first; with eleven items,
		// indices 9 and 10 are the ones rendered from HTML.
		for(int i=0;i<items.size();i++){
			View currentView = LayoutInflater.from(currentActivity).inflate(R.layout.item_my_shop, null);
			View functionLine=currentView.findViewById(R.id.function_line);
			TextView upTitle = (TextView) currentView.findViewById(R.id.item_up_title_tv);
			TextView leftTitle = (TextView) currentView.findViewById(R.id.item_left_title_tv);
			TextView content = (TextView) currentView.findViewById(R.id.item_content_tv);
			ShopItem item=items.get(i);
			// functionLine shows or hides the separator, and a null title hides that title view.
			if(item.functionLine==true){
				functionLine.setVisibility(View.VISIBLE);
			}
			else functionLine.setVisibility(View.GONE);
			if(item.leftTitle!=null){
				leftTitle.setVisibility(View.VISIBLE);
				leftTitle.setText(item.leftTitle+"");
			}else leftTitle.setVisibility(View.GONE);
			if(item.upTitle!=null){
				upTitle.setVisibility(View.VISIBLE);
				upTitle.setText(item.upTitle+"");
			}else upTitle.setVisibility(View.GONE);
			// 最后两项内容为HTML
			if(i>=items.size()-2)
				content.setText(Html.fromHtml(item.content));
			else content.setText(item.content);
			shopInfoContainer.addView(currentView);
		}
	}
	@Override
	protected void onErrorImageClick() {
		super.onErrorImageClick();
		// Retry repeats the whole shop-info request.
		loadingData();
	}
	@Override
	public void setBiz(Business biz){
		bizName = biz.getName();
	}
		
	/**
	 * One row of the profile list: a null upTitle or leftTitle hides that title, and content is
	 * shown as plain text or, for the last two rows, as HTML.
	 */
	public static class ShopItem{
		public boolean functionLine;//true为显示分隔线;false为不显示.
		public String upTitle;
		public String leftTitle;
		public String content;
		/**
		 * 
		 * @param functionLine
		 * @param upTitle	null为不显示
		 * @param leftTitle null为不显示
		 * @param content
		 */
		public ShopItem(boolean functionLine,String upTitle,String leftTitle,String content){
			this.functionLine = functionLine;
			this.upTitle = upTitle;
			this.leftTitle = leftTitle;
			this.content = content;
		}
	}
}
