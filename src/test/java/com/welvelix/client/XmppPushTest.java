/*
 * Tests the XMPP push path end to end under Robolectric. XMPPService is started and the test waits
 * until its connection is authenticated over TLS; a second account then logs into the same server
 * on localhost:5222 and sends JSON pushes to demo_user. Each push is checked for a history row in
 * HistoryDao and for a notification whose flags and content intent follow the message's type,
 * noclear and insistent fields. The other tests cover XmppTool dropping a connection that is
 * replaced while it connects, ConnectionChangeReceiver starting or stopping the service as the
 * network changes, and PushDetailActivity's SMS bridge and its return home.
 */
package com.welvelix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.obvatra.shca.AppTestSupport;
import cn.obvatra.shca.HomeActivity;
import cn.obvatra.shca.PushDetailActivity;
import cn.obvatra.shca.broadcastreceiver.ConnectionChangeReceiver;
import cn.obvatra.shca.db.HistoryDao;
import cn.obvatra.shca.service.UpdateService;

import com.welvelix.client.util.XmppTool;

import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Needs the push server of stubs/prosody (started by .ci/run). */
@RunWith(RobolectricTestRunner.class)
public class XmppPushTest extends AppTestSupport {
	/**
	 * Robolectric's application, used for system services and for the shadows that record started
	 * services and posted notifications.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aPushIsRecordedAndNotifiedWithItsPage() throws Exception {
		// Starts from a reset history, so the last push log read below belongs to this test.
		resetHistoryDao();
		// startCommand(0, 1) runs onStartCommand with no flags and start id 1; the connection
		// comes later, so the test polls until service.xmppConnection is set and authenticated.
		ServiceController<XMPPService> controller = Robolectric.buildService(XMPPService.class).create().startCommand(0, 1);
		XMPPService service = controller.get();
		waitFor(() -> service.xmppConnection != null && service.xmppConnection.isAuthenticated());
		// The service's own connection must have negotiated TLS, unlike the sending connection
		// made below.
		assertTrue(service.xmppConnection.isUsingTLS());

		// The sending account connects with SASL off and security disabled, so TLS is checked only
		// on the receiving side.
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222);
		config.setSASLAuthenticationEnabled(false);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection pusher = new XMPPConnection(config);
		pusher.connect();
		pusher.login("pusher", "pusher");
		// The chat targets demo_user@localhost, the account whose pushes the service turns into
		// notifications; no listener is set because replies are never read.
		Chat chat = pusher.getChatManager().createChat("demo_user@localhost", null);
		// A type 2 push with noclear and insistent set to 1, whose item address i123.htm is
		// expected to be stored as a showgoods.html?shopid=123 address.
		chat.sendMessage(
				"{\"shopurl\":\"http://shop.example/\",\"type\":2,\"pushid\":\"77\",\"content\":\"新的备案通知\",\"url\":\"http://shop.example/i123.htm\",\"noclear\":1,\"insistent\":1}");

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1); // one notification a push
		HashMap<String, String> row = HistoryDao.instance(app).getLastPushLog();
		assertEquals("77", row.get("pushid"));
		assertEquals("2", row.get("type"));
		assertEquals("新的备案通知", row.get("content"));
		// The item number 123 from i123.htm becomes shopid=123; only the ending is compared, so
		// the part before it is left open.
		assertTrue(row.get("url").endsWith("showgoods.html?shopid=123"));

		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		// getSavedIntent returns the Intent the PendingIntent was built from, so the tap target
		// and its url extra can be checked.
		Intent target = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
		// Masking with both flags requires each of insistent and noclear to be set, whatever other
		// flags the notification carries.
		assertEquals(Notification.FLAG_INSISTENT | Notification.FLAG_NO_CLEAR, notifications.get(0).flags & (Notification.FLAG_INSISTENT | Notification.FLAG_NO_CLEAR));
		assertEquals(PushDetailActivity.class.getName(), target.getComponent().getClassName());
		assertEquals(row.get("url"), target.getStringExtra("url"));

		// A type 3 push: besides a second notification, it starts UpdateService with the url as
		// apkPath, and because it has no noclear or insistent field, its notification carries
		// neither flag.
		chat.sendMessage(
				"{\"shopurl\":\"http://shop.example/\",\"type\":3,\"pushid\":\"78\",\"content\":\"新版本\",\"url\":\"http://shop.example/app.apk\"}");
		waitFor(() -> shadowOf(manager).getAllNotifications().size() == 2);
		// The first started service that has not yet been read must be the update request.
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals("http://shop.example/app.apk", update.getStringExtra("apkPath"));
		assertEquals(0, shadowOf(manager).getAllNotifications().get(1).flags & (Notification.FLAG_INSISTENT | Notification.FLAG_NO_CLEAR));

		// a type-2 address that names no shop item is kept as it is
		chat.sendMessage(
				"{\"shopurl\":\"http://shop.example/\",\"type\":2,\"pushid\":\"79\",\"content\":\"公告\",\"url\":\"http://shop.example/notice.html\"}");
		// Each push adds exactly one notification, so a third one marks this message as handled.
		waitFor(() -> shadowOf(manager).getAllNotifications().size() == 3);
		assertEquals("http://shop.example/notice.html", HistoryDao.instance(app).getLastPushLog().get("url"));
		// Teardown closes the sender, destroys the service and then calls
		// XmppTool.closeConnection, the same call the connection test ends with.
		pusher.disconnect();
		controller.destroy();
		XmppTool.closeConnection();
	}

	@Test
	public void aConnectionReplacedWhileItConnectsIsDroppedAndReportsNothing() throws Exception {
		// A one-element array lets the anonymous Handler, which can capture only effectively final
		// locals, count the messages it receives.
		int[] reports = new int[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reports[0]++;
			}
		};
		// The two calls come back to back: the second must return a new connection while the first
		// is still connecting, and it alone may report to the handler.
		XMPPConnection first = XmppTool.getConnection(handler);
		XMPPConnection second = XmppTool.getConnection(handler);
		assertNotSame(first, second);
		waitFor(second::isConnected);
		Thread.sleep(1000); // the first connection's thread ends too
		// The count is read only after this, giving any late report from the first connection the
		// chance to arrive and be counted.
		waitFor(() -> true);
		// Exactly one report: the replaced first connection posts none, and it must end up
		// disconnected.
		assertEquals(1, reports[0]);
		assertFalse(first.isConnected());
		XmppTool.closeConnection();
	}

	@Test
	public void theNetworkComingBackRestartsThePushServiceAndItsLossStopsIt() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The action the receiver uses both to start and to stop the push service.
		String action = "cn.obvatra.shcaCOM.XMPP.CLIENT.XMPPSERVICE";
		ConnectionChangeReceiver receiver = new ConnectionChangeReceiver();

		// With Robolectric's default active network present, a connectivity broadcast starts the
		// service.
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(action, shadowOf(app).getNextStartedService().getAction());

		// With no active network, the same broadcast stops the service and starts nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(action, shadowOf(app).getNextStoppedService().getAction());
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	@Test
	public void pushDetailSendsTheRegistrationSmsAndReturnsHomeWhenClosed() {
		// The page address travels as the url extra and must be what the WebView loads.
		Intent start = new Intent(app, PushDetailActivity.class).putExtra("url", "http://shop.example/page.html");
		ActivityController<PushDetailActivity> controller = Robolectric.buildActivity(PushDetailActivity.class, start).setup();
		PushDetailActivity activity = controller.get();
		android.webkit.WebView webview = activity.findViewById(cn.obvatra.shca.R.id.webviewdisplay);
		assertEquals("http://shop.example/page.html", shadowOf(webview).getLastLoadedUrl());

		// The page signals through a loaded resource in the zto: scheme: a command, three dashes,
		// then JSON with the SMS number and text. The activity answers with an ACTION_VIEW intent
		// that carries address and sms_body.
		shadowOf(webview).getWebViewClient().onLoadResource(webview,
				"zto:tbRegister---{\"phoneNumStr\":\"10690000\",\"smsContent\":\"REG 13800000000\"}");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("REG 13800000000", sms.getStringExtra("sms_body"));
		assertEquals("10690000", sms.getStringExtra("address"));

		controller.recreate(); // a rotation builds the screen again and opens nothing
		assertNull(shadowOf(activity).getNextStartedActivity());
		controller.destroy();
		// controller.get() is read again because recreate replaced the instance; destroying that
		// instance must start HomeActivity.
		Intent home = shadowOf(controller.get()).getNextStartedActivity();
		assertNotNull(home);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
	}
}
