/*
 * Downloads the file named by the "apkPath" extra into the app's external folder on a worker
 * thread. An .apk is then handed to the package installer, and anything else is unzipped into that
 * same folder. Each request stops itself by its own startId when its work ends, so overlapping
 * requests do not end one another early.
 */
package cn.obvatra.shca.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import cn.obvatra.shca.util.FileUtil;
import cn.obvatra.shca.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;

import util.LogUtils;

/**
 * 下载 "apkPath"：apk 交给安装器，页面压缩包解压到本地资源目录，然后结束服务
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String apkPath = intent == null ? null : intent.getStringExtra("apkPath");
		if (apkPath == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String dir = FileUtil.getLocalSourcePath(UpdateService.this);
				// The local file takes the last path segment of the URL as its name, so a later
				// download with the same name overwrites it.
				File file = new File(dir, apkPath.substring(apkPath.lastIndexOf("/") + 1));
				if (FileUtil.FileDownload(apkPath, file.getAbsolutePath())) {
					if (file.getName().toLowerCase().endsWith(".apk")) {
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						// NEW_TASK is required because the installer is started from a Service
						// rather than an Activity.
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(install);
					} else {
						try {
							new ZipUtil().unZipByInput(new FileInputStream(file), dir);
						} catch (Exception e) {
							LogUtils.log("unzip:" + e.getMessage());
						}
					}
				}
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}
}
