// Stand-in for the Baidu push SDK's PushMessageReceiver (the SDK is not served by any registry).
// It turns a broadcast into the matching callback:
//   ACTION_MESSAGE            extras "message", "custom_content"                  -> onMessage
//   ACTION_NOTIFICATION_CLICK extras "title", "description", "custom_content"     -> onNotificationClicked
//   ACTION_NOTIFICATION_ARRIVED  same extras                                       -> onNotificationArrived
//   ACTION_RECEIVE            extra "method" (bind, unbind, set_tags, del_tags, list_tags),
//                             "error_code", "appid", "user_id", "channel_id", "request_id",
//                             "success_tags", "fail_tags" (string lists)           -> the method's callback
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
	public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

	public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String custom = intent.getStringExtra("custom_content");
		if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra("message"), custom);
		} else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"), custom);
		} else if (ACTION_NOTIFICATION_ARRIVED.equals(action)) {
			onNotificationArrived(context, intent.getStringExtra("title"), intent.getStringExtra("description"), custom);
		} else if (ACTION_RECEIVE.equals(action)) {
			int errorCode = intent.getIntExtra("error_code", 0);
			String requestId = intent.getStringExtra("request_id");
			List<String> success = intent.getStringArrayListExtra("success_tags");
			List<String> fail = intent.getStringArrayListExtra("fail_tags");
			String method = String.valueOf(intent.getStringExtra("method"));
			switch (method) {
			case "bind":
				onBind(context, errorCode, intent.getStringExtra("appid"), intent.getStringExtra("user_id"),
						intent.getStringExtra("channel_id"), requestId);
				break;
			case "unbind":
				onUnbind(context, errorCode, requestId);
				break;
			case "set_tags":
				onSetTags(context, errorCode, success, fail, requestId);
				break;
			case "del_tags":
				onDelTags(context, errorCode, success, fail, requestId);
				break;
			case "list_tags":
				onListTags(context, errorCode, success, requestId);
				break;
			}
		}
	}
}
