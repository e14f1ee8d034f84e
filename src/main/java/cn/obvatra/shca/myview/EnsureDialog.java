package cn.obvatra.shca.myview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obvatra.shca.R;
import cn.obvatra.shca.data.Const;
import cn.obvatra.shca.service.UpdateService;

import face.FaceActivity;

/**
 * 自定义确定对话框
 */
public class EnsureDialog extends Dialog implements
		android.view.View.OnClickListener {
	/**
	 * One shared instance per context. createEnsuredialog returns it while the context stays the
	 * same, and makes a new one for another context (a new screen).
	 */
	private static EnsureDialog dialog;
	private Context context;
	private boolean flag=false;
	private int status=-1;
	private String url="";

	private EnsureDialog(Context context) {
		super(context);
		this.context = context;
	}

	public EnsureDialog(Context context, int ThemeResourceId) {
		super(context,ThemeResourceId);
		this.context = context;
	}

	private EnsureDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	public static EnsureDialog createEnsuredialog(Context context,
			int ThemeResourceId) {
		if (dialog != null && dialog.context == context) {
			return dialog;
		}
		dialog = new EnsureDialog(context,ThemeResourceId);
		return dialog;

	}

	private TextView tv_errmsg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ensure_dialog_view);
		TextView tv_concel = (TextView) findViewById(R.id.tv_concel);
		TextView tv_ensure = (TextView) findViewById(R.id.tv_ensure);
		tv_errmsg = (TextView) findViewById(R.id.tv_errmsg);
		tv_concel.setOnClickListener(this);
		tv_ensure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ensure:

			this.dismiss();
			// STATUS_UPDATE_APK starts UpdateService with url as "apkPath". Any other status,
			// including the initial -1, opens FaceActivity and finishes the host.
			switch (status) {
			case Const.STATUS_UPDATE_APK://下载更新
				Intent intent = new Intent(context,
						UpdateService.class);
				intent.putExtra("apkPath", url);
				// Stopping first makes the start create the service anew with the new extra.
				context.stopService(intent);
				context.startService(intent);
				break;

			default:
				// The context must be an Activity, since it is cast here to start FaceActivity and
				// to finish.
				Intent newfaceactivity = new Intent(context,FaceActivity.class);
				newfaceactivity.putExtra("isnew", flag);
				((Activity) context).startActivity(newfaceactivity);// 打开人脸图像搜集的主界面
				((Activity) context).finish();
				break;
			}
			break;

		case R.id.tv_concel:
			this.dismiss();
			break;

		default:
			break;
		}
	}
	
	public void setflag(boolean flag){
		this.flag=flag;
	}
	// 设置错误提示信息
	public void seterrmsg(String errmsg) {
		// tv_errmsg is assigned in onCreate, so call this only after the dialog has been shown
		// once.
		tv_errmsg.setText(errmsg);
	}
	
	/**
	 * STATUS_UPDATE_APK means download the update at url; see onClick.
	 */
	public void setstatus(int status,String url){
		this.status=status;
		this.url=url;
	}
}
