/*
 * Runs one push connection. start asks the HTTP server for a comet node, connects to it, reports
 * onOpen, marks CONN_STATE connected, delivers offline messages and then reads online messages.
 * sendHeader is the subscribe handshake and crawl is the read loop, both overriding
 * AbstractService methods. Message ids are saved through ClientLoader so that repeated ids are
 * dropped. Failures end in destory, often followed by reStart, which reconnects only while
 * CONN_STATE is DISCONNECT.
 */
package com.draneza.gopushlibrary.service;

import android.content.Context;

import com.draneza.gopushlibrary.bean.PushMessage;
import com.draneza.gopushlibrary.client.loader.ClientLoader;
import com.draneza.gopushlibrary.listener.Listener;
import com.draneza.gopushlibrary.service.impl.AbstractService;
import com.draneza.gopushlibrary.utils.HttpUtils;
import com.draneza.gopushlibrary.utils.IOUtil;
import com.draneza.gopushlibrary.utils.Logger;

import java.io.IOException;
import java.net.SocketException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoPushCli extends AbstractService {
	
	private final String TAG = "GoPushCli";
	
	private Context mContext;

	public int CONNECT = 1;
	public int DISCONNECT = 0;
	public int CONN_STATE = DISCONNECT;

	public GoPushCli(Context context, Listener listener) {
		super();
		this.listener = listener;
		mContext = context;
	}

	public void start(boolean isSync) {
		
		// With no network it reports onError and returns without calling destory or changing
		// CONN_STATE.
		if(!HttpUtils.isHaveInternet(mContext)){
			listener.onError(new Exception("无网络!"), "找不到可用网络！");
			return;
		}
		try {
			
			Logger.i(TAG, "Host:Port---"+GoPushService.clientDef.getHost()+":"+GoPushService.clientDef.getPort());

			//get come节点
			String url = HttpUtils.getURL("http",
					GoPushService.clientDef.getHost(),
					GoPushService.clientDef.getPort(),
					"/server/get",
					"k",GoPushService.clientDef.getKey(),
					"p",2);
			
			// The node's "host:port" text is split at ':' and handed to initSocket.
			String[] node = getNodeHostAndPort(url);

			//连接come节点
			initSocket(node);

			//当come节点连接成功时回调该方法(普通socket连接)
			listener.onOpen();

			//建立连接之后，修改状态为已连接状态
			CONN_STATE = CONNECT;
			
			//获得离线消息
			Map<String, List<PushMessage>> messages = getOfflineMessage();

			//获得离线消息之后回调方法
			if (messages != null && messages.size() > 0) {
				listener.onOfflineMessage(messages);
			}

		} catch (Exception e) {
			//当推送服务连接失败时，回调onError
			listener.onError(e, e.getMessage());
			
			//连接失败时，释放资源
			this.destory();
			return;
		}
		

		// With isSync the read loop blocks the calling thread, which is what reStart uses on its
		// own thread; otherwise a new thread runs it.
		if (isSync) {
			if (!this.socket.isClosed()) {
				getOnlineMsg();
			}
		} else {
			new Thread() {
				public void run() {
					if (!GoPushCli.this.socket.isClosed()) {
						getOnlineMsg();
					}
				};
			}.start();
		}

	}

	@Override
	public void sendHeader() throws Exception {
		// Sends a four-element array of length-prefixed strings: sub, key, heartbeat seconds and
		// clientKey; for the key "abc" the element is "$3\r\nabc\r\n".
		String secconds = String.valueOf(GoPushService.clientDef.getHeartbeat());
		String protocol = new StringBuilder()
				.append("*4\r\n")
				.append("$3\r\nsub\r\n")
				.append("$").append(GoPushService.clientDef.getKey().length()).append("\r\n").append(GoPushService.clientDef.getKey()).append("\r\n")
				.append("$").append(secconds.length()).append("\r\n").append(secconds).append("\r\n")
				.append("$").append(GoPushService.clientDef.getClientKey().length()).append("\r\n").append(GoPushService.clientDef.getClientKey()).append("\r\n")
				.toString();

		String responseStr = IOUtil.sendAndGetMessage(writer, protocol, reader);
		if (!responseStr.startsWith("+")) {
			if (responseStr.startsWith("-"))
				throw new Exception("消息推送comet节点握手协议错误: " + responseStr);
			throw new IllegalArgumentException("消息推送无法识别comet返回协议: " + responseStr);
		}
	}
	
	private String[] getNodeHostAndPort(String url) throws Exception {
		try {

			JSONObject data = new JSONObject(HttpUtils.post(url, null, GoPushService.clientDef));

			int ret = data.getInt("ret");

			// This exception is neither an IOException nor a JSONException, so it passes through
			// the catches below unwrapped.
			if (ret != 0) {
				throw new Exception("获取消息推送come连接节点时返回码错误: " + ret);
			}

			String[] result = data.getJSONObject("data").getString("server").split(":");

			isGetNode = true;

			return result;

		} catch (IOException e) {
			throw new Exception("获取消息推送comet连接节点信息时网络失败", e);
		} catch (JSONException e) {
			throw new Exception("获取消息推送comet连接节点信息时json解析失败", e);
		}
	}

	@Override
	public void crawl() throws Exception{
		try {
			// '+' answers a heartbeat, '$' means the next line holds one JSON message, '-' is an
			// error, and "messagenull" causes a reconnect. A null read means the stream ended, and
			// the loop leaves without reconnecting.
			while (!this.socket.isClosed()) {
				String responseStr = IOUtil.getMessage(reader);

				if (responseStr == null) {
					break;
				}

				if (responseStr.startsWith("+")) {

					Logger.i(TAG, "【接收】=>心跳返回'+'");
					continue;

				} else if (responseStr.startsWith("$")) {
					responseStr = IOUtil.getMessage(reader);

					JSONObject jot = new JSONObject(responseStr);

					PushMessage msg = new PushMessage(jot.getString("msg"),
							jot.getLong("mid"),jot.getInt("mtype"));
					
					// Ids not greater than the stored mid are dropped: with a stored mid of 10,
					// mid 10 is ignored, while mid 11 is saved under its mtype key and then
					// delivered.
					if(msg.mid>GoPushService.clientDef.getMid()){
						GoPushService.clientDef.setMid(msg.mid);
						ClientLoader.updateProperty(String.valueOf(msg.mid),msg.mtype,GoPushService.clientDef);
						if (msg != null) {
							listener.onOnlineMessage(msg);
						}
					}
				}else if(responseStr.startsWith("-")){
					// A "-s" reply cancels the alarm and writes "-s" to the state file, so a later
					// start is left to the user. Every '-' reply then throws an exception that the
					// catches below do not handle, so no reconnect follows.
					if (responseStr.startsWith("-s")) {
						
						listener.breakSocket();
						
						/*--------强制关闭推送服务------------*/
						MyAlarmManager.getInstance(mContext).cancleAlarmService();
						
						/*--如果是强制关闭服务则退出软件时要把服务启动责任移交给用户来控制--*/
						ClientLoader.writeClientState(mContext, "-s");

					}
					throw new Exception("消息推送comet节点订阅协议错误: " + responseStr);
				}else if(responseStr.equals("messagenull")){
					this.destory();
					reStart();
					break;
				}

			}
		} catch (SocketException se) {
			
		} catch (IOException e) {
			Logger.i(TAG,"获取消息推送comet节点订阅数据网络数据失败...正准备重连");
			this.destory();
			reStart();
		} catch (JSONException e) {
			Logger.i(TAG,"解析消息推送comet节点订阅返回JSON时失败...正准备重连");
			this.destory();
			reStart();
		}

	}

	/**
	 * If CONN_STATE is CONNECT nothing happens; otherwise the new thread runs start in sync mode
	 * and so carries the reading afterwards.
	 */
	public void reStart() {
		new Thread() {
			public void run() {
				try {
					if (CONN_STATE == DISCONNECT) {
						Logger.i(TAG,"正在重新连接...");
						GoPushCli.this.start(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	public void destory() {
		// onClose and the DISCONNECT state apply on every call, but the socket close is skipped
		// once isDesotry is set.
		listener.onClose();
		CONN_STATE = DISCONNECT;
		if(isDesotry){
			return;
		}
		isDesotry = true;
		if(this.socket!=null){
			if (!this.socket.isClosed()) {
				if (this.socket.isConnected()) {
					try {
						this.socket.close();
						Logger.d(TAG, "socket连接已关闭");
					} catch (IOException e) {
						listener.onError(e, e.getMessage());
					}
				}
			}
		}

	}

}
