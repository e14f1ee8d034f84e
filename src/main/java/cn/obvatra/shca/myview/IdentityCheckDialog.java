/*
 * Dialog with a single confirm button. Pressing it closes the dialog and asks the hosting screen
 * to show a large image for a file name. createIdentityCheckDialog caches one instance per Context
 * in a static field. The file name is also static, so every instance shares it. The Context passed
 * in must be a FaceReconginVerify, because onClick casts it to call showBigimage.
 */
package cn.obvatra.shca.myview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obvatra.shca.R;

import face.FaceReconginVerify;

/**
 * 查看大图对话框
 */
public class IdentityCheckDialog extends Dialog implements
		android.view.View.OnClickListener {
	private static IdentityCheckDialog dialog;
	Context context;
	private PopupWindow popwindow;
	/**
	 * Static, so it holds the name from the most recent create call, whichever dialog later uses
	 * it.
	 */
	static String myfileName;

	/**
	 * The dialog is kept while the context stays the same; another context gets a new one. The
	 * static file name is updated on every call, even when an existing dialog is returned.
	 */
	public static IdentityCheckDialog createIdentityCheckDialog(Context context, int ThemeResourceId, String fileName) {
		myfileName = fileName;
		if (dialog == null || dialog.context != context) {
			dialog = new IdentityCheckDialog(context, ThemeResourceId);
		}
		return dialog;
	}

	private IdentityCheckDialog(Context context) {
		super(context);
		this.context = context;
	}

	private IdentityCheckDialog(Context context, int ThemeResourceId) {
		super(context, ThemeResourceId);
		this.context = context;
	}

	private IdentityCheckDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.identity_check_dialog_view);
		TextView tv_ensure = (TextView) findViewById(R.id.tv_ensure);
		tv_ensure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed first, then the latest myfileName is handed to the host, which
		// must be a FaceReconginVerify or the cast throws ClassCastException.
		this.dismiss();
		((FaceReconginVerify)context).showBigimage(myfileName);
	}

}
