package util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与密度
 */
public class Screen {
	public static int mWidth;
	public static int mHeight;

	public static void initialize(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
	}

	public static float getdensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
