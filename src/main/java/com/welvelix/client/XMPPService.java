/*
 * Runs a background Android service that receives push messages over XMPP and shows each one as a
 * system notification. onStart asks XmppTool for a connection and hands it the handler; when the
 * handler receives code 1 it logs in, announces availability and attaches a listener to every
 * chat. Each incoming body is parsed as JSON into the instance fields, rewritten in one URL case,
 * saved through HistoryDao and passed to showNotification. showNotification reads those same
 * fields, so parsing must finish before it runs, and the next message overwrites them.
 */
package com.welvelix.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.obvatra.shca.LoadingActivity;
import cn.obvatra.shca.PushDetailActivity;
import cn.obvatra.shca.R;
import cn.obvatra.shca.data.Const;
import cn.obvatra.shca.db.HistoryDao;
import cn.obvatra.shca.service.UpdateService;
import cn.obvatra.shca.util.FileUtil;

import com.welvelix.client.util.XmppTool;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;

import util.LogUtils;

public class XMPPService extends Service {
	public static final String PREF_DEVICE_ID = "deviceID";
	public static final String TAG = "XPushService";

	/**
	 * Static counter used both as the notification id and as the PendingIntent request code; it is
	 * incremented after each notify, so successive pushes get separate notifications instead of
	 * replacing one another.
	 */
	private static int notificationId = 0;
	

	private SharedPreferences mPrefs;

	private NotificationManager mNotifMan;

	XMPPConnection xmppConnection;
	/**
	 * These fields hold only the most recently received push; a field that a message does not set
	 * keeps its value from the previous message.
	 */
	int messageType = 0;
	String content = "";
	int appid = 0;
	String pushid = "";// 推送id
	String p_imei = "";
	String shopurl="";
	String p_messageurl = "";

	// 声音推送要的东西
	String sound = "";
	/**
	 * Defaults to 1, so the phone vibrates unless a push sends vibrate 0.
	 */
	int vibrate = 1;
	int noclear = 0; // 0可清除,1勿清除
	int insistent = 0; // 0一次 1循环

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mPrefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		System.out.println("XMPPSERVICE:onStart");
		
		try
		{
			SharedPreferences prefs = getSharedPreferences(TAG, Context.MODE_PRIVATE);
		
			// The device id is only logged; it is an empty string if it was never stored.
			String mDeviceID = prefs.getString(PREF_DEVICE_ID, "");
			
			LogUtils.log("login---:" + mDeviceID);
			// The connection is only stored here; login happens later, when the handler receives
			// what == 1. Any exception is logged so the service still completes onStart.
			xmppConnection = XmppTool.getConnection(handler);
				
		
		}catch(Exception e)
		{
			LogUtils.log("xmpp error: " + e.getMessage());
			e.printStackTrace();
		}
		
