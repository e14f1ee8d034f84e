/*
 * Exercises the app's dialogs inside real screens, with RecordingWebView recording what a page is
 * told to load. The date picker sends the chosen date to the page as a JavaScript URL, the
 * face-verify screen's JavaScript bridge opens a warning or a copy confirmation, each dialog
 * factory binds to the activity it is given, and a message dialog told to finish closes its screen
 * when confirmed.
 */
package cn.obvatra.shca.myview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.obvatra.shca.AppTestSupport;
import cn.obvatra.shca.R;
import cn.obvatra.shca.ShowChartActivity;

import face.FaceActivity;
import face.FaceReconginVerify;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import util.Util;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.RecordingWebView.class)
public class DialogsTest extends AppTestSupport {

	@Test
	public void thePickedDateGoesToThePageWithAOneBasedMonth() {
		ShowChartActivity activity = Robolectric.buildActivity(ShowChartActivity.class).setup().get();
		WebView page = activity.findViewById(R.id.webviewdisplay);
		TimePickerDialog dialog = TimePickerDialog.newinstance(activity, R.style.dialog, page);
		dialog.show();
		((DatePicker) dialog.findViewById(R.id.dpPicker)).updateDate(2026, 2, 5);
		dialog.findViewById(R.id.tv_ensure).performClick();
		// DatePicker months are zero-based, so month 2 reaches the page as '3'; confirming also
		// dismisses the dialog.
		assertEquals("javascript:androidNativeCallbk('2026','3','5')", shadowOf(page).getLastLoadedUrl());
		assertFalse(dialog.isShowing());
	}

	/**
	 * Looks up the object registered under faceverifyright, calls a no-argument method by
	 * reflection, then idles the main looper so any dialog or activity start the call posted to
	 * the main thread has happened before the test looks.
	 */
	private static void callBridge(FaceReconginVerify activity, String method) throws Exception {
		Object bridge = shadowOf((WebView) activity.findViewById(R.id.webviewdisplay)).getJavascriptInterface("faceverifyright");
		Method call = bridge.getClass().getMethod(method);
		call.setAccessible(true);
		call.invoke(bridge);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void restartTakenWarnsFirstAndConfirmOpensTheCapture() throws Exception {
		FaceReconginVerify activity = Robolectric.buildActivity(FaceReconginVerify.class).setup().get();
		callBridge(activity, "restart_taken");
		// restart_taken only warns; nothing starts until the dialog is confirmed.
		EnsureDialog dialog = (EnsureDialog) ShadowDialog.getLatestDialog();
		assertEquals("此动作将覆盖上一次你的活体验证保存的照片", ((TextView) dialog.findViewById(R.id.tv_errmsg)).getText().toString());
		dialog.findViewById(R.id.tv_ensure).performClick();
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(FaceActivity.class.getName(), capture.getComponent().getClassName());
		// The default is true, so this fails if the isnew extra is missing as well as if it is
		// true.
		assertFalse(capture.getBooleanExtra("isnew", true));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void copyPutsTheVerifyCodeOnTheClipboardAndSaysSo() throws Exception {
		// The code saved under faceVerfiy in shared preferences is what copyyanzhenma puts on the
		// clipboard.
		Util.saveShare(RuntimeEnvironment.getApplication(), "faceVerfiy", "123456");
		FaceReconginVerify activity = Robolectric.buildActivity(FaceReconginVerify.class).setup().get();
		callBridge(activity, "copyyanzhenma");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("123456", clipboard.getText().toString());
		MycustomDialog dialog = (MycustomDialog) ShadowDialog.getLatestDialog();
		assertEquals("成功复制到剪贴板", ((TextView) dialog.findViewById(R.id.tv_errmsg)).getText().toString());
		dialog.findViewById(R.id.tv_ensure).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void eachSharedDialogBelongsToTheScreenThatAsksForIt() {
		ShowChartActivity first = Robolectric.buildActivity(ShowChartActivity.class).setup().get();
		ShowChartActivity second = Robolectric.buildActivity(ShowChartActivity.class).setup().get();
		WebView page = second.findViewById(R.id.webviewdisplay);
		for (ShowChartActivity screen : new ShowChartActivity[] {first, second}) {
			Dialog[] dialogs = {EnsureDialog.createEnsuredialog(screen, R.style.dialog), MycustomDialog.createdialog(screen, R.style.dialog),
					TimePickerDialog.newinstance(screen, R.style.dialog, page), IdentityCheckDialog.createIdentityCheckDialog(screen, R.style.dialog, "a.jpg")};
			for (Dialog dialog : dialogs) {
				// The dialog wraps the activity in a themed context for the style, so the activity
				// is its base context.
				assertSame(screen, ((ContextWrapper) dialog.getContext()).getBaseContext());
			}
		}
	}

	@Test
	public void aMessageDialogSetToFinishClosesItsScreen() {
		ShowChartActivity activity = Robolectric.buildActivity(ShowChartActivity.class).setup().get();
		MycustomDialog dialog = new MycustomDialog(activity, R.style.dialog);
		// finish must be set before show; it names the screen to close when tv_ensure is clicked.
		dialog.finish(activity);
		dialog.show();
		dialog.findViewById(R.id.tv_ensure).performClick();
		assertTrue(activity.isFinishing());
	}
}
