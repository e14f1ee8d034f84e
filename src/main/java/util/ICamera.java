/*
 * Opens the front camera, sizes its preview to the screen width, turns it upright, and passes
 * preview frames to a callback. openCamera must run first. It sets cameraId and the preview size
 * that getCameraAngle and getLayoutParam read. When opening fails, mCamera stays null, and
 * startPreview, actionDetect and closeCamera then do nothing. closeCamera stops the preview,
 * detaches the callback and releases the camera.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * 前置摄像头
 */
public class ICamera {
	public Camera mCamera;
	public int cameraWidth;
	public int cameraHeight;
	private int cameraId;

	/** Opens the front camera, or returns null when there is none or it cannot be opened. */
	public Camera openCamera(Activity activity) {
		try {
			cameraId = -1;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				// The loop does not break, so on a device with several front cameras the last one
				// found is used.
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					cameraId = i;
				}
			}
			if (cameraId < 0) {
				return null;
			}
			mCamera = Camera.open(cameraId);
			// Preview sizes are reported in the sensor's landscape order, so width is the long
			// side, which getLayoutParam swaps for portrait.
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			cameraWidth = size.width;
			cameraHeight = size.height;
			mCamera.setDisplayOrientation(getCameraAngle(activity));
			return mCamera;
		} catch (Exception e) {
			LogUtils.log("openCamera:" + e.getMessage());
			mCamera = null;
			return null;
		}
	}

	/** The preview as wide as the screen, its height kept in the (portrait) preview's ratio. */
	public RelativeLayout.LayoutParams getLayoutParam() {
		// For example, a screen 1080 wide and a 640x480 preview give a scale of 2.25 and a view
		// 1080 wide by 1440 high.
		float scale = (float) Screen.mWidth / cameraHeight;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Screen.mWidth, (int) (cameraWidth * scale));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		return params;
	}

	/** The rotation that shows the front camera's image upright on this display. */
	public int getCameraAngle(Context context) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}
		// The front image is mirrored, so the angle is taken from 360. A sensor orientation of 270
		// on an unrotated display gives (360 - 270) % 360 = 90.
		return (360 - (info.orientation + degrees) % 360) % 360;
	}

	public void startPreview(SurfaceTexture surfaceTexture) {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewTexture(surfaceTexture);
			mCamera.startPreview();
		} catch (IOException e) {
			LogUtils.log("startPreview:" + e.getMessage());
		}
	}

	public void actionDetect(Camera.PreviewCallback callback) {
		if (mCamera != null) {
			mCamera.setPreviewCallback(callback);
		}
	}

	public void closeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			// The callback is removed before release so that no frame reaches a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}
}
