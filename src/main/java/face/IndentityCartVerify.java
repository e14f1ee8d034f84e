/*
 * Photographs both sides of an ID card with the system camera and saves each side as a JPEG under
 * images/. The "side" extra picks the start: 0 or absent begins with the front and then continues
 * to the back, while any other value photographs only the back. A cancelled capture, or a photo
 * that cannot be read, finishes the activity without setting a result.
 */
package face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import cn.obvatra.shca.HomeActivity;
import cn.obvatra.shca.data.Const;

import util.Util;

/**
 * 身份证正反面拍照：先正面（请求码 12）再反面（13），保存到 images/ 后返回结果 3
 */
public class IndentityCartVerify extends Activity {
	public static final int RESULT_SAVED = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean front = getIntent().getIntExtra("side", 0) == 0;
		HomeActivity.callCamera(front, front ? Const.INDENTIY_FONT_NAME : Const.INDENTIY_BACK_NAME, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean front = requestCode == 12;
		String name = front ? Const.INDENTIY_FONT_NAME : Const.INDENTIY_BACK_NAME;
		Bitmap bitmap = BitmapFactory.decodeFile(Util.getOutputPhotoFile(name, this).getAbsolutePath());
		// If the full-size file cannot be decoded, the thumbnail the camera may return in the
		// "data" extra is used instead.
		if (bitmap == null && data != null) {
			bitmap = (Bitmap) data.getParcelableExtra("data");
		}
		if (resultCode != RESULT_OK || bitmap == null) {
			finish();
			return;
		}
		Util.saveFile(this, bitmap, name, true, null, -1);
		if (front) {
			HomeActivity.callCamera(false, Const.INDENTIY_BACK_NAME, this);
		} else {
			setResult(RESULT_SAVED);
			finish();
		}
	}
}
