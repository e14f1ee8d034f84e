/*
 * Responds to connectivity broadcasts by resetting a background service that is addressed by an
 * intent whose action is the packagename string resource followed by a fixed suffix. When a
 * network is available, it closes the current XmppTool connection, stops the service and starts it
 * again; when none is available, it closes the connection and only stops the service. The last
 * received context is kept in a static field, which the inner XmppLogin task also uses, and
 * exceptions from these steps are swallowed.
 */
package cn.obvatra.shca.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import cn.obvatra.shca.R;

import com.welvelix.client.util.XmppTool;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	private static Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectionChangeReceiver.context = context;
		if (ConnectionChangeReceiver.context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) ConnectionChangeReceiver.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when there is no active network, so null is
			// treated as offline.
			if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()) {
				System.out.println("ConnectionChangeReceiver网络开启");
				String servernameString = context.getResources().getString(R.string.packagename)+ "COM.XMPP.CLIENT.XMPPSERVICE";
				Intent i = new Intent(servernameString).setPackage(context.getPackageName());
				// Closing and stopping sit in their own try block, separate from the start, so a
				// failure while closing the old connection still lets the service start.
				try {
					XmppTool.getConnection(null).disconnect();
					XmppTool.closeConnection();
					System.out.println("context.stopService(i)");
					context.stopService(i);
				} catch (Exception e) {
				}

				try {
					System.out.println("servernameString"+servernameString);
					context.startService(i);
				} catch (Exception e) {
				}
			} else {
				System.out.println("ConnectionChangeReceiver网络关闭");
				try {
					XmppTool.getConnection(null).disconnect();
					XmppTool.closeConnection();
					String servernameString = context.getResources().getString(R.string.packagename)+ "COM.XMPP.CLIENT.XMPPSERVICE";
					Intent i = new Intent(servernameString).setPackage(context.getPackageName());
					context.stopService(i);
				} catch (Exception e) {
				}
			}
		}
	}

	public class XmppDisconnect extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... param) {
			try {
				XmppTool.getConnection(null).disconnect();
				XmppTool.closeConnection();
			} catch (Exception e) {
				// If the disconnect throws here, the whole process ends through System.exit.
				System.exit(0);
			}
			return null;
		}
	}
	public class XmppLogin extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... param) {

			// This intent has no setPackage, unlike those in onReceive, and it needs the static
			// context set by an earlier onReceive call.
			Intent i = new Intent(context.getResources().getString(R.string.packagename)+ "COM.XMPP.CLIENT.XMPPSERVICE");
			try {
				context.stopService(i);
			} catch (Exception e) {
			}

			try {
				context.startService(i);
			} catch (Exception e) {
			}
			return null;
		}
	}
}
