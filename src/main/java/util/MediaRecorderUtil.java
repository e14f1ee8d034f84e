/*
 * Records the liveness check from an already open camera into video/<session>.mp4 under
 * Const.dirName. Call prepareVideoRecorder, then call start only if it returned true.
 * releaseMediaRecorder ends the recording and gives the camera back to the app.
 */
package util;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import cn.obvatra.shca.data.Const;

import java.io.File;

/**
 * 检测过程录像，文件以会话命名
 */
public class MediaRecorderUtil {
	private final Camera mCamera;
	private final String mSession;
	private MediaRecorder mMediaRecorder;

	public MediaRecorderUtil(Activity activity, Camera camera, String session) {
		this.mCamera = camera;
		this.mSession = session;
	}

	public boolean prepareVideoRecorder() {
		try {
			mMediaRecorder = new MediaRecorder();
			// The camera must be unlocked before MediaRecorder can use it. releaseMediaRecorder
			// locks it again.
			mCamera.unlock();
			mMediaRecorder.setCamera(mCamera);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// MediaRecorder requires this order: sources before the profile, and the output file
			// before prepare.
			mMediaRecorder.setProfile(CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_LOW));
			File dir = new File(Const.dirName, "video");
			dir.mkdirs();
			mMediaRecorder.setOutputFile(new File(dir, mSession + ".mp4").getAbsolutePath());
			mMediaRecorder.prepare();
			return true;
		} catch (Exception e) {
			LogUtils.log("prepareVideoRecorder:" + e.getMessage());
			releaseMediaRecorder();
			return false;
		}
	}

	public void start() {
		if (mMediaRecorder != null) {
			mMediaRecorder.start();
		}
	}

	public void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			mCamera.lock();
		}
	}
}
