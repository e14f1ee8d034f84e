// Stand-in for the Megvii liveness SDK (not served by any registry): detection settings.
package com.megvii.livenessdetection;

public class DetectionConfig {
	/** Milliseconds an action may take before it fails with TIMEOUT. */
	public final long timeout;

	private DetectionConfig(Builder builder) {
		timeout = builder.timeout;
	}

	public static class Builder {
		private long timeout = 10000;

		public DetectionConfig build() {
			return new DetectionConfig(this);
		}
	}
}
