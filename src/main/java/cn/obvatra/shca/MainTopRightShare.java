package cn.obvatra.shca;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Share panel. A touch that no child view consumes closes it.
 */
public class MainTopRightShare extends BaseActivity implements View.OnClickListener {
	
	private SharedPreferences preferences;// 声明接口文件
	private SharedPreferences.Editor editor;// 声明文件编辑器

	public static String oauthConsumeKey = "YOUR_TENCENT_WEIBO_APP_KEY";// 腾讯回传信息key
	public static String oauthConsumerSecret = "YOUR_TENCENT_WEIBO_APP_SECRET";// 腾讯微笔记key（软件key）

	private LinearLayout share_xinlang, share_more, share_tengxun;// 新浪微博，更多分享，腾讯微博按钮

	private String goodsName;// 商品名称
	private String url = null;

	public static String file = "fhsh";// 文件名

	private String token;
	private String token_secret;
	private String oauthCallback = "null";
	private final String TOKEN_KEY = "token";
	private final String TOKEN_SECRET_KEY = "token_secret";
	private final String CLIENT_IP = "127.0.0.1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main_top_right_share);

		// goodsName and url are null when the starting Intent lacks these extras.
		goodsName = getIntent().getStringExtra("goodsName");// 获取从首页传递来的商品名

		url = getIntent().getStringExtra("url");

		System.out.println("goodsName="+goodsName+"url="+url);
		
		share_xinlang = (LinearLayout) findViewById(R.id.share_xinlang);
		share_tengxun = (LinearLayout) findViewById(R.id.share_tengxun);
		share_more = (LinearLayout) findViewById(R.id.share_more);

		share_xinlang.setOnClickListener(this);
		share_tengxun.setOnClickListener(this);
		share_more.setOnClickListener(this);

		// The token pair is read from the private "fhsh" preferences under "token" and
		// "token_secret". Missing keys give "".
		preferences = this.getSharedPreferences(file,Context.MODE_PRIVATE);// 记录腾讯登陆标示

		token = preferences.getString(TOKEN_KEY, "");// 打开文件获取腾讯登陆标志
		token_secret = preferences.getString(TOKEN_SECRET_KEY, "");// 打开文件获取腾讯登陆标志

		if (token != null && !token.equals("") && !token_secret.equals("") && token_secret != null) {
		}
}

	@Override
	public boolean onTouchEvent(MotionEvent event) {// 关闭当前界面
		this.finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (v.getId() == R.id.share_more) {
			intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, goodsName + " " + url);
			intent = Intent.createChooser(intent, "分享");
		} else {
			// the service's web share page takes the address and the title
			String page = v.getId() == R.id.share_xinlang ? "http://service.weibo.com/share/share.php?"
					: "http://share.v.t.qq.com/index.php?c=share&a=index&";
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page + "url=" + Uri.encode(url) + "&title=" + Uri.encode(goodsName)));
		}
		startActivity(intent);
		this.finish();
	}
}
