// Stand-in for the Megvii liveness SDK: what is known of the face in one frame.
package com.megvii.livenessdetection.bean;

import android.graphics.RectF;

public class FaceInfo {
	/** 0..100, from the frame's brightness. */
	public float faceQuality;
	/** The face box, in fractions of the frame's width and height. */
	public RectF position;
}
