/*
 * Tests FaceActivity's liveness capture under Robolectric with two cameras registered: a back one,
 * and a front one mounted at 270 degrees. Before each test the screen is opened with a name extra,
 * the preview is given a 480 by 640 surface, start is pressed and the countdown is run off. Frames
 * are then pushed through the camera's preview callback as buffers filled with one brightness
 * value. The tests check the upload of the best frame and the preference values it leaves behind,
 * a reopened camera after a pause, and the result returned when an action runs out of time.
 */
package face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;

import cn.obvatra.shca.AppTestSupport;
import cn.obvatra.shca.R;
import cn.obvatra.shca.util.FileUtil;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import util.Util;

@RunWith(RobolectricTestRunner.class)
public class FaceActivityTest extends AppTestSupport {
	/**
	 * Set in openScreen before each test; camera is read again by reflection whenever the activity
	 * may have opened a new one.
	 */
	private ActivityController<FaceActivity> controller;
	private FaceActivity activity;
	private Camera camera;

	@Before
	public void openScreen() throws Exception {
		System.clearProperty("http.proxyHost"); // the upload goes over https alone: cleartext finds no host
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Ids 0 and 1 are registered before setup, so the activity has a back and a front camera
		// to choose from when it opens one.
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), FaceActivity.class).putExtra("name", "张三");
		controller = Robolectric.buildActivity(FaceActivity.class, start).setup();
		activity = controller.get();
		TextureView preview = activity.findViewById(R.id.main_textureview);
		// Robolectric draws no surface, so the listener is called by hand with a 480 by 640
		// texture; the camera is read only after this call.
		preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
		camera = camera();
		activity.findViewById(R.id.main_bottom_start).performClick();
		// 3-2-1-开始, one step every 500 ms
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
	}

	/**
	 * Reads the private mCamera field by reflection, because the activity offers no accessor and
	 * replaces the camera when it reopens it.
	 */
	private Camera camera() throws Exception {
		java.lang.reflect.Field field = FaceActivity.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		return (Camera) field.get(activity);
	}

	private void sendFrames(int count, int luminance) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A YUV 4:2:0 preview frame takes width × height × 3/2 bytes; for example, 640×480 gives
		// 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Every byte, luma and chroma alike, gets the same value, so a single number sets how
		// bright the frame is.
		Arrays.fill(frame, (byte) luminance);
		// Stops early once the activity is finishing, so no frames go to a screen that is closing.
		for (int i = 0; i < count && !activity.isFinishing(); i++) {
			shadowOf(camera).invokePreviewCallback(frame);
		}
	}

	@Test
	public void allActionsPassedUploadsTheBestFrameAndOpensVerification() throws Exception {
		// An earlier best image is recorded under face_bestimg so the test can check that saving a
		// new one deletes it.
		File old = new File(FileUtil.getLocalSourcePath(activity) + "images/faceBestOld.jpg");
		old.getParentFile().mkdirs();
		old.createNewFile();
		Util.saveShare(activity, "face_bestimg", old.getName());
		sendFrames(3, 10); // dark frames show no face and pass no action
		assertFalse(activity.isFinishing());
		// Fifteen bright frames must be enough to pass every action.
		sendFrames(15, 200);
		assertNull(shadowOf(activity).getNextStartedActivity()); // the verify screen waits for the answer

		// face_md5 is written only once the upload has answered, so this waits out the network
		// round trip.
		waitFor(() -> !Util.getFromshare(activity, "face_md5").isEmpty());
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FaceReconginVerify.class.getName(), next.getComponent().getClassName());
		// Only the verify screen is started, and nothing after it.
		assertNull(shadowOf(activity).getNextStartedActivity());
		String best = Util.getFromshare(activity, "face_bestimg");
		File image = new File(FileUtil.getLocalSourcePath(activity) + "images/" + best);
		assertTrue(image.length() > 0);
		assertFalse(old.exists());
		assertFalse(Util.getFromshare(activity, "DELTA").isEmpty());
		// The stored md5 must match the bytes of the saved best image.
		assertEquals(util.FileDigest.getFileMD5(Util.getBytefromfile(activity, best)), Util.getFromshare(activity, "face_md5"));
		// The verify code is six characters long.
		assertEquals(6, Util.getFromshare(activity, "faceVerfiy").length());
	}

	@Test
	public void aPauseWithoutAStopReopensTheCameraAndGoesOnDetecting() throws Exception {
		// A pause followed by a resume, with no stop: the old camera must be released and a new
		// one opened and previewing, so camera is read again.
		controller.pause().resume();
		assertTrue(shadowOf(camera).isReleased());
		camera = camera();
		assertTrue(shadowOf(camera).isPreviewing());
		sendFrames(15, 200);
		waitFor(activity::isFinishing);
	}

	@Test
	public void anActionPastItsTimeFailsWithTheTimeoutMessage() throws Exception {
		// Eleven seconds of idle time run the main looper past the action's time limit before any
		// bright frame arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		// A single bright frame follows, and the activity must report the timeout rather than pass
		// the action.
		sendFrames(1, 200);
		// the last word, also for a named check, is the failure
		assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.liveness_detection_failed_timeout)));
		// The failure still comes back as RESULT_OK; the outcome lives in the JSON result extra,
		// whose resultcode is the string resource id of the message.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		JSONObject result = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("result"));
		assertEquals(R.string.liveness_detection_failed_timeout, result.getInt("resultcode"));
		assertTrue(activity.isFinishing());
	}
}
