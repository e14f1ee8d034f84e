// Stand-in for the Megvii liveness SDK: one preview frame (NV21) with its face information.
package com.megvii.livenessdetection;

import android.graphics.Bitmap;
import android.graphics.Color;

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

	/** The frame's luminance as a grey JPEG. */
	public byte[] getCroppedFaceImageData() {
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int y = data[i] & 0xff;
			pixels[i] = Color.rgb(y, y, y);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
