/*
 * Shows the bundled show_chart.html in a WebView and lays a back button over it, at the top right
 * of the parent RelativeLayout; tapping the button closes the screen.
 */
package cn.obvatra.shca;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import util.Screen;

public class ShowChartActivity extends BaseActivity implements View.OnClickListener {
	
	private WebView webview;
	private RelativeLayout re_parents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		webview = (WebView) findViewById(R.id.webviewdisplay);
		setWebview(webview);
		
		myWebviewLoadUrl(webview, "show_chart.html", this);
		// Comes from the same main layout, and must be looked up before addview attaches the
		// button to it.
		re_parents = (RelativeLayout) findViewById(R.id.re_parents);
		addview();
	}
	
	private void addview(){
				
		ImageView imgview = new ImageView(this);
	    imgview.setImageResource(R.drawable.bt_back);
	    // Sizes are in dp scaled by screen density: at density 2.0 the button is 70×70 px, with a
	    // 40 px top margin and a 50 px right margin.
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (35*Screen.getdensity(this)),(int) (35*Screen.getdensity(this)));
	    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    // Keeps the default left and bottom margins and sets only the top and right ones.
	    params.setMargins(params.leftMargin, (int) (20*Screen.getdensity(this)), (int) (25*Screen.getdensity(this)), params.bottomMargin);
	    imgview.setLayoutParams(params);  
	    re_parents.addView(imgview);
	    
	    imgview.setOnClickListener(this);
	}
	
	private void setWebview(WebView webview){
		
		 webview.getSettings().setJavaScriptEnabled(true); //允许JavaScript
		 webview.getSettings().setSupportZoom(true);
		 webview.getSettings().setDomStorageEnabled(true);
		 webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		 WebSettings mSettings = webview.getSettings();  
	     mSettings.setSavePassword(false);
	     mSettings.setSaveFormData(false);
		 
	}
	
	/**
	 * The image is the only view given this listener, so any click here finishes the activity.
	 */
	@Override
	public void onClick(View v) {
		
		finish();
	}

}
