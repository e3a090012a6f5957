/*
 * Keeps a push connection open for one user id and passes its events on to the app. onCreate loads
 * the config into clientDef, creates a GoPushCli with this service as its Listener, builds the
 * broadcast action names from the package name, and registers MyReceiver. onStartCommand compares
 * the intent's userId with the cached uid and either rewrites the config and reconnects, or starts
 * a connection thread when disconnected. The client calls back onOpen and onClose, which start and
 * stop an AlarmManager heartbeat whose broadcasts MyReceiver turns into "h" writes. Received
 * messages are rebroadcast to the app's own package.
 */
package com.draneza.gopushlibrary.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.SystemClock;

import com.draneza.gopushlibrary.bean.PushMessage;
import com.draneza.gopushlibrary.bean.PushMessageMap;
import com.draneza.gopushlibrary.client.definition.ClientDefinition;
import com.draneza.gopushlibrary.client.loader.ClientLoader;
import com.draneza.gopushlibrary.listener.Listener;
import com.draneza.gopushlibrary.utils.IOUtil;
import com.draneza.gopushlibrary.utils.Logger;
import com.draneza.gopushlibrary.utils.StrUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class GoPushService extends Service implements Listener {

	
	/**
	 * Shared across service instances; ClientLoader.initDef fills it in onCreate.
	 */
	public static ClientDefinition clientDef = new ClientDefinition();

	/**
	 * Static and replaced on each initGoPushCli; the other methods dereference it and assume
	 * onCreate has already run.
	 */
	public static GoPushCli goPushCli;

	/** 开启socket的线程 */
	public Thread startThread = null;

	/**
	 * 负责接收网络广播的使用到的常量
	 * <p>
	 * 接收心跳的broadcast的Action <br>
	 * 开启心跳的broadcast的Action <br>
	 * 关闭心跳的broadcast的Action <br>
	 */
	public static String ACTION_HEARTBEAT = null;
	/**
	 * These stay null until initGoPushCli prefixes them with the package name, so a package
	 * com.example gives com.example.intent.HEARTBEAT.
	 */
	public static String ACTION_START_HEART = null;
	public static String ACTION_STOP_HEART = null;
	public static String ACTION_GET_ONLINE_MSG = null;
	public static String ACTION_GET_OFFLINE_MSG=null;
	public static String ACTION_CLEAR_NOTIFIC_MSG=null;
	/**
	 * Extra keys under which onOnlineMessage and onOfflineMessage put their payloads.
	 */
	public static String ONLINE_Extra = "online_msg";
	public static String OFFLINE_Extra = "offline_msgs";

	private MyReceiver myReceiver;
	private AlarmManager mAlarmManager;
	private PendingIntent mPendingIntent;
	/**
	 * Milliseconds; it is static, so a value parsed in startHeart carries over to later service
	 * instances.
	 */
	private static long HEARTBEAT_INTERVAL = 30 * 1000;
	public final String Extra_USERID="userId";

	/**
	 * service 基本生命周期client
	 * 
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Logger.e("GoPushService", "GoPushService==>onBind()");
		// Returning null means clients cannot bind, so the service is driven only through start
		// commands.
		return null;
	}

	@Override
	public void onRebind(Intent intent) {
		Logger.e("GoPushService", "GoPushService==>onRebind()");
		super.onRebind(intent);
	}

	@Override
	public void onCreate() {
		Logger.e("GoPushService", "GoPushService==>onCreate()");

		super.onCreate();

		startThread = null;
		// The config is loaded before initGoPushCli creates the client and registers the receiver.
		ClientLoader.initDef(this,clientDef);
		/* 初始化GoPush组件 */
		initGoPushCli(this);

	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.e("GoPushService", "GoPushService==>onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Logger.e("GoPushService", "GoPushService==>onStartCommand():startId="+ startId);

		onCommand(intent);

		// With START_STICKY the system restarts a killed service and may pass a null intent, which
		// onCommand handles through its cached-uid branch.
		return Service.START_STICKY;
	}

	/**
	 * Returns at once while the stored client state is "-s" (kicked), so no start intent
	 * reconnects until the state changes.
	 */
	public void onCommand(Intent intent) {
		
		// 判断当前用户是否处于被踢状态（被T）
		if ("-s".equals(ClientLoader.getClientState(getBaseContext()))){
			Logger.i("GoPushService","onStartCommand()==>用户处于被T状态，需要重新登录");
			return;
		}
		
		//获取缓存用户UID
		String currUid = ClientLoader.getUidKey();

		if(intent!=null&&intent.hasExtra(Extra_USERID)){
			String userId = intent.getExtras().getString(Extra_USERID);
			// A new uid rewrites the config and forces a restart. The same uid connects only when
			// the client is DISCONNECT, so repeated starts do not open a second connection.
			if (!currUid.equals(userId)) {
				Logger.i("GoPushService","onStartCommand()==>UID改变,修改配置并重连。");
				updateCfg(userId, null, null, true);
			}else if(goPushCli.CONN_STATE == goPushCli.DISCONNECT){
				startGoPush();
			}else{
				Logger.i("GoPushService","onStartCommand()==>‘"+userId+"’连接中。。。");
			}
		}else{
			Logger.i("GoPushService","onStartCommand()==>intent no userId");
			//使用currUid连接：intent为空时会默认启动
			if(!StrUtils.StringIsEmpty(currUid)){
				// A missing intent or extra falls back to the cached uid. An empty uid, which
				// breakSocket leaves behind, starts nothing.
				if(goPushCli.CONN_STATE == goPushCli.DISCONNECT){
					Logger.i("GoPushService","onStartCommand()==>使用currUid='"+currUid+"'连接");
					startGoPush();
				}else{
					Logger.i("GoPushService","onStartCommand()==>‘"+currUid+"’连接中。。。");
				}
			}else{
				Logger.i("GoPushService","onStartCommand()==>currUid为空。。。可能已经被踢下线了");
			}
		}

	}

	@Override
	public void onDestroy() {
		Logger.e("GoPushService", "GoPushService==>onDestroy()");
		// Tears down the client and the receiver before the framework finishes destroying the
		// service.
		nullify();

		super.onDestroy();
	}

	/**
	 * 初始化GoPush组件
	 */
	public void initGoPushCli(Context context) {

		Logger.d("GoPushService", "初始化GoPushCli组件==>initGoPushCli()");

		// Passing this as the listener routes the connection callbacks to the methods below.
		goPushCli = new GoPushCli(context,this);

		// 心跳包等相关服务
		ACTION_START_HEART = context.getPackageName()+ ".intent.STARTPUSH";
		ACTION_HEARTBEAT = context.getPackageName()+ ".intent.HEARTBEAT";
		ACTION_STOP_HEART = context.getPackageName()+ ".intent.STOPPUSH";
		ACTION_GET_ONLINE_MSG = context.getPackageName()+ ".intent.GET_ONLINE_MSG";
		ACTION_GET_OFFLINE_MSG = context.getPackageName()+ ".intent.GET_OFFLINE_MSG";
		ACTION_CLEAR_NOTIFIC_MSG = context.getPackageName()+ ".intent.CLEAR_NOTIFIC_MSG";
		// Must follow the action assignments, because the IntentFilter is built from them.
		registerMyReceiver(context);
	}

	/**
	 * 开启心跳：通过AlarmManager周期性发送心跳广播。
	 */

	public void startHeart() {

		// A non-null mAlarmManager is the "heartbeat running" flag; stopHeart resets it to null,
		// so a second start only logs.
		if (mAlarmManager == null) {
			// 设置一个PendingIntent对象，发送广播
			mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time,
			// which lets stopHeart's cancel match it.
			mPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_HEARTBEAT), PendingIntent.FLAG_UPDATE_CURRENT);
			
			// hearbeat 传进来单位为秒
			if (ClientLoader.getHeartBeat() != null && !ClientLoader.getHeartBeat().equals("")) {
				// The config value is in seconds, so "45" becomes 45000 ms.
				HEARTBEAT_INTERVAL = Long.parseLong(ClientLoader.getHeartBeat()) * 1000;

				Logger.d("GoPushService", "开启心跳服务==>startHeart()==>心跳间隔>>>"+ ClientLoader.getHeartBeat()
								);
			}
			long triggerAtTime = SystemClock.elapsedRealtime() + HEARTBEAT_INTERVAL;
			// The first beat comes one interval from now. ELAPSED_REALTIME does not wake the
			// device, and inexact repeating lets the system batch beats.
			mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, HEARTBEAT_INTERVAL, mPendingIntent);

		} else {
			Logger.d("GoPushService", "开启心跳服务==>心跳进行中...");
		}
	}

	public void stopHeart() {

		if (mAlarmManager != null) {
			Logger.d("GoPushService", "关闭心跳服务==>stopHeart()");
			mAlarmManager.cancel(mPendingIntent);
			mAlarmManager = null;
		} else {
			Logger.d("GoPushService", "关闭心跳服务==>心跳关闭中...");
		}

	}

	/**
	 * Shares its name with the startThread field. run re-checks the state because the client may
	 * have connected between the caller's check and the thread start.
	 */
	public class startThread extends Thread {
		@Override
		public void run() {
			if (goPushCli.CONN_STATE == goPushCli.DISCONNECT) {
				Logger.e("GoPushService", "启动推送之前判断，发现未连接，马上开始启动。");
				goPushCli.start(true);
			} else {
				Logger.e("GoPushService", "启动推送之前判断，发现已经连接，取消当次启动。");
			}
		}
	}

	/**
	 * A non-null startThread blocks new starts. Only onOpen and onClose clear it, so another start
	 * is possible only after the client reports one of them.
	 */
	public void startGoPush() {
		if (goPushCli != null) {
			if (startThread == null) {
				// 调用startThread
				Logger.d("GoPushService", "启动推送==>startThread任务开始");
				/*1. 创建启动线程*/
				startThread = new startThread();
				/*1. 启动...*/
				startThread.start();
			} else {
				Logger.e("GoPushService","启动推送==>startThread正在执行中。。。");
			}
		}
	}

	/*注销*/
	public void nullify() {
		Logger.d("GoPushService", "注销推送==>nullify()");
		// The receiver is unregistered only when a client exists.
		if (goPushCli != null) {
			goPushCli.destory();
			unregisterMyReceiver();
		}
	}

	/**
	 * 更新当前配置文件
	 * 
	 * @param uid
	 * @param key
	 * @param secret
	 * @param needRestart
	 */
	public void updateCfg(String uid, String key,
			String secret, boolean needRestart) {
		// The uid is always written. Empty key or secret values leave the stored ones unchanged.
		Logger.d("GoPushService", "更改当前配置文件的Uid从"+ "'"+ ClientLoader.getUidKey()+ "'"+ "==>"+ "'"+ uid+ "'");
		ClientLoader.setUidKey(this, uid);
		if (!StrUtils.StringIsEmpty(key)) {
			Logger.d("GoPushService", "更改当前配置文件的key==>"+ "'"+ key+ "'");
			ClientLoader.setClientKey(this, key);
		}

		if (!StrUtils.StringIsEmpty(secret)) {
			Logger.d("GoPushService", "更改当前配置文件的secret==>"+ "'"+ secret+ "'");
			ClientLoader.setClientSecret(this, secret);
		}
		if (this != null && needRestart) {
			Logger.d("GoPushService", "重连推送！");
			// The old connection is destroyed before startGoPush, whose thread starts a new
			// connection only if the state is DISCONNECT.
			goPushCli.destory();
			startGoPush();

		}
	}

	/** 注册广播 心跳，网络监听 */
	public void registerMyReceiver(Context context) {

		// Unregistering first means repeated calls leave exactly one registration.
		unregisterMyReceiver();

		if (myReceiver == null) {

			Logger.d("GoPushService", "注册广播(心跳，网络监听)");
			myReceiver = new MyReceiver();

			IntentFilter myIntentFilter = new IntentFilter();
			//选择性监听添加移除
			myIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			// 添加其他的Action
			myIntentFilter.addAction(ACTION_HEARTBEAT);
			myIntentFilter.addAction(ACTION_START_HEART);
			myIntentFilter.addAction(ACTION_STOP_HEART);
			// 注册自定义广播接收器
			context.registerReceiver(myReceiver, myIntentFilter);
		}
	}

	/** 取消广播 心跳 */
	public void unregisterMyReceiver() {
		if (myReceiver != null) {
			Logger.i("GoPushService", "注销广播(心跳，网络监听)");
			unregisterReceiver(myReceiver);
			myReceiver = null;
		}
	}
	public static void clearNofitic(Context  context) {
		// A non-null ACTION_GET_ONLINE_MSG shows that initGoPushCli has set the action names.
		if (ACTION_GET_ONLINE_MSG != null) {
			Logger.i("GoPushService", "onOnlineMessage(.)==>通知客户端需要清理当前通知栏!");
			Intent intent = new Intent();
			intent.setAction(ACTION_CLEAR_NOTIFIC_MSG);
			// setPackage limits delivery to receivers in this app.
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}
	
	/* 有关推送状态的监听-回调方法 */
	@Override
	public void onOpen() {
		Logger.i("GoPushService", "onOpen()");

		Logger.i("GoPushService", "onOpen()==>startThread的任务完成!");

		// Clearing the guard lets a later startGoPush create a new thread.
		startThread = null;

		/*2.成功后开启心跳*/
		startHeart();
	}

	@Override
	public void onClose() {
		Logger.i("GoPushService", "onClose()");
		startThread=null;
		//关闭心跳
		stopHeart();
	}

	@Override
	public void onOnlineMessage(PushMessage message) {
		Logger.i("GoPushService", "onOnlineMessage(.)==>接受在线消息");
		Intent intent = new Intent();
		intent.setAction(ACTION_GET_ONLINE_MSG);
		intent.setPackage(getPackageName());
		intent.putExtra(ONLINE_Extra, message);
		sendBroadcast(intent);
	}

	/**
	 * 监听离线消息
	 * ==>onOnlineMessage(.)监听在线消息
	 */
	@Override
	public void onOfflineMessage(Map<String, List<PushMessage>> messages) {
		Logger.i("GoPushService", "onOfflineMessage(.)==>接受离线消息");
			// Flattens the map into one PushMessageMap per type key. The cast requires each value
			// to be an ArrayList.
			ArrayList<PushMessageMap> pushMessageMaps = new ArrayList<PushMessageMap>();
			Iterator<Entry<String, List<PushMessage>>> entries = messages
					.entrySet().iterator();
			while (entries.hasNext()) {

				PushMessageMap pushMessageMap = new PushMessageMap();
				Entry<String, List<PushMessage>> entry = entries.next();
				pushMessageMap.type = entry.getKey();
				pushMessageMap.pushMessages = (ArrayList<PushMessage>) entry
						.getValue();
				pushMessageMaps.add(pushMessageMap);
			}

			Intent intent = new Intent();
			intent.setAction(ACTION_GET_OFFLINE_MSG);
			intent.setPackage(getPackageName());
			// The list is sent as a single extra under OFFLINE_Extra.
			intent.putExtra(OFFLINE_Extra, pushMessageMaps);
			sendBroadcast(intent);
	}

	@Override
	public void onError(Throwable e, String message) {
		Logger.i("GoPushService", "onError(..)==>连接出错:" + e.getMessage());
	}

	public void onNetWotkChange(String message, int net) {
		Logger.i("GoPushService", "onNetWotkChange(..)");
	}
	@Override
	public void breakSocket() {
		// Clearing the uid makes later start commands without a userId skip reconnecting, until a
		// userId is supplied again.
		ClientLoader.setUidKey(GoPushService.this,"");
		Logger.e("GoPushService", "GoPushService==>当前用户已在其他设备上登录。。。推送服务器连接被断开!");
	}

	/** 广播接收器 */
	public class MyReceiver extends BroadcastReceiver {

		/**
		 * noNetwork holds the latest connectivity state; connectivityReports counts the
		 * connectivity broadcasts handled so far.
		 */
		boolean noNetwork;
		int connectivityReports = 0;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
				if (intent.getAction().equals(
						"android.net.conn.CONNECTIVITY_CHANGE")) {
					if (intent.getBooleanExtra(
							ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
						noNetwork = true;
					} else {
						noNetwork = false;
					}
				}
				// noNetwork为true表示网络断开，通过回调函数通知网络状态变化。
				if (noNetwork) {// 判断方式
					// On loss of network the connection is destroyed; the heartbeat is left to
					// onClose.
					connectivityReports++;
					Logger.i("GoPushService", "网络断开");
					onNetWotkChange("网络断开", 0);
					goPushCli.destory();
				} else {
					Logger.i("GoPushService", "连接到网络");
					
					// The first report after registration is the current state, delivered on
					// registration, and it is skipped. For example, "connected" at count 0 does
					// nothing, a later "lost" destroys the client, and the next "connected"
					// restarts it if the state is DISCONNECT.
					if(connectivityReports!=0){
						
						onNetWotkChange("连接到网络", 1);
						if (goPushCli.CONN_STATE == goPushCli.DISCONNECT) {
							goPushCli.reStart();
						}
					}
					connectivityReports++;
				}
			} else if (ACTION_START_HEART.equals(action)) {
				Logger.i("GoPushService", "Start heart");
			} else if (ACTION_HEARTBEAT.equals(action)) {
				
				try {
					// Each alarm broadcast writes one "h" on the client's writer.
					IOUtil.sendMessage(goPushCli.writer, "h");
					Logger.i("GoPushService", "【发送】=>心跳包'h'");
				} catch (IOException e) {
					//发送心跳时的IO异常
					Logger.e("GoPushService", "心跳异常...");
					onError(e,e.getMessage());
					// Only connection-level IO failures trigger a restart, and only while the
					// client reports DISCONNECT.
					if(e instanceof ConnectException||e instanceof SocketException){
						Logger.e("GoPushService", "心跳异常，准备重连！");
						if (goPushCli.CONN_STATE == goPushCli.DISCONNECT) {
							goPushCli.reStart();
						}
					}
				}catch(NullPointerException e){
					Logger.e("GoPushService", "心跳异常..."+e.getMessage());
					onError(e,e.getMessage());
				} catch (Exception e) {
					Logger.e("GoPushService", "心跳异常..."+e.getMessage());
					onError(e,e.getMessage());
				}
			} else if (ACTION_STOP_HEART.equals(action)) {
				Logger.i("GoPushService", "Stop heart");
			}
		}
	}

}
