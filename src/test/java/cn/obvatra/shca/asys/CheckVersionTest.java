/*
 * Tests the version check against the backend replacement set up by AppTestSupport. Each test puts
 * a release file in the shared backend directory, starts a screen that runs the check, and waits
 * on the main looper for a dialog or an UpdateService start. Confirming the newer-app dialog
 * starts UpdateService with the file's address, the same version gives the up-to-date message, a
 * newer page zip is downloaded and unpacked into the local page directory, and an unreachable
 * server shows no dialog.
 */
package cn.obvatra.shca.asys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.obvatra.shca.AppTestSupport;
import cn.obvatra.shca.HomeActivity;
import cn.obvatra.shca.R;
import cn.obvatra.shca.ShowChartActivity;
import cn.obvatra.shca.myview.EnsureDialog;
import cn.obvatra.shca.myview.MycustomDialog;
import cn.obvatra.shca.service.UpdateService;
import cn.obvatra.shca.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckVersionTest extends AppTestSupport {

	/**
	 * The directory is static for the whole class, so a release file left by an earlier test would
	 * change which version the next check sees.
	 */
	@Before
	public void emptyReleases() {
		for (File file : files.listFiles()) {
			file.delete();
		}
	}

	/**
	 * EnsureDialog and MycustomDialog both show their message in tv_errmsg.
	 */
	private static String text(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.tv_errmsg)).getText().toString();
	}

	/** The next UpdateService start, passing over the push service that HomeActivity starts. */
	private static Intent updateStarted(android.app.Activity activity) throws Exception {
		// A one-element array lets the lambda hand back the intent, since a captured local must be
		// effectively final; each poll takes one started service and drops any that is not
		// UpdateService.
		Intent[] update = new Intent[1];
		waitFor(() -> {
			Intent next = shadowOf(activity).getNextStartedService();
			if (next != null && next.getComponent().getClassName().equals(UpdateService.class.getName())) {
				update[0] = next;
			}
			return update[0] != null;
		});
		return update[0];
	}

	@Test
	public void aNewerAppOffersTheUpdateAndConfirmDownloadsIt() throws Exception {
		Files.write(new File(files, "shca-2-2.0.apk").toPath(), new byte[] {1, 2, 3});
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof EnsureDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("最新版本2.0可以更新！", text(dialog));

		dialog.findViewById(R.id.tv_ensure).performClick();
		Intent service = updateStarted(home);
		// The address is https, so the download reaches the backend through the HTTPS proxy tunnel
		// that AppTestSupport configured.
		assertEquals("https://api.customer.example/shca-2-2.0.apk", service.getStringExtra("apkPath"));
	}

	@Test
	public void theSameVersionSaysItIsUpToDateWhenTheHomePageAsks() throws Exception {
		Files.write(new File(files, "shca-1-1.0.apk").toPath(), new byte[] {1});
		WebView page = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.webviewdisplay);
		// The page's checkVersion command runs the check on demand, in addition to the automatic
		// check at start.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "zto:checkVersion");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MycustomDialog);
		assertEquals("已是最新版本，当前版本号：1.1", text(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void aNewerPagePackageIsDownloadedAndUnpacked() throws Exception {
		// The zip carries version.txt with navVersion 5, which the test reads back after
		// unpacking.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(files, "html-5.zip")));
		zip.putNextEntry(new ZipEntry("version.txt"));
		zip.write("{\"navVersion\":\"5\",\"navId\":\"2\"}".getBytes());
		zip.putNextEntry(new ZipEntry("index.html"));
		zip.write("<html>5</html>".getBytes());
		zip.close();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent update = updateStarted(home);
		assertEquals("https://api.customer.example/html-5.zip", update.getStringExtra("apkPath"));

		// Start id 1 with no flags; the download and unpack finish asynchronously, so the test
		// polls for version.txt instead of checking at once.
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		File version = new File(FileUtil.getLocalSourcePath(home) + "version.txt");
		waitFor(version::exists);
		assertEquals("5", new JSONObject(new String(Files.readAllBytes(version.toPath()))).getString("navVersion"));
	}

	@Test
	public void anUnreachableServerShowsNoDialog() throws Exception {
		// Port 1 makes the HTTPS proxy connection fail; the finally block restores the tunnel port
		// so later tests still reach the backend.
		System.setProperty("https.proxyPort", "1");
		try {
			ShowChartActivity activity = Robolectric.buildActivity(ShowChartActivity.class).setup().get();
			CheckVersion check = new CheckVersion(activity).showcustomdialog(true);
			check.execute();
			// Nothing visible appears on failure, so the test waits for the AsyncTask to finish
			// before checking that no dialog was shown.
			waitFor(() -> check.getStatus() == android.os.AsyncTask.Status.FINISHED);
			assertNull(ShadowDialog.getLatestDialog());
		} finally {
			System.setProperty("https.proxyPort", String.valueOf(backend.tunnelPort()));
		}
	}
}
