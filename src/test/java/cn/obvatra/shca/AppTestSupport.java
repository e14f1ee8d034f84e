package cn.obvatra.shca;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import stubs.BackendServer;

/** Starts the backend replacement and points the JVM's HTTP and HTTPS proxies at it. */
public abstract class AppTestSupport {
	protected static BackendServer backend;
	protected static File files;

	@BeforeClass
	public static void startBackend() throws Exception {
		files = Files.createTempDirectory("backend").toFile();
		backend = new BackendServer(0, files);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(backend.tunnelPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(BackendServer.clientContext().getSocketFactory());
	}

	@AfterClass
	public static void stopBackend() throws Exception {
		backend.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	@Before
	public void registerMediaProvider() {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/**
	 * The system's media scanner, which a camera request with a file:// output asks for the
	 * file's Uri (the app targets an SDK below 30); it answers with the file's own Uri.
	 */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** HistoryDao keeps its first database for the process; each test gets a new one. */
	protected static void resetHistoryDao() throws Exception {
		java.lang.reflect.Field dao = cn.obvatra.shca.db.HistoryDao.class.getDeclaredField("dao");
		dao.setAccessible(true);
		dao.set(null, null);
	}

	/** Runs the main looper until the condition holds, for at most 10 seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("condition not met in time");
	}

	protected static List<String> loaded(WebView webView) {
		return ((RecordingWebView) Shadow.extract(webView)).urls;
	}

	/**
	 * Keeps every URL a WebView is asked to load; tests use it with @Config(shadows = ...). Like a
	 * real WebView, it refuses a call from another thread than the main one.
	 */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		final List<String> urls = Collections.synchronizedList(new ArrayList<String>());

		@Implementation
		@Override
		protected void loadUrl(String url) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				throw new RuntimeException("A WebView method was called on thread " + Thread.currentThread().getName());
			}
			urls.add(url);
			super.loadUrl(url);
		}
	}
}