		super.onStart(intent, startId);
		
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only code 1 triggers a login. A failed login is logged and is not retried.
			switch (msg.what) {
			case 1:
				LogUtils.log("xmpp handler connection is ok");
				try {
					xmpplogin(xmppConnection);
				} catch (XMPPException e) {
					LogUtils.log("xmpp 异常了");
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};
	
	private void xmpplogin(XMPPConnection xmppConnection) throws XMPPException {
		LogUtils.log("xmpp get xmppConnection");
		// Logs in with a fixed account, so every installation receives as the same user.
		xmppConnection.login("demo_user", "PASSWORD_PLACEHOLDER");
		LogUtils.log("Logged in as " + xmppConnection.getUser());
		// 一定要记得发送Presence.Type.available否则你将接收不到消息
		Presence presence = new Presence(Presence.Type.available);
		System.out.println("sendPacket1");
		xmppConnection.sendPacket(presence);
		System.out.println("sendPacket2");
		// 添加一个消息打印监听器
		ChatManager cm = xmppConnection.getChatManager();
		// The listener is attached to every chat, whether it was created locally or by the remote
		// side.
		cm.addChatListener(new ChatManagerListener() {
			public void chatCreated(Chat chat, boolean createdLocally) {
				chat.addMessageListener(new MessageListener() {
					public void processMessage(Chat chat,
							org.jivesoftware.smack.packet.Message message) {
						System.out.println("-->" + message.getBody());
						try {
							// The keys shopurl, type and pushid are required; if any is missing a
							// JSONException is thrown and the catch block shows the raw body
							// instead.
							JSONObject jsonobject = new JSONObject(message
									.getBody());
							shopurl = jsonobject.getString("shopurl");
							messageType = jsonobject.getInt("type");
							pushid = jsonobject.getString("pushid");
							// Types other than 1, 2 or 3 leave content unchanged from the previous
							// push.
							if (messageType == 1) {// 推送话语
								content = jsonobject.getString("content");
							} else if (messageType == 2 || messageType == 3) {// http网络
								content = jsonobject.getString("content");
								p_messageurl = jsonobject.getString("url");
							}
							//声音推送
							sound = jsonobject.optString("sound");
							vibrate = jsonobject.optInt("vibrate", 1);
							noclear = jsonobject.optInt("noclear");
							insistent = jsonobject.optInt("insistent");
							System.out.println(notificationId + "  content:" + content );
							System.out.println("p_messageurl:" + p_messageurl);
							System.out.println("messageType:" + messageType);
							System.out.println("pushid:" + pushid);
							
							// A type-2 URL is rewritten when ".htm" starts at least two characters
							// after "/i". For example, ".../i123.htm" takes the text between
							// "/i"+2 and ".htm", which is "123", and becomes FILEHEAD + local path
							// + "showgoods.html?shopid=123".
							if(messageType == 2 && p_messageurl.indexOf("/i") >= 0 && p_messageurl.indexOf(".htm") >= p_messageurl.indexOf("/i") + 2)
							{
								p_messageurl = Const.FILEHEAD + FileUtil.getLocalSourcePath(XMPPService.this) + "showgoods.html?shopid=" 
													                    + p_messageurl.substring(p_messageurl.indexOf("/i") + 2,p_messageurl.indexOf(".htm"));
								
								System.out.println("p_messageurl:" + p_messageurl);
							}
							
							// +++++本地数据库记录++++
							ContentValues values = new ContentValues();
							values.put("shopurl", shopurl);
							values.put("type", messageType);
							values.put("pushid", pushid);
							values.put("content", content);
							values.put("url", p_messageurl);
							// The time is stored as a millisecond string, not as a number.
							values.put("time", System.currentTimeMillis() + "");
							HistoryDao.instance(getApplicationContext()).insert(values);
							showNotification(content);
						 
						} catch (JSONException e) {
							e.printStackTrace();
							// 不是 JSON 推送：原文作为话语推送
							messageType = 1;
							showNotification(message.getBody());
						}
						
					}
				});
			}
		});
	}
	
	
	private void showNotification(String text) {
		LogUtils.log("showNotification--->");
		Notification n = new Notification();
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		// 点击后通知自动删除
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		// 图标
		n.icon = R.drawable.icon_logo;
		// /声音判断
		if (sound.length() > 1&& sound.endsWith(".mp3")) {
			n.audioStreamType = Notification.STREAM_DEFAULT;
			System.out.println("下载声音="+sound);
			String soundPath = FileUtil.getLocalSourcePath(this) + "pushsound.mp3";
			FileUtil.FileDownload(sound, soundPath);
			n.sound = Uri.parse(Const.FILEHEAD + soundPath);
		} else {
			n.defaults |= Notification.DEFAULT_SOUND;
		}
		// //循环模式判断
		if (insistent == 1) {
			n.flags |= Notification.FLAG_INSISTENT;
		}
		// //不清除模式判断
		if (noclear == 1) {
			n.flags |= Notification.FLAG_NO_CLEAR;
		}
		// //震动处理
		if (vibrate == 1) {
			n.defaults |= Notification.DEFAULT_VIBRATE;
		}

		// Notification.FLAG_ONGOING_EVENT 表示正在运行的服务
		// Notification.FLAG_AUTO_CANCEL 通知到达顶部，受到点击后通知自动删除
		// Notification.FLAG_NO_CLEAR 顾名思义，不删除
		// Notification.DEFAULT_ALL 主动权交给系统
		// Notification.DEFAULT_SOUND 声音
		// Notification.DEFAULT_VIBRATE 震动
		// Notification.FLAG_INSISTENT 循环播放，知道用户响应
		n.when = System.currentTimeMillis();
		// 敲门
		if (messageType == 1) {
			System.out.println("messageType1 == " + pushid);
			// Type 1 opens LoadingActivity with the push id as an extra.
			Intent intent = new Intent(this, LoadingActivity.class);
			intent.putExtra("notificationPushid", pushid);
			PendingIntent pi = PendingIntent.getActivity(this, notificationId,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			n.setLatestEventInfo(this, "shbeian", text, pi);
		} 
		else if (messageType == 2||messageType == 3) {
			
			//直接下载
			if(p_messageurl != null && (p_messageurl.endsWith(".apk") || p_messageurl.endsWith(".APK"))  ){		
				
				// For an .apk URL the download starts at once through UpdateService; this branch
				// never calls setLatestEventInfo, so the notification posted below has no title,
				// text or click intent.
				Intent intent = new Intent(this, UpdateService.class);
				intent.putExtra("apkPath",p_messageurl);
				this.startService(intent);
				System.out.println("tuisong直接下载·············");
				
			}else{

				System.out.println("messageType 2 == " + pushid);
				Intent intent = new Intent(this, PushDetailActivity.class);
				// A timestamp action makes each intent differ under filterEquals, so an older
				// PendingIntent is not reused with the wrong extras.
				intent.setAction(System.currentTimeMillis() + "");
				intent.putExtra("pushid", pushid + "");
				intent.putExtra("url", p_messageurl);
				intent.putExtra("shopurl", shopurl);
				PendingIntent pi = PendingIntent.getActivity(this, notificationId,intent, PendingIntent.FLAG_UPDATE_CURRENT);
				n.setLatestEventInfo(this, "商品促销", text, pi);
			}
		}

		// 发送新通知时一定要提供一个唯一ID
		mNotifMan.notify(notificationId, n);
		// The id advances only after notify, so the PendingIntent above and the notification share
		// the same number.
		notificationId++;
		LogUtils.log("Notification pushid:" + pushid);
	}

	public static void actionStart(Context ctx) {
		Intent i = new Intent(ctx, XMPPService.class);
		// Starts the service from any context, and onStart then opens the connection.
		ctx.startService(i);
	}

	public void onDestroy() {
		System.out.println("XMPP-onDestroy");
		stopSelf();
		super.onDestroy();
	}
}
