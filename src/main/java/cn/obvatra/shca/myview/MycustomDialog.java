/*
 * Message dialog with one confirm button, whose message text is set through setString.
 * createdialog reuses a single static instance while the Context stays the same. By default,
 * confirm only hides the dialog. After finish(activity), confirm dismisses the dialog and finishes
 * that activity instead. setString needs onCreate to have run, because tv_msg is bound there on
 * the dialog's first show.
 */
package cn.obvatra.shca.myview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import cn.obvatra.shca.R;

public class MycustomDialog extends Dialog implements
		android.view.View.OnClickListener {
	private static MycustomDialog dialog = null;
	private TextView tv_msg;
	private boolean finishactivity=false;
	private Activity activity;
	private Context context;
	/**
	 * This constructor and the three-argument one leave context null. A dialog built with them is
	 * never matched, and so never reused, by createdialog.
	 */
	public MycustomDialog(Context context) {
		super(context);
	}

	public MycustomDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public MycustomDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public void setString(String string){
		tv_msg.setText(string);
	}
	
	/**
	 * Returns the shared instance while the context stays the same; another context (a new
	 * screen) gets a new one.
	 */
	public static MycustomDialog createdialog(Context context, int theme) {
		if (dialog == null || dialog.context != context) {
			dialog = new MycustomDialog(context, theme);
		}
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydialog_view);
		TextView tv_hint = (TextView) findViewById(R.id.tv_hint);
		TextView tv_ensure = (TextView) findViewById(R.id.tv_ensure);
		tv_msg = (TextView) findViewById(R.id.tv_errmsg);
		tv_ensure.setOnClickListener(this);
		TextPaint tp = tv_hint.getPaint();
		tp.setFakeBoldText(true); // 设置为粗体
		// Tapping outside cancels the dialog without calling onClick, so the finish path is not
		// taken then.
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		if (!finishactivity) {
			// hide keeps the window and views, so the next show makes them visible again without
			// running onCreate.
			hide();
		}else{
			dismiss();
			activity.finish();
		}
	}

	//设置结束的activity
	public void finish(Activity activity){
		// The flag is never cleared. From now on every confirm on this dialog finishes the activity.
		this.finishactivity=true;
		this.activity=activity;
	}
}
