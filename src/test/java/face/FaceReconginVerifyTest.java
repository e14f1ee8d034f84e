/*
 * Tests FaceReconginVerify, a WebView screen driven through zto: urls, under Robolectric with
 * native graphics so photos are real JPEGs. The bridge helper builds such a url and hands it to
 * the WebViewClient's shouldOverrideUrlLoading. The commands start camera or album intents for
 * results; the test writes the expected photo files itself and then feeds the results back.
 * Outcomes are read from shared preferences, from files in the images folder of the local source
 * path, from the javascript: urls sent to the page, and from dialogs, popups and the clipboard.
 * Uploads go over https through the proxy properties.
 */
package face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obvatra.shca.AppTestSupport;
import cn.obvatra.shca.R;
import cn.obvatra.shca.myview.IdentityCheckDialog;
import cn.obvatra.shca.myview.MycustomDialog;
import cn.obvatra.shca.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import util.FileDigest;
import util.Util;

/**
 * The RecordingWebView shadow is set for the whole class; tests read the javascript: calls sent to
 * the page through loaded(webview).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.RecordingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, and a file that cannot be read decodes to null
public class FaceReconginVerifyTest extends AppTestSupport {
	private FaceReconginVerify activity;
	private WebView webview;

	@Before
	public void openScreen() {
		System.clearProperty("http.proxyHost"); // the uploads go over https alone: cleartext finds no host
		activity = Robolectric.buildActivity(FaceReconginVerify.class).setup().get();
		webview = activity.findViewById(R.id.webviewdisplay);
	}

	private void bridge(String command, String json) throws Exception {
		// For example, bridge("getZtoJson", "{"tag":"x"}") yields
		// zto:getZtoJson---%7B%22tag%22%3A%22x%22%7D; with a null json only zto: and the command
		// remain.
		String url = "zto:" + command + (json == null ? "" : "---" + URLEncoder.encode(json, "UTF-8"));
		shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, url);
	}

	/**
	 * Writes a width by height JPEG of a single colour at quality 90, a photo the activity can
	 * decode.
	 */
	private static void photo(File file, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/**
	 * Creates the images folder before returning a file in it, so a photo can be written there
	 * right away.
	 */
	private File image(String name) {
		new File(FileUtil.getLocalSourcePath(activity) + "images/").mkdirs();
		return new File(FileUtil.getLocalSourcePath(activity) + "images/" + name);
	}

	@Test
	public void twoCameraResultsAreMergedAndTheCheckDialogShown() throws Exception {
		// takeIndentity starts the camera for the front side with request code 12, writing to
		// indentity_side_front.jpg; the back side's camera follows only once the front result
		// arrives.
		bridge("getZtoJson", "{\"type\":\"get\",\"tag\":\"takeIndentity\"}");
		ShadowActivity.IntentForResult frontCamera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(12, frontCamera.requestCode);
		File front = Util.getOutputPhotoFile("indentity_side_front.jpg", activity);
		assertEquals(Uri.fromFile(front), frontCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The front photo is landscape and the back portrait, yet both must end up in one merged
		// image.
		photo(front, 640, 400, Color.BLUE);
		shadowOf(activity).receiveResult(frontCamera.intent, Activity.RESULT_OK, null);
		Intent backCamera = shadowOf(activity).getNextStartedActivityForResult().intent;
		photo(Util.getOutputPhotoFile("indentity_side_back.jpg", activity), 400, 640, Color.GREEN);
		shadowOf(activity).receiveResult(backCamera, Activity.RESULT_OK, null);

		// The merge finishes later, so the test waits for the check dialog before reading the
		// stored name.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof IdentityCheckDialog);
		String merged = Util.getFromshare(activity, "indenity_img");
		// The merged file's name, stored under indenity_img, starts with that same key.
		assertTrue(merged.startsWith("indenity_img"));
		assertTrue(image(merged).length() > 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Confirming the dialog must open a popup window.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
		assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void nextstepTakesBothSidesThroughIndentityCartVerifyAndMergesThem() throws Exception {
		// nextstep hands both sides to IndentityCartVerify; Robolectric does not launch it, so its
		// intent is run here as a separate activity.
		bridge("getZtoJson", "{\"type\":\"get\",\"tag\":\"nextstep\"}");
		Intent cardIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		IndentityCartVerify card = Robolectric.buildActivity(IndentityCartVerify.class, cardIntent).setup().get();
		for (String side : new String[] {"indentity_side_front.jpg", "indentity_side_back.jpg"}) {
			Intent camera = shadowOf(card).getNextStartedActivityForResult().intent;
			photo(Util.getOutputPhotoFile(side, card), 640, 400, Color.GRAY);
			shadowOf(card).receiveResult(camera, Activity.RESULT_OK, null);
		}
		// After both sides, the card screen finishes with result code 3; feeding that back to the
		// verify screen makes it merge the two photos.
		assertEquals(3, shadowOf(card).getResultCode());
		assertTrue(card.isFinishing());

		shadowOf(activity).receiveResult(cardIntent, 3, null);
		String merged = Util.getFromshare(activity, "indenity_img");
		assertTrue(image(merged).length() > 0);
		// The page learns the merged file name through a showindenity call.
		assertTrue(loaded(webview).contains("javascript:showindenity(\"" + merged + "\")"));
	}

	@Test
	public void showpopwindowTakesTheHolderWithTheCardWatermarksItAndShowsItBig() throws Exception {
		// showpopwindow takes the holder photo into faceAndIndentiy.jpg. After the result, the new
		// file's name is stored as faceAndIndentity, the page is told through
		// refreshFaceAndindentity, and the popup shows the image.
		bridge("getZtoJson", "{\"type\":\"get\",\"tag\":\"showpopwindow\"}");
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		photo(Util.getOutputPhotoFile("faceAndIndentiy.jpg", activity), 480, 640, Color.WHITE);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

		waitFor(() -> !Util.getFromshare(activity, "faceAndIndentity").isEmpty());
		String name = Util.getFromshare(activity, "faceAndIndentity");
		assertTrue(image(name).length() > 0);
		assertTrue(loaded(webview).contains("javascript:refreshFaceAndindentity(\"" + name + "\")"));
		assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void aHolderPhotoTakenSidewaysIsStoodUpright() throws Exception {
		bridge("getZtoJson", "{\"type\":\"get\",\"tag\":\"showpopwindow\"}");
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		File shot = Util.getOutputPhotoFile("faceAndIndentiy.jpg", activity);
		// An 80 by 40 image whose left half is red; stood upright it becomes 40 wide and 80 tall.
		Bitmap sideways = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
		sideways.eraseColor(Color.BLUE); // the right half blue, the left half red
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 40; y++) {
				sideways.setPixel(x, y, Color.RED);
			}
		}
		FileOutputStream out = new FileOutputStream(shot);
		sideways.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		// The EXIF tag is written after the JPEG, so the pixels stay sideways and only the tag
		// says how to turn them.
		ExifInterface exif = new ExifInterface(shot.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

		waitFor(() -> !Util.getFromshare(activity, "faceAndIndentity").isEmpty());
		Bitmap upright = BitmapFactory.decodeFile(image(Util.getFromshare(activity, "faceAndIndentity")).getPath());
		// A width of 40 shows that the image was turned and not just copied.
		assertEquals(40, upright.getWidth());
		int top = upright.getPixel(20, 5); // a quarter turn clockwise takes the left side to the top
		// The point (20, 5) lies in the top half, where the red left half should land; the >200
		// and <60 bounds allow for JPEG loss.
		assertTrue(Color.red(top) > 200 && Color.blue(top) < 60);
	}

	@Test
	public void aCameraThatReturnsNoPhotoLeavesTheScreenAsItWas() throws Exception {
		// Deleting the target files means each camera result arrives with no photo behind it.
		for (String name : new String[] {"indentity_side_front.jpg", "indentity_side_back.jpg", "faceAndIndentiy.jpg"}) {
			Util.getOutputPhotoFile(name, activity).delete();
		}
		for (int request : new int[] {12, 13, 8}) { // front, back, holder with the card
			// onActivityResult is called directly for each request code; a missing file must lead
			// to no further camera and no finish.
			activity.onActivityResult(request, Activity.RESULT_OK, null);
		}
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
		assertFalse(activity.isFinishing());

		// an ID card of which one side cannot be read is not merged
		bridge("getZtoJson", "{\"type\":\"get\",\"tag\":\"nextstep\"}");
		Intent card = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Only the front side exists, and indenity_img is emptied first so that any merge would
		// show up as a new name.
		photo(image("indentity_side_front.jpg"), 64, 40, Color.GRAY);
		image("indentity_side_back.jpg").delete();
		Util.saveShare(activity, "indenity_img", "");
		// Result code 3 is the code the card screen returns after both sides.
		shadowOf(activity).receiveResult(card, 3, null);
		assertEquals("", Util.getFromshare(activity, "indenity_img"));
	}

	@Test
	public void showPopPicksTheHolderWithTheCardFromTheAlbum() throws Exception {
		// showPop opens a popup menu; its tv_takephoto item must close the menu and start an image
		// album pick with request code 9.
		bridge("getZtoJson", "{\"type\":\"get\",\"tag\":\"showPop\"}");
		PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.tv_takephoto).performClick(); // 从相册选择
		assertFalse(menu.isShowing());
		ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		assertEquals("image/*", album.intent.getType());
		assertEquals(9, album.requestCode);

		// The picked photo lies outside the images folder and reaches the activity only as a file
		// uri.
		File picked = File.createTempFile("album", ".jpg");
		photo(picked, 480, 640, Color.CYAN);
		shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> !Util.getFromshare(activity, "faceAndIndentity").isEmpty());
		assertTrue(image(Util.getFromshare(activity, "faceAndIndentity")).length() > 0);
	}

	/** The merged ID image and the holder photo are saved, and the page asks for their upload. */
	private void postimg() throws Exception {
		// Both images have to be readable JPEGs, since the activity reads their bytes for the
		// upload.
		photo(image("indenity_img1.jpg"), 300, 200, Color.RED);
		photo(image("faceAndindentity1.jpg"), 300, 200, Color.YELLOW);
		Util.saveShare(activity, "indenity_img", "indenity_img1.jpg");
		Util.saveShare(activity, "faceAndIndentity", "faceAndindentity1.jpg");
		// postimg uploads the merged ID image and the holder photo named in the preferences above.
		bridge("getZtoJson", "{\"type\":\"get\",\"tag\":\"postimg\"}");
	}

	@Test
	public void postimgUploadsBothImagesAndShowsTheVerifyCode() throws Exception {
		postimg();

		// faceVerfiy is set once the upload answers with a verify code, which the page then shows
		// through showyzm.
		waitFor(() -> !Util.getFromshare(activity, "faceVerfiy").isEmpty());
		String code = Util.getFromshare(activity, "faceVerfiy");
		assertTrue(loaded(webview).contains("javascript:showyzm(\"" + code + "\")"));
		// face_md5 must equal FileDigest's md5 of the holder photo's bytes.
		assertEquals(FileDigest.getFileMD5(Util.getBytefromfile(activity, "faceAndindentity1.jpg")),
				Util.getFromshare(activity, "face_md5"));
		// copyyanzhenma must put the shown code on the clipboard.
		activity.copyyanzhenma();
		assertEquals(code, ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void anUploadThatFailsSaysSoAndStaysOnTheScreen() throws Exception {
		// Proxy port 1 makes the https upload fail to connect; the finally block restores the
		// backend's tunnel port so later tests can upload.
		System.setProperty("https.proxyPort", "1");
		try {
			postimg();
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof MycustomDialog);
		} finally {
			System.setProperty("https.proxyPort", String.valueOf(backend.tunnelPort()));
		}
		String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_errmsg)).getText().toString();
		// The message is passed as the assertion text, so a failure shows what the dialog actually
		// said.
		assertTrue(text, text.startsWith("上传失败，"));
		// A failed upload opens no other screen.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anUnknownMd5WithoutAFacePhotoStartsTheCaptureAgain() throws Exception {
		// An md5 the backend never issued, together with a best image file that does not exist,
		// gives faceRecogin nothing to check, so capture must start again.
		Util.saveShare(activity, "face_md5", "00000000000000000000000000000000");
		Util.saveShare(activity, "face_bestimg", "missing.jpg");
		bridge("getZtoJson", "{\"type\":\"get\",\"tag\":\"faceRecogin\"}");

		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FaceActivity.class.getName(), next.getComponent().getClassName());
		// The default of true makes a missing isnew extra fail the check; it must be present and
		// false.
		assertFalse(next.getBooleanExtra("isnew", true));
	}

	@Test
	public void faceRecginKeepsThePhoneAndJrsRestartClearsTheRegistration() throws Exception {
		// faceRecgin stores the number as registPhoneNumber and loads indentiy_all_show.html.
		bridge("faceRecgin", "{\"phonenumber\":\"13800000000\"}");
		assertEquals("13800000000", Util.getFromshare(activity, "registPhoneNumber"));
		assertTrue(shadowOf(webview).getLastLoadedUrl().endsWith("indentiy_all_show.html"));

		Util.saveShare(activity, "face_md5", "abc");
		photo(image("indenity_img2.jpg"), 30, 20, Color.RED);
		photo(image("faceAndindentity2.jpg"), 30, 20, Color.RED);
		Util.saveShare(activity, "indenity_img", "indenity_img2.jpg");
		Util.saveShare(activity, "faceAndIndentity", "faceAndindentity2.jpg");
		// jrs_restart_taken clears registPhoneNumber and face_md5, deletes both image files named
		// in the preferences and returns to moblienumber_verify.html.
		bridge("getZtoJson", "{\"type\":\"get\",\"tag\":\"jrs_restart_taken\"}");
		assertEquals("", Util.getFromshare(activity, "registPhoneNumber"));
		assertEquals("", Util.getFromshare(activity, "face_md5"));
		assertFalse(image("indenity_img2.jpg").exists() || image("faceAndindentity2.jpg").exists());
		assertTrue(shadowOf(webview).getLastLoadedUrl().endsWith("moblienumber_verify.html"));
	}
}
