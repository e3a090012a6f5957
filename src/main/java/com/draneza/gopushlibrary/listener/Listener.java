/*
 * Callbacks GoPushCli makes when its connection opens, fails or closes, when offline or online
 * messages arrive, and when a "-s" reply forces the socket closed.
 */
package com.draneza.gopushlibrary.listener;

import com.draneza.gopushlibrary.bean.PushMessage;

import java.util.List;
import java.util.Map;

public interface Listener {
	
	//当推送服务连接成功时
	public void onOpen();
	
	//当推送服务失败时
	public void onError(Throwable e, String message);
	
	//当推送服务连接断开时
	public void onClose();
	
	//当获得离线消息时，使用该方法接收
	public void onOfflineMessage(Map<String, List<PushMessage>> offlineMessages);
	
	//当获得在线消息时，使用该方法接收
	public void onOnlineMessage(PushMessage pushMessage);
	
	//当socket连接被强制关闭时
	public void breakSocket();

}
