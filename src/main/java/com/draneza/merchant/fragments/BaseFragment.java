/*
 * Base for the app's fragments: it wraps a subclass layout in a shared frame with a title bar and
 * loading, normal and error panels, and switches the screens of businesses and their facts inside
 * the fl_content container. The lifecycle runs onCreate, which takes the fragment manager, then
 * onCreateView, which inflates the frame, then onActivityCreated, which builds the layout, injects
 * views and calls the subclass's doInit. Navigation state is static and shared by every instance:
 * the opened-fact list, the browser and the login flag, plus the current business and its current
 * fact held by Business. Back presses unwind a fact to its business, or step back through the
 * browser before closing it.
 */
package com.draneza.merchant.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.draneza.merchant.R;
import com.draneza.merchant.app.BizInjector;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.entity.Business;
import com.draneza.merchant.entity.Fact;
import com.draneza.merchant.widgets.TitleView;
import com.lanrovio.android.browser.WebAction;
import com.lanrovio.android.runtime.ActivityHelper;
import com.lanrovio.android.runtime.ActivityMessage;
import com.lanrovio.android.runtime.ActivityRequest;
import com.lanrovio.android.runtime.Callback;
import com.lanrovio.android.runtime.KeyListener;
import com.lanrovio.android.runtime.LoginEvent;
import com.lanrovio.net.Http;
import com.lanrovio.net.HttpClient;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment implements
		KeyListener {
	
	protected Activity currentActivity;
	/**
	 * Taken in onCreate; every transaction in this class is built on it.
	 */
	private FragmentManager manager;
	protected View baseView;
	protected TitleView titleView;
	
	private RelativeLayout normalLayout;
	private RelativeLayout loadingLayout;
	private RelativeLayout errorLayout;
	
	protected ImageView errorImage;
	protected TextView errorText;

	/**
	 * Tags of fact fragments added or re-attached by changeFragment(Fact), oldest first;
	 * detachOpened trims it to the last entry.
	 */
	private static List<String> openedList = new ArrayList<String>();
	
	protected static Business loadingBusiness;
	protected static Business errorBusiness;
	
	/**
	 * One result shared by every fragment; only the login callbacks set it.
	 */
	private static boolean isLogin = false;
	
	public enum Layout{
		LOADING,
		NORMAL,
		ERROR
	}
	
 	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = getFragmentManager();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.fragment_base, container, false);
		return baseView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		currentActivity = getActivity();
		// A content view of 0 skips all setup, including doInit; -1 still runs setup but adds no
		// content layout. Any exception from setup is printed and dropped, so the fragment stays
		// up with whatever was built.
		if (getContentView() != 0) {
			try {
				initLayout();
				// Runs after initLayout so the content layout is already inflated; doInit comes
				// last so subclasses can use the bound fields.
				ButterKnife.inject(this, currentActivity);
				doInit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected abstract int getContentView();
	protected abstract void doInit();

	/**
	 * Looks up the title, panels and error views in the frame, routes error-image taps to
	 * onErrorImageClick, applies needTitle, and places the subclass content in the normal panel.
	 */
	protected void initLayout(){
		titleView = (TitleView) baseView.findViewById(R.id.title_view);
		normalLayout = (RelativeLayout) baseView.findViewById(R.id.noraml_layout);
		loadingLayout = (RelativeLayout) baseView.findViewById(R.id.loading_layout);
		errorLayout = (RelativeLayout) baseView.findViewById(R.id.error_layout);
		errorImage = (ImageView) baseView.findViewById(R.id.error_image);
		errorText = (TextView) baseView.findViewById(R.id.error_text);
		
		errorImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onErrorImageClick();
			}
		});
		
		if(needTitle()){
			titleView.setVisibility(View.VISIBLE);
		}else{
			titleView.setVisibility(View.GONE);
		}
		// Any id other than -1 is inflated without a parent and added at MATCH_PARENT in both
		// directions.
		if(getContentView() != -1){
			normalLayout.addView(LayoutInflater.from(currentActivity).inflate(getContentView(), null) ,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		
	}
	
	/**
	 * Hook for a tap on the error image; does nothing unless overridden.
	 */
	protected void onErrorImageClick() {};
	
	protected boolean needTitle(){
		return true;
	}
	
	/**
	 * Passes the request code and data to ActivityHelper so it can complete the ActivityRequest
	 * started by login; resultCode is not passed on.
	 */
	public void onActivityResult(int requestCode, int resultCode, final Intent data){
		ActivityHelper.onActivityResult(requestCode, data);
	}

	/**
	 * On completion the shared flag is set, a LoginEvent subclass gets onLogin, then callback
	 * receives true; on error the flag is cleared, the message is toasted and callback is not
	 * called.
	 */
	protected void login(final Callback callback){
		ActivityHelper.startActivity(this, new ActivityRequest(MyApplication.getInstance().getLoginActivityName()){
			
			@Override
			public void complete(ActivityMessage result) {
				isLogin = true;
				if (BaseFragment.this instanceof LoginEvent) {
					((LoginEvent)BaseFragment.this).onLogin();
				}
				callback.invoke(true);
			}
			
			@Override
			public void error(ActivityMessage result) {
				isLogin = false;
				Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_LONG).show();
			}
		});	
	}
	
	public boolean isLogin(){
		return isLogin;
	}
	
	/** 切换fragment */
	protected void changeFragment(Fact fact) {

		// With no current business there is nothing to hide or to record the fact on, so the call
		// does nothing.
		if(Business.getCurrentBiz()==null)
			return;

		// 得到当前业务的fragment
		Fragment orginal = manager.findFragmentByTag(Business.getCurrentBiz().getName());

		// 获得执行事务对象
		FragmentTransaction transaction = manager.beginTransaction();

		if (orginal != null) {
			// 隐藏当前fragment及其当前打开的fact
			hideCurrentBusiness(transaction);
		}

		// A non-empty URL opens the fact in the shared browser; a null or empty URL uses a
		// fragment tagged with the fact's name.
		if (fact.getUrl() != null && fact.getUrl().length() > 0) {
			transaction
					.show(BaseFragment.this.browser().getFragment())
					.commitAllowingStateLoss();
			browser().go(fact.getUrl());			
			Business.getCurrentBiz().setCurrentFact(null);
		} else {
			Fragment f = manager.findFragmentByTag(fact.getName());
			if(f!=null){
				// A fragment that detachOpened detached is attached again and recorded anew.
				if(f.isDetached()){
					transaction.attach(f);
					openedList.add(fact.getName());
				}
				transaction.show(f).commit();
			}
			else{
				try {
					// New fact fragments are built from their class name by reflection, which
					// needs a public no-argument constructor; on failure the error is printed and
					// nothing is added or recorded.
					f = (Fragment)Class.forName(fact.getClasspath()).newInstance();
					transaction.add(R.id.fl_content, f, fact.getName()).show(f).commitAllowingStateLoss();
		    		openedList.add(fact.getName());
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
		
		Business.getCurrentBiz().setCurrentFact(fact);
	}
    
    /** 切换fragment */
    protected void changeFragment(Business biz){
    	// One transaction is committed at the end, and Business.setCurrentBiz runs only after it,
    	// so hideCurrentBusiness still sees the business being left. An exception is printed and
    	// skips both the commit and the switch.
    	try{
			//获得执行事务对象
			FragmentTransaction transaction = manager.beginTransaction();
			// A business that already has a current fact is restored to that fact rather than to
			// its main screen.
			if((biz.getCurrentFact()!=null)){
				//先隐藏当前业务，再显示要切换的业务的某个fact页面
				hideCurrentBusiness(transaction);
				if(biz.getCurrentFact().getUrl()!=null){
					transaction.show(BaseFragment.webaction.getFragment());
					BaseFragment.webaction.go(biz.getCurrentFact().getUrl());
				}
				else{
					transaction.show(manager.findFragmentByTag(biz.getCurrentFact().getName()));
				}
				
			}
			else{	//执行业务主界面的fragment
				//获取执行业务fragment
				Fragment f = manager.findFragmentByTag(biz.getName());
				
				if(f!=null){
					hideCurrentBusiness(transaction);
					transaction = transaction.show(f);
				}
				else{
					// If biz.getClasspath() names no class, the name plus Fragment is tried, so
					// x.y.Home also finds x.y.HomeFragment; a second miss goes to the outer catch.
					Class<?> claz;
					try{
						claz = Class.forName(biz.getClasspath());
					}catch(ClassNotFoundException e){
						claz = Class.forName(biz.getClasspath()+"Fragment");
					}
					f = (Fragment)claz.newInstance();
					
					if(f instanceof BizInjector ){
						((BizInjector)f).setBiz(biz);
						
						List<Fact> facts = MyApplication.getInstance().getFacts();
						List<Fact> filtered = new ArrayList<Fact>();
						for(Fact fact : facts)
							if(fact.getTags().contains(biz.getName()))
								filtered.add(fact);
						
					}
					// Back-key registration with the application happens only here, when the
					// business fragment is first created.
					if(f instanceof KeyListener){
						MyApplication.getInstance().registKeyEvent(KeyEvent.KEYCODE_BACK, (KeyListener) f);
					}
					
					// The new fragment is added and shown, then the previous business is hidden
					// and every opened fact fragment but the last is detached.
					transaction.add(R.id.fl_content, f, biz.getName()).show(f);
					hideCurrentBusiness(transaction);
					detachOpened(transaction);
				}
			}
			transaction.commit();				
			Business.setCurrentBiz(biz);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /** 隐藏当前业务界面 */
    private void hideCurrentBusiness(FragmentTransaction transaction){
    	if(Business.getCurrentBiz() != null){
			Fragment fragment = manager.findFragmentByTag(Business.getCurrentBiz().getName());
			if(fragment != null){
				transaction.hide(fragment);
			}
			// The open fact screen is hidden too: the shared browser when the fact has a URL, else
			// the fragment tagged with its name.
			Fact currentFact = Business.getCurrentBiz().getCurrentFact();
			if(currentFact != null){
				if(currentFact.getUrl() != null){
					transaction.hide(BaseFragment.webaction.getFragment());
				}else{
					transaction.hide(manager.findFragmentByTag(currentFact.getName()));
				}
			}
		}
    }

    /** 伪销毁已打开的fragment实例，只保留最后一个 */
    protected void detachOpened(FragmentTransaction transaction){
    	// Example: a list [A, B, C] detaches A and B, where still found by tag, and becomes [C];
    	// an empty list leaves name null and changes nothing.
    	String name=null;
    	Fragment f;
    	for(int i=0;i<openedList.size();i++){
    		name = openedList.get(i);
    		if(i<openedList.size()-1){
    			f = manager.findFragmentByTag(name);
    			if(f!=null)
    				transaction.detach(f);
    		}
    	}
    	
    	if(name!=null){
    		openedList.clear();
    		openedList.add(name);
    	}
    }
    
	/**
	 * Shared by every instance; set through setBrowser before a URL fact is opened, restored or
	 * reached by Back.
	 */
	private static WebAction webaction;
	
	public WebAction browser() {
		return webaction;		
	}

	public void setBrowser(WebAction browser) {
		BaseFragment.webaction = browser;
	}
    
	/** back键事件获取 */
	@Override
	public boolean onKeyPress(int code) {

		// With no business the key is consumed; with a current fact it is consumed after one step
		// of unwinding; otherwise, and for any other key, false lets it pass on.
		if(code == KeyEvent.KEYCODE_BACK){

			//获取当前业务
			Business currentBiz = Business.getCurrentBiz();
			if(currentBiz == null)
				return true;//没有业务则直接吃掉按键事件
			
			//获取当前Fact
			Fact fact = currentBiz.getCurrentFact();
			
			if(fact != null){

				if(fact.getUrl() != null){
					// While the browser is away from the fact's own URL, Back steps its history;
					// once it is at that URL, the browser closes and webClose re-shows the
					// business.
					if(!fact.getUrl().equals(BaseFragment.webaction.getURL())){
						BaseFragment.webaction.back();
					}else{
						BaseFragment.webaction.close();
						webClose.invoke(null);
					}
				}else{
					// The fact fragment is hidden, the business's main fragment shown, and the
					// fact cleared so the next Back returns false.
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.hide(manager.findFragmentByTag(fact.getName()));
					transaction.show(manager.findFragmentByTag(currentBiz.getName()));
					transaction.commit();
					currentBiz.setCurrentFact(null);
				}
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Run when Back closes the browser: clears the current fact and re-shows the current business,
	 * so the current business must not be null when this runs.
	 */
	private Callback webClose = new Callback(){
		@Override
		public void invoke(Object obj) {
			//获取当前业务
			Business currentBiz = Business.getCurrentBiz();
			
			currentBiz.setCurrentFact(null);

			// With the fact cleared, changeFragment(Business) takes its main-screen branch for the
			// same business.
			changeFragment(Business.getCurrentBiz());
		}
	};
	
	/**
	 * Each of the four request helpers only picks the method on the shared Http instance; callers
	 * add params and run it.
	 */
	protected HttpClient get(String location){
		return Http.instance().get(location);
	}
	
	protected HttpClient post(String location){
		return Http.instance().post(location);
	}
	
	protected HttpClient put(String location){
		return Http.instance().put(location);
	}
	
	protected HttpClient delete(String location){
		return Http.instance().delete(location);
	}
	
	/**
	 * Exactly one panel stays visible; NORMAL also re-shows the title when needTitle is true,
	 * while LOADING and ERROR leave the title as it is.
	 */
	protected void switchLayout(Layout layout){
		switch (layout) {
		case LOADING:
			loadingLayout.setVisibility(View.VISIBLE);
			normalLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
			break;
		case NORMAL:
			normalLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
			if(needTitle()){
				titleView.setVisibility(View.VISIBLE);
			}
			break;
		case ERROR:
			errorLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			normalLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	protected static final String TAG = "BaseFragment ===========";
}
