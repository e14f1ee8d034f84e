/*
 * Draws a green outline over the camera preview around the face that the liveness detector found
 * in the latest frame. setFaceInfo stores the face's position and requests a redraw, which
 * postInvalidate allows from any thread. onDraw then scales that position to the view's size.
 */
package cn.obvatra.shca.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.megvii.livenessdetection.DetectionFrame;

/**
 * 在预览上画出人脸框；前置摄像头的画面左右镜像
 */
public class FaceMask extends View {
	private final Paint paint = new Paint();
	private RectF faceRect;
	private boolean isFrontal = true;

	public FaceMask(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
	}

	public void setFrontal(boolean isFrontal) {
		this.isFrontal = isFrontal;
	}

	public void setFaceInfo(DetectionFrame frame) {
		// The position holds fractions of the frame from 0 to 1, since onDraw multiplies it by the
		// view's size. A null frame or a frame with no face clears the box.
		faceRect = frame == null || frame.getFaceInfo() == null ? null : frame.getFaceInfo().position;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (faceRect == null) {
			return;
		}
		// Mirroring flips x around the centre, so a face spanning 0.2 to 0.5 is drawn from 0.5 to
		// 0.8.
		float left = isFrontal ? 1 - faceRect.right : faceRect.left;
		float right = isFrontal ? 1 - faceRect.left : faceRect.right;
		canvas.drawRect(left * getWidth(), faceRect.top * getHeight(), right * getWidth(), faceRect.bottom * getHeight(), paint);
	}
}
