// Stand-in for the Megvii liveness SDK (not served by any registry): detection settings.
package com.megvii.livenessdetection;

public class DetectionConfig {
	public final float pitchAngle;
	public final float yawAngle;
	/** Milliseconds an action may take before it fails with TIMEOUT. */
	public final long timeout;

	private DetectionConfig(Builder builder) {
		pitchAngle = builder.pitchAngle;
		yawAngle = builder.yawAngle;
		timeout = builder.timeout;
	}

	public static class Builder {
		private float pitchAngle = 0.17f;
		private float yawAngle = 0.17f;
		private long timeout = 10000;

		public DetectionConfig build() {
			return new DetectionConfig(this);
		}
	}
}
