/*
 * Turns push broadcasts into system notifications. onReceive takes one message from an online
 * broadcast or grouped lists from an offline one and passes each message to sendNotifiction, which
 * reads its JSON body and posts a notification that opens MainActivity. A static counter, shared
 * by every call, gives each notification its own id.
 */
package com.draneza.merchant.broadcastreceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.draneza.gopushlibrary.bean.PushMessage;
import com.draneza.gopushlibrary.bean.PushMessageMap;
import com.draneza.gopushlibrary.service.GoPushService;
import com.draneza.gopushlibrary.utils.Logger;
import com.draneza.merchant.R;
import com.draneza.merchant.activity.MainActivity;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.util.PreferencesUtils;
import com.draneza.merchant.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private Context context;
	/**
	 * Incremented before each post and used as both the PendingIntent request code and the
	 * notification id, so one message does not replace another. It resets when the process
	 * restarts.
	 */
	private static int notifictionId = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.i("GoPush", "MyReceiver==>数据传递中。。。。。。。。。");
		this.context = context;
		if (intent.getAction().equals(GoPushService.ACTION_GET_ONLINE_MSG)) {
			PushMessage pushMessage = (PushMessage) intent.getExtras().get(
					GoPushService.ONLINE_Extra);
			sendNotifiction(pushMessage);
		} else if (intent.getAction().equals(GoPushService.ACTION_GET_OFFLINE_MSG)) {
			// Offline messages are nested: each PushMessageMap holds a pushMessages list, and each
			// entry gets its own notification. A missing extra posts nothing.
			ArrayList<PushMessageMap> pushMessageMaps = (ArrayList<PushMessageMap>) intent
					.getExtras().get(GoPushService.OFFLINE_Extra);
			if (pushMessageMaps != null) {
				for (PushMessageMap pushMessageMap : pushMessageMaps) {
					for (PushMessage pushMessage : pushMessageMap.pushMessages) {
						sendNotifiction(pushMessage);
					}
				}
			}
		}
	}

	/**
	 * Expects msg to be JSON such as {"message":{"em":"..."}}, where em becomes the notification
	 * text. An empty msg posts nothing. Any parse or lookup failure, including a missing "message"
	 * object, ends in the catch below with no notification.
	 */
	private void sendNotifiction(PushMessage pushMessage) {
		String message = pushMessage.msg;
		if (!StringUtils.isEmptyStr(message)) {
			JSONObject json;
			try {
				json = new JSONObject(message);
				JSONObject jsonMessage = json.optJSONObject("message");
				String ec = jsonMessage.optString("ec");
				String em = jsonMessage.optString("em");

				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				builder.setSmallIcon(R.drawable.ic_launcher);
				builder.setContentTitle(context.getString(R.string.app_name));
				// Android reads the pattern as: wait 500 ms, vibrate 200 ms, wait 200 ms, vibrate
				// 500 ms.
				builder.setVibrate(new long[]{500, 200, 200, 500});
				builder.setTicker("e社区商户通");
				builder.setAutoCancel(true);
				builder.setOnlyAlertOnce(true);
				builder.setContentText(em);
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.putExtra("isRefresh", true);
				intent.setClass(context, MainActivity.class);

				// Distinct request codes keep each PendingIntent separate, so each notification
				// keeps its own intent.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, ++notifictionId, intent, 0);
				builder.setContentIntent(pendingIntent);
				Notification notification = builder.build();
				// Setting defaults after build replaces whatever the builder set. The sound
				// preference is true when unset; when it is false, only vibration is used.
				if (PreferencesUtils.getBoolean(context, ConstantsValue.noticeVoice, true)) {
					notification.defaults = Notification.DEFAULT_SOUND;
				}else {
					notification.defaults = Notification.DEFAULT_VIBRATE;
				}
				manager.notify(notifictionId, notification);
				

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
