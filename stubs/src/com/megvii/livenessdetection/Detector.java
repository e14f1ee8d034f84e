// Stand-in for the Megvii liveness SDK and its native model. A frame's face quality is its mean
// luminance; a frame of quality above MIN_QUALITY counts as a face. An action passes after
// FRAMES_PER_ACTION such frames and fails with TIMEOUT when it runs past the configured time.
package com.megvii.livenessdetection;

import android.content.Context;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Base64;

import com.megvii.livenessdetection.bean.FaceIDDataStruct;
import com.megvii.livenessdetection.bean.FaceInfo;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class Detector {
	public enum DetectionType {
		NONE, BLINK, MOUTH, POS_PITCH_UP, POS_PITCH_DOWN, POS_YAW_LEFT, POS_YAW_RIGHT, DONE
	}

	public enum DetectionFailedType {
		ACTIONBLEND, NOTVIDEO, TIMEOUT, FACENOTCONTINUOUS
	}

	public interface DetectionListener {
		DetectionType onDetectionSuccess(DetectionFrame frame);

		void onDetectionFailed(DetectionFailedType type);

		/** result is 0 when the frame shows a face, 1 when it does not. */
		void onFrameDetected(long result, DetectionFrame frame);
	}

	static final int FRAMES_PER_ACTION = 5;
	static final int MIN_QUALITY = 40;

	private final DetectionConfig config;
	private DetectionListener listener;
	private DetectionType type = DetectionType.NONE;
	private long actionStart;
	private int actionFrames;
	private DetectionFrame lastFrame;
	private final List<DetectionFrame> validFrames = new ArrayList<DetectionFrame>();

	public Detector(DetectionConfig config) {
		this.config = config;
	}

	/** 0 when the model was read, -1 without one. */
	public int init(Context context, byte[] model, String a, String b, String c) {
		return model != null && model.length > 0 ? 0 : -1;
	}

	public void setDetectionListener(DetectionListener listener) {
		this.listener = listener;
	}

	public void reset() {
		type = DetectionType.NONE;
		actionFrames = 0;
		lastFrame = null;
		validFrames.clear();
	}

	public void changeDetectionType(DetectionType type) {
		this.type = type;
		actionFrames = 0;
		actionStart = SystemClock.uptimeMillis();
	}

	public synchronized void doDetection(byte[] data, int width, int height, int angle) {
		if (listener == null || data == null || data.length < width * height) {
			return;
		}
		long sum = 0;
		for (int i = 0; i < width * height; i++) {
			sum += data[i] & 0xff;
		}
		FaceInfo info = new FaceInfo();
		info.faceQuality = sum * 100f / (255f * width * height);
		info.position = new RectF(0.25f, 0.2f, 0.75f, 0.8f);
		boolean face = info.faceQuality > MIN_QUALITY;
		DetectionFrame frame = new DetectionFrame(data.clone(), width, height, face ? info : null);
		listener.onFrameDetected(face ? 0 : 1, frame);
		if (type == DetectionType.NONE || type == DetectionType.DONE) {
			return;
		}
		if (SystemClock.uptimeMillis() - actionStart > config.timeout) {
			type = DetectionType.NONE;
			listener.onDetectionFailed(DetectionFailedType.TIMEOUT);
			return;
		}
		if (face && ++actionFrames >= FRAMES_PER_ACTION) {
			lastFrame = frame;
			validFrames.add(frame);
			changeDetectionType(listener.onDetectionSuccess(frame));
		}
	}

	public FaceIDDataStruct getFaceIDDataStruct() {
		FaceIDDataStruct struct = new FaceIDDataStruct();
		if (lastFrame != null) {
			byte[] best = lastFrame.getCroppedFaceImageData();
			struct.images.put("image_best", best);
			try {
				struct.delta = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(best), Base64.NO_WRAP);
			} catch (Exception e) {
				struct.delta = "";
			}
		}
		return struct;
	}

	public List<DetectionFrame> getValidFrame() {
		return validFrames;
	}

	public void release() {
		listener = null;
		reset();
	}
}
