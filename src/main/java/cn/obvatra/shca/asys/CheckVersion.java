/*
 * Checks the server for a newer app build and a newer bundle of web content. doInBackground reads
 * the local web-content version from version.txt when that file exists, posts device and app
 * details, parses the JSON reply into fields and passes the remote version code to
 * publishProgress. onProgressUpdate then runs on the UI thread and offers an update dialog or, if
 * requested, an up-to-date dialog. onPostExecute compares the remote web-content version with the
 * local one and restarts UpdateService with its download address when the remote version is
 * higher. The fields filled in the background step are read by the later UI-thread steps.
 */
package cn.obvatra.shca.asys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import cn.obvatra.shca.R;
import cn.obvatra.shca.app.MyApplication;
import cn.obvatra.shca.data.Const;
import cn.obvatra.shca.myview.EnsureDialog;
import cn.obvatra.shca.myview.MycustomDialog;
import cn.obvatra.shca.service.UpdateService;
import cn.obvatra.shca.util.Config;
import cn.obvatra.shca.util.FileUtil;
import cn.obvatra.shca.util.HttpGetPost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import util.LogUtils;

public class CheckVersion extends AsyncTask<Void, Integer, String> {

	private String returnResult = "";
	private String apkPath;
	private int newVerCode = 0;
	private String versionname ;
	private int navid = 0 ;
	private Context context = null;
	private boolean showcustomdialog = false ;
	int navVersion = 0;
	String navId = "0" ;
	private HashMap<String, String> params = new HashMap<String, String>();
	private int netnaversion ;
	private String netnadownurl;
	private String navAddress;
	/**
	 * navVersion starts as the installed version code, so when version.txt is missing or
	 * unreadable, that version code is sent and compared as the web-content version.
	 */
	public CheckVersion(Context context) {
		this.context = context;
		navVersion = Config.getVerCode(context);
	}
	
	/**
	 * Fluent setter; when true, a check that finds no newer build also shows a dialog, and
	 * otherwise nothing is shown in that case.
	 */
	public CheckVersion showcustomdialog(boolean showcustomdialog) {
		this.showcustomdialog = showcustomdialog;
		return this;
	}

	@Override
	protected String doInBackground(Void... args) {

		File file = new File(FileUtil.getLocalSourcePath(context) + "version.txt");
		if(file.exists()) {
			try {
				FileInputStream input = new FileInputStream(file);
				// The file is read with a single read call into a buffer sized by available(); IO
				// and JSON failures are printed, and navVersion and navId keep whatever values
				// they already had.
				byte buffer[] = new byte[input.available()];
				input.read(buffer);
				input.close();
				// The buffer is parsed once for each key, and navVersion is stored as a string and
				// converted here, e.g. {"navVersion":"3","navId":"7"} gives navVersion 3 and navId
				// "7".
				navVersion = Integer.parseInt((new JSONObject(new String(buffer))).getString("navVersion"));
				LogUtils.log("ycy navVersion:"+navVersion);
				navId = (new JSONObject(new String(buffer))).getString("navId");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		params.put("deviceid", MyApplication.mDeviceID);
		params.put("versionCode", "" + Config.getVerCode(context));
		params.put("packagename", Config.getPackageName(context));
		params.put("versionName", Config.getVerName(context));
		params.put("phonenumber", Config.getPhoneNumber(context));
		params.put("osversion", Build.VERSION.RELEASE);  
		params.put("model", Build.MODEL);
		params.put("navVersion", ""+navVersion);
		try {
			System.out.println("checkVersionparams:"+params);
			returnResult = HttpGetPost.httpPost("https://api.customer.example/app.php?module=app_update",params);
			System.out.println("checkVersion:"+returnResult);
			Log.v("ycy", "checkVersionsss:"+returnResult);
			// A network error, a missing key or a non-numeric value is caught below and printed,
			// which skips publishProgress, so no dialog appears and netnaversion stays 0.
			JSONObject obj = new JSONObject(returnResult);
			if (obj != null) {
				newVerCode = Integer.parseInt(obj.getString("versionCode"));
				apkPath = obj.getString("appDownUrl");
				versionname = obj.getString("versionName");
				// The key is read as spelled, "navVerison", and its value must be a numeric
				// string.
				netnaversion = Integer.parseInt(obj.getString("navVerison"));
				netnadownurl = obj.getString("navDownUrl");
				publishProgress(newVerCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.v("ycy","netnaversion:"+netnaversion+",navVersion:"+navVersion);
		// Only a strictly higher remote value starts the service: remote 5 against local 3 passes
		// the navDownUrl address as the "apkPath" extra, and a failed request leaves netnaversion
		// at 0.
		if(netnaversion>navVersion){
			Log.v("ycy","netnaversion:"+netnaversion+",navVersion:"+navVersion);
			Intent service = new Intent(context, UpdateService.class);
			service.putExtra("apkPath", netnadownurl);
			// Stopping before starting means a running UpdateService is torn down and created
			// again for this address.
			context.stopService(service);
			context.startService(service);
			System.out.println("更新HTML5·······");
		}
		super.onPostExecute(result);
	}

	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		int versionCode = Config.getVerCode(context);
		// values[0] is the server's versionCode, and only a strictly higher one offers the update,
		// with apkPath handed to EnsureDialog under STATUS_UPDATE_APK; the up-to-date text joins
		// the app version code and navVersion with a dot, so 12 and 3 show as 12.3.
		if (values[0] > versionCode) {
			EnsureDialog ed = EnsureDialog.createEnsuredialog(context, R.style.dialog);
			ed.show();
			ed.seterrmsg("最新版本" + versionname + "可以更新！");
			ed.setstatus(Const.STATUS_UPDATE_APK, apkPath);
		} else {
			if (showcustomdialog) {
				MycustomDialog dialog = MycustomDialog.createdialog(context, R.style.dialog);
				dialog.show();
				dialog.setString("已是最新版本，当前版本号：" + versionCode + "." + navVersion);
			}
		}
	}

}
