/*
 * Sets up global networking, push and crash handling when the process starts, and acts as a shared
 * store for app-wide state. onCreate publishes the instance, configures the Http client and image
 * cache, clears the session and installs the uncaught-exception handler. getBusiness parses the
 * bundled conf/biz.xml once into static lists of banners, businesses and third-party entries. It
 * also records the login activity name and instantiates the browser WebAction. The class also
 * holds the user, back-key listeners, the order count and the push-service hooks.
 */
package com.draneza.merchant.app;

import android.app.Application;
import android.os.Environment;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.draneza.gopushlibrary.service.GoPushManage;
import com.draneza.merchant.entity.Banner;
import com.draneza.merchant.entity.Business;
import com.draneza.merchant.entity.Fact;
import com.draneza.merchant.entity.UserBean;
import com.draneza.merchant.util.StringUtils;
import com.lanrovio.android.browser.WebAction;
import com.lanrovio.android.runtime.KeyListener;
import com.lanrovio.async.Arguments;
import com.lanrovio.async.ICallback;
import com.lanrovio.cache.ChainedCache;
import com.lanrovio.cache.DiskCache;
import com.lanrovio.cache.MemoryCache;
import com.lanrovio.net.Http;
import com.lanrovio.net.HttpClient;
import com.lanrovio.net.HttpOption;
import com.lanrovio.net.IContentDecoder;
import com.lanrovio.util.Logger;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MyApplication extends Application {
	/**
	 * Assigned in onCreate; getInstance returns null before that.
	 */
	private static MyApplication instance;
	public static List<Fact> facts;
	public static List<Business> bizs;//所有的业务
	public static List<Banner> banners;//所有的广告
	public static GoPushManage goPushManage = null;
	
	private WebAction webAction;
	
	private String loginActivityName;
	
	/**
	 * Keyed by key code; registKeyEvent only ever stores KEYCODE_BACK.
	 */
	private SparseArray<KeyListener> listeners = new SparseArray<KeyListener>();

	private UserBean userInfo;
	public int dealWithOrder;
	

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so anything the setup below reaches can already call getInstance.
		instance = this;
		Logger.openLog = false;
		initHttp();

		clearSessionId();
		
		// 创建GoPush实例 并 打开启动Log
		goPushManage = GoPushManage.getInstance(this);
		goPushManage.setDebugMode(true);
		
		// 全局未捕获异常处理
		CrashHandler catchExcep = new CrashHandler(this);

		Thread.setDefaultUncaughtExceptionHandler(catchExcep);
	}
	

	/**
	 * Configures the shared Http instance with a JSON MIME type and decoder, 15000 ms connect and
	 * read timeouts and UTF-8. Its global failure callback does nothing.
	 */
	public synchronized void initHttp() {
		Http.instance().option(HttpOption.BASE_URL, ConstantsValue.baseUrl).option(HttpOption.MIME, "application/json")
			.option(HttpOption.CONNECT_TIMEOUT, 15000)
			.option(HttpOption.READ_TIMEOUT, 15000)
			.option(HttpOption.CHARSET, Charset.forName("UTF-8"))
			.setContentDecoder(new IContentDecoder.JSONDecoder())
			.fail(new ICallback() {

				/**
				 * 网络请求异常统一处理，当前不做任何处理
				 */
				@Override
				public void call(Arguments arguments) {
				}
			});
		// Image requests get a chained cache of a byte-array-sized memory cache, sized by 4 * 1024
		// * 1024 = 4194304, and a disk cache named images.
		ChainedCache<String,byte[]> imageCache = ChainedCache.create(4 * 1024 * 1024, 
				new MemoryCache.ByteArraySizer<String>(), 
				"images", 
				new DiskCache.ByteArraySerialization<String>()
				);
		Http.imageInstance().cache(imageCache).aheadReadInCache(true);
		File diskCacheDir;
		// The disk cache goes under a merchants folder on external storage when that is mounted,
		// and in the app's private cache directory otherwise.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			diskCacheDir = Environment.getExternalStorageDirectory();
		}
		else {
			diskCacheDir = this.getCacheDir();
		}
		DiskCache.setBaseDir(new File(diskCacheDir, "merchants"));
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * getBusiness fills facts as a side effect; if parsing fails, facts is still the empty list
	 * created before the parse began.
	 */
	public List<Fact> getFacts() {
		if (facts == null) {
			getBusiness();
		}
		return facts;
	}

	/**
	 * Parses only once, because bizs is assigned before parsing starts. After a failed parse,
	 * later calls return whatever was filled so far and never retry.
	 */
	public List<Business> getBusiness() {
		if (bizs == null) {
			bizs = new ArrayList<Business>();
			facts = new ArrayList<Fact>();
			banners = new ArrayList<Banner>();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				InputStream inStream = getInstance().getAssets().open("conf/biz.xml");
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document dom = builder.parse(inStream);
				Element root = dom.getDocumentElement();
				
				//获取首页的广告条目
				NodeList items = root.getElementsByTagName("banner");
				for (int i = 0; i < items.getLength(); i++) {
					Banner banner = new Banner();
					Element element = (Element) items.item(i);
					banner.setIcon(element.getAttribute("icon"));
					banner.setName(element.getAttribute("name"));
					banners.add(banner);
				}
				
				//获取业务
				items = root.getElementsByTagName("biz");
				for (int i = 0; i < items.getLength(); i++) {
					Business biz = new Business();
					Element element = (Element) items.item(i);
					biz.setName(element.getAttribute("name"));
					biz.setClasspath(element.getAttribute("class"));
					biz.setUrl(element.getAttribute("url"));
					biz.setIcon(element.getAttribute("icon"));
					biz.setPressedIcon(element.getAttribute("pressedIcon"));
					biz.setColor(element.getAttribute("color"));
					biz.setPressedColor(element.getAttribute("pressedColor"));
					biz.setTextColor(element.getAttribute("textColor"));
					biz.setTextPressedColor(element.getAttribute("textPressedColor"));
					// tags is a comma-separated list of banner names. Iterating banners keeps XML
					// order, and a name listed twice adds its banner twice. A missing attribute
					// reads as "", which splits to one empty entry.
					String[] bannerArray = element.getAttribute("tags").split(",");
					List<Banner> bannerList = new ArrayList<Banner>(bannerArray.length);
					biz.setBanners(bannerList);
					
					if(banners != null&&banners.size()>0){
						for(Banner b : banners){
							for(int j = 0;j<bannerArray.length;j++){
								if(b.getName().equals(bannerArray[j])){
									bannerList.add(b);
								}
							}
						}
					}
					bizs.add(biz);
				}
				
				//获取第三方业务
				items = root.getElementsByTagName("fact");
				for (int i = 0; i < items.getLength(); i++) {
					Fact fact = new Fact();
					Element element = (Element) items.item(i);
					fact.setName(element.getAttribute("name"));
					fact.setClasspath(element.getAttribute("class"));
					fact.setNormalColor(element.getAttribute("normalColor"));
					fact.setPressedColor(element.getAttribute("pressedColor"));
					String url = element.getAttribute("url");
					// getAttribute returns "" for a missing attribute, so setUrl is skipped and
					// the Fact's url stays unset.
					if(url != null && url.length() > 0){
						fact.setUrl(url);
					}
					fact.setIcon(element.getAttribute("icon"));
					fact.setLogin(element.getAttribute("login"));
					fact.setTags(Arrays.asList(element.getAttribute("tags").split(",")));
					facts.add(fact);
				}
				
				// Only the first login and browser elements are read. If either is missing,
				// item(0) is null and the resulting exception lands in the catch below.
				items = root.getElementsByTagName("login");
				Element element = (Element) items.item(0);
				
				this.setLoginActivityName(element.getAttribute("class"));
				
				items = root.getElementsByTagName("browser");
				element = (Element) items.item(0);
				String claz = element.getAttribute("fragment");
				// The fragment class needs a public no-arg constructor and must implement
				// WebAction; otherwise the exception is caught and no WebAction is set.
				Object obj = Class.forName(claz).newInstance();
				
				WebAction webFragment = (WebAction)obj;
				this.setWebAction(webFragment);
				
				inStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bizs;
	}
	
	public String getLoginActivityName() {
		return loginActivityName;
	}
	
	public void setLoginActivityName(String loginActivityName) {
		this.loginActivityName = loginActivityName;
	}

	public void setWebAction(WebAction webAction) {
		this.webAction = webAction;
	}

	/**
	 * Only the back key is stored; other codes are ignored, and a new back listener replaces the
	 * old one.
	 */
	public void registKeyEvent(int event,KeyListener listener){
		switch (event) {
		case KeyEvent.KEYCODE_BACK:
			this.listeners.put(event, listener);
			break;

		default:
			break;
		}
	}

	public SparseArray<KeyListener> getListeners() {
		return listeners;
	}
	
	/**
	 * Never returns null: a blank UserBean is created on first access and kept.
	 */
	public UserBean getUserInfo() {
        if (this.userInfo == null) {
            this.userInfo = new UserBean();
        }
        return this.userInfo;
    }

    public void setUserInfo(UserBean userInfo) {
        this.userInfo = userInfo;
    }

	public void clearSessionId() {
		HttpClient.clearSessionId();
	}
	
	/******************************************************************************************
	 * @category Go push
	 ******************************************************************************************/

	public void startGoPush(String userId) {
		// Starts the service only when the manager exists and userId is non-empty; any exception
		// is printed and swallowed.
		try{
            if (goPushManage != null && !StringUtils.isEmptyStr(userId)) {
                // 开启Go push Service
                goPushManage.startPushService(userId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
	}

	public void stopGoPush() {
		if (goPushManage != null) {
            goPushManage.stopPushService();
        }
	}

	 public void setOrderCount(int count){
         this.dealWithOrder = count;
	 }
	 
	 public int getOrderCount(){
		 return dealWithOrder;
	 }
	 
}
