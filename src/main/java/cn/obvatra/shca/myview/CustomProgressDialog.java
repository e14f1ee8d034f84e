/*
 * A loading dialog built from the given theme and its own layout, which a touch outside it does
 * not close.
 */
package cn.obvatra.shca.myview;

import android.app.Dialog;
import android.content.Context;

import cn.obvatra.shca.R;

/**
 * 加载中对话框
 */
public class CustomProgressDialog extends Dialog {
	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.customprogressdialog);
		setCanceledOnTouchOutside(false);
	}
}
