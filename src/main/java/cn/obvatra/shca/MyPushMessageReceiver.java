package cn.obvatra.shca;

import android.content.Context;

import cn.obvatra.shca.app.MyApplication;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.List;

import util.LogUtils;

/**
 * Receives push service callbacks. Every callback only logs, except notification clicks, which
 * also store the title in the application object.
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		LogUtils.log("onbind,int:" + errorCode + "string:" + appid + "s1"
                + userId + "s2" + channelId + "s3" + requestId);
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		LogUtils.log("onunbind,," + errorCode + "," + requestId);
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {
		LogUtils.log("onsettags");
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {
		LogUtils.log("ondelTags");
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		LogUtils.log("onlistTags");
	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		LogUtils.log("onMessage");

	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		// This cast requires MyApplication to be the manifest's application class, otherwise it
		// throws ClassCastException.
		MyApplication myApplication=(MyApplication)context.getApplicationContext();
		myApplication.noticeTitle=title;
		
		LogUtils.log("onNotificationClickeds" + title + "s1" + description + "s2"
                + customContentString);
	}

	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
		LogUtils.log("onNotificationArrived:String :" + title + ",String :"
                + description + "String:" + customContentString);
		
		MyApplication myApplication=(MyApplication)context.getApplicationContext();
		
		// This logs the title stored by the most recent click, not the arriving notification's
		// title. It is unset until a click has been handled in this process.
		LogUtils.log("notice,title:"+myApplication.noticeTitle);
		
	}


}
