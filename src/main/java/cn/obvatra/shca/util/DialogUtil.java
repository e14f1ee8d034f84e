/*
 * Shows a message that cannot be cancelled, whose only button finishes the owning activity. That
 * activity should call onDestroy from its own onDestroy, so a dialog still showing is dismissed
 * along with its window.
 */
package cn.obvatra.shca.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 提示框，确定后关闭当前界面
 */
public class DialogUtil {
	private final Activity activity;
	private AlertDialog alertDialog;

	public DialogUtil(Activity activity) {
		this.activity = activity;
	}

	public void showDialog(String message) {
		alertDialog = new AlertDialog.Builder(activity).setTitle(message).setCancelable(false)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}

	public void onDestroy() {
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}
}
