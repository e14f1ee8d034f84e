/*
 * Plays the voice prompt for each liveness action, keeping at most one MediaPlayer alive. doPlay
 * releases any previous player before creating the next. setOnCompletionListener attaches to the
 * player that exists now, so it must follow doPlay to chain a second prompt after the first ends.
 */
package face;

import android.content.Context;
import android.media.MediaPlayer;

import cn.obvatra.shca.R;

import com.megvii.livenessdetection.Detector;

/**
 * 动作的语音提示
 */
public class IMediaPlayer {
	public MediaPlayer mMediaPlayer;
	private final Context mContext;

	public IMediaPlayer(Context context) {
		this.mContext = context;
	}

	public void reset() {
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnCompletionListener(null);
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public void doPlay(int rawId) {
		reset();
		// getSoundRes returns -1 for types without a sound. In that case the old player is still
		// released, but nothing new plays.
		if (rawId == -1) {
			return;
		}
		// MediaPlayer.create returns null when the resource cannot be prepared, which leaves
		// mMediaPlayer null and silent.
		mMediaPlayer = MediaPlayer.create(mContext, rawId);
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	/** When the current prompt ends, the prompt of type plays. */
	public void setOnCompletionListener(final Detector.DetectionType type) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					doPlay(getSoundRes(type));
				}
			});
		}
	}

	public int getSoundRes(Detector.DetectionType type) {
		switch (type) {
			case BLINK: return R.raw.detection_type_eye_blink;
			case MOUTH: return R.raw.detection_type_mouth_open;
			case POS_PITCH_UP: return R.raw.detection_type_pitch_up;
			case POS_PITCH_DOWN: return R.raw.detection_type_pitch_down;
			case POS_YAW_LEFT: return R.raw.detection_type_yaw_left;
			case POS_YAW_RIGHT: return R.raw.detection_type_yaw_right;
			default: return -1;
		}
	}

	public void close() {
		reset();
	}
}
