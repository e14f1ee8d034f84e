/*
 * Chooses the liveness actions for one check and updates the prompt views as each action begins.
 * detectionTypeInit picks three distinct actions out of six. animationInit loads each action's
 * picture into a map that changeType reads, and a lock guards that map because loading runs on
 * another thread. viewsInit must run before changeType or handleNotPass, since both write to the
 * tips text. mCurShowIndex starts at -1, so the first action shown is index 0.
 */
package util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obvatra.shca.R;

import com.megvii.livenessdetection.Detector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 检测动作的选择和提示
 */
public class IDetection {
	private static final int STEP_COUNT = 3;
	public int mCurShowIndex = -1;
	public ArrayList<Detector.DetectionType> mDetectionSteps;
	private final Activity mContext;
	private final View rootView;
	private TextView mTipsText;
	private final HashMap<Detector.DetectionType, Drawable> mDrawables = new HashMap<Detector.DetectionType, Drawable>();

	public IDetection(Activity context, View rootView) {
		this.mContext = context;
		this.rootView = rootView;
	}

	public void viewsInit() {
		mTipsText = (TextView) rootView.findViewById(R.id.error_type);
	}

	/** Loads each action's picture; run off the UI thread. */
	public void animationInit() {
		for (Detector.DetectionType type : actions()) {
			Drawable drawable = mContext.getResources().getDrawable(getDrawRes(type));
			// Locking each put separately lets changeType read finished entries while later ones
			// are still loading.
			synchronized (mDrawables) {
				mDrawables.put(type, drawable);
			}
		}
	}

	private static ArrayList<Detector.DetectionType> actions() {
		ArrayList<Detector.DetectionType> list = new ArrayList<Detector.DetectionType>();
		list.add(Detector.DetectionType.BLINK);
		list.add(Detector.DetectionType.MOUTH);
		list.add(Detector.DetectionType.POS_PITCH_UP);
		list.add(Detector.DetectionType.POS_PITCH_DOWN);
		list.add(Detector.DetectionType.POS_YAW_LEFT);
		list.add(Detector.DetectionType.POS_YAW_RIGHT);
		return list;
	}

	/** Picks STEP_COUNT different actions in random order. */
	public void detectionTypeInit() {
		ArrayList<Detector.DetectionType> list = actions();
		Collections.shuffle(list);
		// subList is copied because it is only a view of the shuffled list.
		mDetectionSteps = new ArrayList<Detector.DetectionType>(list.subList(0, STEP_COUNT));
	}

	/** Shows the action's word, picture and time in the layout. */
	public void changeType(Detector.DetectionType type, long remainingTime, LinearLayout layout) {
		mCurShowIndex++;
		Drawable drawable;
		synchronized (mDrawables) {
			drawable = mDrawables.get(type);
		}
		ImageView image = (ImageView) layout.findViewById(R.id.detection_step_image);
		// If the picture has not been loaded yet, the resource is loaded directly here instead.
		if (drawable != null) {
			image.setImageDrawable(drawable);
		} else {
			image.setImageResource(getDrawRes(type));
		}
		((TextView) layout.findViewById(R.id.detection_step_name)).setText(getDetectionName(type));
		((TextView) layout.findViewById(R.id.detection_step_timeout)).setText(remainingTime + "");
		// Clearing the tip removes any hint left over from the previous action.
		mTipsText.setText("");
		layout.setVisibility(View.VISIBLE);
	}

	public String getDetectionName(Detector.DetectionType type) {
		switch (type) {
			case BLINK: return "眨眼";
			case MOUTH: return "张嘴";
			case POS_PITCH_UP: return "缓慢抬头";
			case POS_PITCH_DOWN: return "缓慢低头";
			case POS_YAW_LEFT: return "向左转头";
			case POS_YAW_RIGHT: return "向右转头";
			default: return "";
		}
	}

	private int getDrawRes(Detector.DetectionType type) {
		switch (type) {
			case BLINK: return R.drawable.eye_open_closed;
			case MOUTH: return R.drawable.mouth_open_closed;
			case POS_PITCH_UP: return R.drawable.head_up;
			case POS_PITCH_DOWN: return R.drawable.head_down;
			// Both yaw directions, and any other type, share one picture.
			default: return R.drawable.head_yaw;
		}
	}

	/** A hint for a frame that did not pass: code 1 means no face was seen. */
	public void handleNotPass(long code) {
		// Any code other than 1 gets the general hint to keep facing the screen.
		mTipsText.setText(code == 1 ? "请让我看到您的正脸" : "请保持正脸对准屏幕");
	}

	public void onDestroy() {
		synchronized (mDrawables) {
			mDrawables.clear();
		}
	}
}
