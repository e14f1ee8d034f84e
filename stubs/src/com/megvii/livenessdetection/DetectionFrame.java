// Stand-in for the Megvii liveness SDK: one preview frame (NV21) with its face information.
package com.megvii.livenessdetection;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.megvii.livenessdetection.bean.FaceInfo;

import java.io.ByteArrayOutputStream;

public class DetectionFrame {
	private final byte[] data;
	private final int width;
	private final int height;
	private final FaceInfo faceInfo;

	DetectionFrame(byte[] data, int width, int height, FaceInfo faceInfo) {
		this.data = data;
		this.width = width;
		this.height = height;
		this.faceInfo = faceInfo;
	}

	public FaceInfo getFaceInfo() {
		return faceInfo;
	}

	/** The frame as a JPEG. */
	public byte[] getCroppedFaceImageData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new YuvImage(data, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 90, out);
		return out.toByteArray();
	}
}
