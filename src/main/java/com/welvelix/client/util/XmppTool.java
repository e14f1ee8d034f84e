/*
 * Keeps one shared XMPP connection for the app and opens it lazily. getConnection returns the
 * current connection while it is connected; otherwise it disconnects the old one and calls
 * openConnection. openConnection builds a configuration that requires TLS and starts a background
 * thread that connects, then sends message 1 to the caller's Handler. Because connecting happens
 * off the calling thread, the returned connection may not be connected yet, and the caller learns
 * of success only through that message. closeConnection disconnects the shared connection and
 * clears the field.
 */
package com.welvelix.client.util;

import android.os.Build;
import android.os.Handler;

import java.io.File;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

import util.LogUtils;

public class XmppTool {

    /**
     * Volatile so the connecting thread sees replacements made on other threads; that thread
     * compares its captured connection with this field to find out whether it was replaced while
     * connecting.
     */
    private static volatile XMPPConnection con = null;

    private static void openConnection(Handler handler) {
        LogUtils.log("xmpp connConfig");
        ConnectionConfiguration connConfig = new ConnectionConfiguration(System.getProperty("shca.xmpp.host", "203.0.113.10"), 5222);
        connConfig.setSelfSignedCertificateEnabled(false);
        connConfig.setSASLAuthenticationEnabled(false);
        connConfig.setReconnectionAllowed(true);
        connConfig.setSendPresence(true);
        connConfig.setCompressionEnabled(false); //压缩
        connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required); //只用 TLS 加密的连接
        int currentapiVersion = Build.VERSION.SDK_INT;
        LogUtils.log("当前操作系统版本API Level="+Build.VERSION.SDK_INT);
        // Ice Cream Sandwich and later use the system AndroidCAStore with no path or password;
        // older versions use a BKS file taken from javax.net.ssl.trustStore, or else from
        // java.home/etc/security/cacerts.bks.
        if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            connConfig.setTruststoreType("AndroidCAStore");
            connConfig.setTruststorePassword(null);
            connConfig.setTruststorePath(null);
        }
        else {
            connConfig.setTruststoreType("BKS"); // Set the trust store type.
            String path = System.getProperty("javax.net.ssl.trustStore");
            if (path == null)
                path = System.getProperty("java.home") + File.separator + "etc" + File.separator + "security" + File.separator + "cacerts.bks";
            connConfig.setTruststorePath(path);
        }
        connConfig.setSASLAuthenticationEnabled(false);
        connConfig.setReconnectionAllowed(true);
        connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        con = new XMPPConnection(connConfig);
        final XMPPConnection connection = con; //这个线程只连接它自己的连接

        LogUtils.log("xmpp connection："+con.isConnected());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connection.connect();
                    if (connection != con) { //连接期间已被替换或关闭
                        connection.disconnect();
                        return;
                    }
                    // Loops, logging on each pass, until isConnected reports true, so message 1 is
                    // sent only once the connection is up.
                    while (!connection.isConnected()) {
                        LogUtils.log("xmpp 正在连接中");

                    }
                    // Sent only after a successful connect; exceptions are only logged, so the
                    // Handler gets no message when connecting fails.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    LogUtils.log("xmpp error1:"+e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
        LogUtils.log("xmpp connection");

    }

    public static XMPPConnection getConnection(Handler handler) {
        // An instance that exists but is not connected counts as absent, so a call made while an
        // earlier connect is still running replaces it, and that earlier thread then sees the
        // mismatch and disconnects its own connection.
        if (con == null || !con.isConnected()) {
            if (con != null) {
                con.disconnect(); //释放没连上或已断开的旧连接
            }
            openConnection(handler);
        }

        // Returns the new instance at once, possibly before it is connected.
        return con;
    }



    public static void closeConnection() {
        con.disconnect();
        con = null;
    }

}
