/*
 * An ImageView whose picture grows or shrinks with a two-finger pinch, by scaling one Matrix
 * around the pinch's focus point. Single-finger touches go to the normal ImageView handling.
 */
package cn.obvatra.shca.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * 可双指缩放的图片，显示在一个 PopupWindow 里
 */
public class ZoomableImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private PopupWindow parentPopwindow;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scales compound because postScale multiplies the existing matrix: two steps of
				// 1.1 give 1.21 overall.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				// setImageMatrix only takes effect under the MATRIX scale type. Until the first
				// pinch, the scale type from the layout applies.
				setScaleType(ScaleType.MATRIX);
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	public void setParentpopwind(PopupWindow popupWindow) {
		this.parentPopwindow = popupWindow;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// While more than one finger is down, the event is consumed here so the base view does not
		// also handle the pinch.
		if (event.getPointerCount() > 1) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
