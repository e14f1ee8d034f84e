/*
 * Runs a face-and-ID verification flow inside a WebView that shows local HTML pages. The pages
 * call back in two ways: by navigating to URLs that start with Const.BRIDGEHEAD, which
 * loadResource parses, or through the VerifyBridge JavaScript interface. Camera, gallery and
 * ID-card results come back through onActivityResult and are turned into watermarked images saved
 * under images/. Their file names are kept in shared preferences ("faceAndIndentity",
 * "indenity_img") so that onPageFinished can restore them on any later page. postimgs uploads both
 * images, and onResultSuccess and onResultError push the returned verification code or an error
 * back to the page. The upload URL also serves the md5 code lookup, and isGetVerify tells the two
 * requests apart.
 */
package face;

import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvatra.shca.BaseActivity;
import cn.obvatra.shca.HomeActivity;
import cn.obvatra.shca.R;
import cn.obvatra.shca.app.MyApplication;
import cn.obvatra.shca.data.Const;
import cn.obvatra.shca.data.HandleRequest;
import cn.obvatra.shca.data.JSAndroiJavaDataAsys;
import cn.obvatra.shca.myview.CustomProgressDialog;
import cn.obvatra.shca.myview.EnsureDialog;
import cn.obvatra.shca.myview.IdentityCheckDialog;
import cn.obvatra.shca.myview.MycustomDialog;
import cn.obvatra.shca.util.FileUtil;
import cn.obvatra.shca.util.Fileupload;
import cn.obvatra.shca.view.ZoomableImageView;
import cn.obvatra.shca.webv.MyWebViewClient;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import face.listener.UpLoadListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import util.LogUtils;
import util.Screen;
import util.Util;

public class FaceReconginVerify extends BaseActivity implements UpLoadListener, View.OnClickListener{
    /**
     * Form field name under which postimgs sends the registered phone number read from the
     * "registPhoneNumber" preference.
     */
    public static final String MOBILE_NUMBER = "mobile";
    public static final String UPLOADIMG = "uploadimg";
    /**
     * Upload part keys. postimgs sends the merged ID image under UPLOAD_ID_SHOW and the
     * face-with-ID photo under FACE_AND_INDENTITY.
     */
    public static final String FACE_AND_INDENTITY = "uploadcardandid";
    public static final String UPLOAD_ID_CARD = "uploadidcard";
    public static final String UPLOAD_ID_SHOW = "uploadidshow";
    /**
     * Must stay different from SAVE_BACK_SUCCESS (14), because myHandler tells the two steps of
     * the ID chain apart by this code alone.
     */
    private static final int MERGE_INDENTITY_SUCCESS = 15;

    /**
     * Verification code shown to the user. onCreate loads it from the "faceVerfiy" preference,
     * both branches of onResultSuccess replace it, and both copyyanzhenma variants copy whatever
     * value it holds at that moment.
     */
    private String yzm;
    private String webAppUserId;
    private WebView webviewdata;
    private HandleRequest mHandleRequest;
    /**
     * Read only by the no-argument photoMerge; the threaded overload builds the same two paths
     * locally each time it runs.
     */
    private String frontPath = FileUtil.getLocalSourcePath(this) + "images/indentity_side_front.jpg";
    private String backPath = FileUtil.getLocalSourcePath(this) + "images/indentity_side_back.jpg";
    public static final int SAVE_BACK_SUCCESS = 14;
    private String mDeviceID;
    private String ztoapp_version;
    private MycustomDialog dialog;
    private int currentapiVersion;
    private String md5;
    private String faceMd5;

    /**
     * Name of the page currently shown. onCreate takes it from the "loadurl" extra, and the ID
     * chain and request 0 overwrite it when they switch pages.
     */
    private String loadurl = "faceRecoginShow.html";

    //身份证正反面
    private static final int SIDE_FRONT = 0;
    private static final int SIDE_BACK = 1;
    /**
     * A new dialog is created on every MERGE_INDENTITY_SUCCESS, so it always shows the merged
     * image name saved by the latest merge.
     */
    IdentityCheckDialog identityCheckDialog;
    /**
     * Camera output target. Both capture paths delete any existing file first, so a leftover photo
     * cannot be decoded by getBitmapfromCamera as if the camera had just written it.
     */
    File takePhotoFile;
    /**
     * Request codes 0, 1, 12 and 13 are also switched on in onActivityResult, so any new code must
     * avoid all six values.
     */
    private static final int CAPTURE_CODE = 8;
    private static final int IMAGE_CODE = 9;


    /**
     * Drives the ID-card chain. Request 13 saves the back photo with SAVE_BACK_SUCCESS. That
     * starts photoMerge on a worker thread, which saves with MERGE_INDENTITY_SUCCESS. That message
     * reloads faceRecoginShow.html and opens the check dialog on the merged image named in
     * "indenity_img".
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SAVE_BACK_SUCCESS:
                    System.out.println("SAVE_BACK_SUCCESS");
                    // Passing this handler as the target makes the worker thread's save report
                    // back with MERGE_INDENTITY_SUCCESS to the case below.
                    photoMerge(this, MERGE_INDENTITY_SUCCESS);
                    break;
                case MERGE_INDENTITY_SUCCESS:
                    myWebviewLoadUrl(webview, "faceRecoginShow.html", FaceReconginVerify.this);
                    loadurl = "faceRecoginShow.html";
                    // Closes the progress dialog that request 13 opened, once the whole
                    // save-merge-save chain has finished.
                    progressDialog.dismiss();
                    identityCheckDialog  = IdentityCheckDialog.createIdentityCheckDialog(FaceReconginVerify.this, R.style.dialog, Util.getFromshare(FaceReconginVerify.this, "indenity_img"));
                    // Any exception from show is printed and not rethrown, so a failed dialog ends
                    // the chain quietly after the page has already been reloaded.
                    try {
                        identityCheckDialog.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    private CustomProgressDialog progressDialog;
    private WebView webview;
    private EnsureDialog ensuredialog;
    private MycustomDialog customdialog;
    private boolean ismergeok = false;

    private GoogleApiClient client;

    /**
     * Receives the result of saveFaceAndIndentiy (code 3). The no-argument photoMerge posts code
     * 0, which has no case here.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            LogUtils.log("handlemessage");
            switch (msg.what){
                // Runs once the watermarked face-with-ID photo is saved. The name is persisted
                // only at this point, so indentiy_face_show.html can restore it in onPageFinished
                // after a reload.
                case 3:
                    LogUtils.log("loadUrlverify:"+loadurl );
                    Util.saveShare(FaceReconginVerify.this, "faceAndIndentity", faceAndIndentityName);
                    webview.loadUrl("javascript:refreshFaceAndindentity(" + jsString(faceAndIndentityName) + ")");
                    if(progressDialog!=null&&progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    showBigimage(faceAndIndentityName);

                    break;
                case 1:
                    webview.loadUrl("javascript:refreshFaceAndindentity(" + jsString(faceAndIndentityName) + ")");
                    break;
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        webview = (WebView) findViewById(R.id.webviewdisplay);//主页面显示webview
        webviewdata = (WebView) findViewById(R.id.webviewdata);//数据交互用的webview
        // Registers VerifyBridge under the name "faceverifyright". WebView calls
        // @JavascriptInterface methods on a background thread, which is why several bridge methods
        // post their dialog work with runOnUiThread.
        webview.addJavascriptInterface(new VerifyBridge(),"faceverifyright");
        // Skips the WebView cache, so every page load fetches the page again instead of showing a
        // stale copy.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        setWebview(webview);
        loadurl = getIntent().getStringExtra("loadurl");
        // A missing or empty "loadurl" extra falls back to faceRecoginShow.html.
        loadurl = TextUtils.isEmpty(loadurl)?"faceRecoginShow.html":loadurl;
        myWebviewLoadUrl(webview,loadurl, this);
        LogUtils.log("webview url:"+loadurl);
        yzm= Util.getFromshare(this,"faceVerfiy");
        md5=Util.getFromshare(this,"face_md5");
        progressDialog = new CustomProgressDialog(this, R.style.dialog);
        ensuredialog = new EnsureDialog(this,R.style.dialog);
        customdialog = new MycustomDialog(FaceReconginVerify.this,R.style.dialog);
        // addPush fills mDeviceID. It runs in onCreate before any page can issue the
        // checkVerifynumber or getnumber commands that put mDeviceID into their URLs.
        addPush();
        webview.setWebViewClient(new MyWebViewClient(this) {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // ERROR_UNKNOWN, and the host-lookup and connect errors that an offline device
                // reports, swap in no_network.html. The default handling still runs afterwards.
                if(errorCode==ERROR_UNKNOWN||errorCode==ERROR_HOST_LOOKUP||errorCode==ERROR_CONNECT){//无网络链接的情况
                    myWebviewLoadUrl(webview,"no_network.html",FaceReconginVerify.this);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                LogUtils.log("method: onLoadResource:" + Build.VERSION.SDK_INT);
                // On API 15 and below, bridge URLs are handled from onLoadResource; on newer
                // versions, from shouldOverrideUrlLoading below. Because the version split is the
                // same in both places, a given device handles each bridge URL in only one of the
                // two callbacks.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    loadResource(url, mHandleRequest);
                }
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Bridge URLs return false after handling; any other URL gets MyWebViewClient's
                // decision.
                boolean returnValue = false;
                LogUtils.log("method:shouldOverrideUrlLoading," + url);
                if (url. startsWith( Const.BRIDGEHEAD)) {
                    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                            LogUtils.log("shouldOverrideUrlLoading:" + url);
                            loadResource(url, mHandleRequest);
                    }
                } else {
                    returnValue = super.shouldOverrideUrlLoading(view, url);
                }
                return returnValue;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webviewdata.setVisibility(View.GONE);
                super.onPageFinished(view, url);
                // The restored values depend on the page. faceRecoginShow.html gets the phone
                // number and the merged ID image. indentiy_face_show.html gets the saved
                // face-with-ID photo plus its big-image popup. Any other page gets the code,
                // phone, face photo and ID image. Every value passes through jsString before it is
                // placed into script.
                if(webview.getOriginalUrl()!=null&&webview.getOriginalUrl().contains("faceRecoginShow.html")){
                    LogUtils.log("身份证正反面的照片："+Util.getFromshare(FaceReconginVerify.this,"indenity_img"));
                    webview.loadUrl("javascript:showBindNumber(" + jsString(Util.getFromshare(FaceReconginVerify.this, "registPhoneNumber")) + ")");
                    webview.loadUrl("javascript:showBestImg(" + jsString(Util.getFromshare(FaceReconginVerify.this, "indenity_img")) + ")");
                } else if (webview.getOriginalUrl()!=null&&webview.getOriginalUrl().contains("indentiy_face_show.html")){
                    faceAndIndentityName = Util.getFromshare(FaceReconginVerify.this, "faceAndIndentity");
                    System.out.println("faceAndIndentityName:"+faceAndIndentityName);
                    // An empty stored name means no face-with-ID photo exists yet, so neither the
                    // refresh nor the popup runs.
                    if(!TextUtils.isEmpty(faceAndIndentityName)){
                        webview.loadUrl("javascript:refreshFaceAndindentity(" + jsString(faceAndIndentityName) + ")");
                        showBigimage(faceAndIndentityName);
                    }
                }else {
                    webview.loadUrl("javascript:showyzm(" + jsString(Util.getFromshare(FaceReconginVerify.this, "faceVerfiy")) + ")");
                    webview.loadUrl("javascript:showBindNumber(" + jsString(Util.getFromshare(FaceReconginVerify.this, "registPhoneNumber")) + ")");
                    webview.loadUrl("javascript:showBestImg(" + jsString(Util.getFromshare(FaceReconginVerify.this, "faceAndIndentity")) + ")");
                    webview.loadUrl("javascript:showindenity(" + jsString(Util.getFromshare(FaceReconginVerify.this, "indenity_img")) + ")");
                }
            }
        });
        dialog = new MycustomDialog(this,R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    /**
     * The pages need JavaScript and DOM storage. Saving passwords and form data is turned off for
     * this WebView.
     */
    private void setWebview(WebView webview) {

        webview.getSettings().setJavaScriptEnabled(true);

        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setDomStorageEnabled(true);
        WebSettings set=webview.getSettings();
        set.setSavePassword(false);
        set.setSaveFormData(false);
    }

    /**
     * Strips the bridge prefix and splits the rest on "---": params[0] is the command, and
     * params[1] is URL-encoded JSON. For example, prefix +
     * getZtoJson---{"type":"get","tag":"toast","msg":"hi"} (decoded) shows a toast with "hi". A
     * JSONException is printed, and the command is dropped.
     */
    private void loadResource(String url, HandleRequest mHandleRequest) {
        LogUtils.log("url:" + url);
        // Every bridge call closes the progress dialog first; checkVerifynumber opens it again
        // just below.
        progressDialog.dismiss();
        if (url.startsWith( Const.BRIDGEHEAD)){
            String[] params = url.replace(Const.BRIDGEHEAD, "").split("---");
            // The first command copies webAppUserId, host and module from the JSON into
            // MyApplication's static fields, where other screens can read them.
            if ("baiduPush".equals(params[0])) {//接收百度推送参数
                try {
                    JSONObject jobject = new JSONObject(URLDecoder.decode(params[1]));
                    webAppUserId = jobject.getString("webAppUserId");
                    MyApplication.webAppUserId =webAppUserId;
                    MyApplication.webAppHost = jobject.getString("host");
                    MyApplication.webAppBaiduModule = jobject.getString("module");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
             else if ("getZtoJson".equals(params[0])) {
                try {
                    System.out.println("params[1]:" + params[1]);
                    JSONObject jobject = new JSONObject(URLDecoder.decode(params[1]));
                    System.out.println("type:"+jobject.getString("type"));
                    System.out.println("tag:"+jobject.getString("tag"));
                    // Only type "get" is acted on. The "postimg" test is a separate if, so after
                    // it runs the else-if chain on the tag is still checked.
                    if ("get".equals(jobject.getString("type"))) {
                        if(TextUtils.equals("postimg", jobject.getString("tag"))){
                            // The page switches to indentiy_verify_show.html without waiting for
                            // the upload; its result arrives later in onResultSuccess or
                            // onResultError.
                            postimgs();
                            myWebviewLoadUrl(webview, "indentiy_verify_show.html", this);
                        }
                        if(TextUtils.equals("restart_taken",jobject.getString("tag"))){
                            LogUtils.log("restart_taken");
                            HomeActivity.faceRecogin2(this,this,true);
                        }else if (TextUtils.equals("nextstep",jobject.getString("tag"))) {
                            LogUtils.log("nextstep");
                            startIndentityVerfy();
                        }else if(TextUtils.equals("copyYzm",jobject.getString("tag"))) {
                            LogUtils.log("copyYzm");
                            copyyanzhenma();
                        }else if(TextUtils.equals("jrs_restart_taken",jobject.getString("tag"))) {
                            myWebviewLoadUrl(webview, "moblienumber_verify.html", this);
                            Util.deletefile(FileUtil.getLocalSourcePath(this)+"images/"+Util.getFromshare(this,"faceAndIndentity"));
                            Util.deletefile(FileUtil.getLocalSourcePath(this) + "images/" + Util.getFromshare(this, "indenity_img"));
                            Util.saveShare(this, "faceAndIndentity", "");
                            Util.saveShare(this,"indenity_img","");
                            Util.saveShare(this,"face_md5", "");
                            Util.saveShare(this,"registPhoneNumber","");
                            this.faceAndIndentityName="";
                        }else if(TextUtils.equals("saveUsertype", jobject.getString("tag"))){
                            // The field feeds the watermark text in saveFaceAndIndentiy and the
                            // threaded photoMerge; the preference is what postimgs sends as
                            // "loginname".
                            this.usertype = jobject.getString("params");
                            Util.saveShare(this, "Usertype", jobject.getString("params"));
                            System.out.println("Usertype:"+Util.getFromshare(this,"Usertype"));
                        }else if(TextUtils.equals("showpopwindow",jobject.getString("tag"))){
                            System.out.println("show pop window");
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes its photo to the file from
                            // Util.getOutputPhotoFile, and the result comes back under
                            // CAPTURE_CODE.
                            takePhotoFile = Util.getOutputPhotoFile("faceAndIndentiy.jpg",this);
                            if(takePhotoFile.exists()){
                                takePhotoFile.delete();
                            }
                            Uri uri = Uri.fromFile(takePhotoFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
                            startActivityForResult(intent,CAPTURE_CODE);
                        }else if (TextUtils.equals("checkVerifynumber",jobject.getString("tag"))||TextUtils.equals("getnumber",jobject.getString("tag"))) {
                            // Only checkVerifynumber shows progress. The request goes to the
                            // thread pool executor, so it does not queue behind the serial
                            // AsyncTask that addPush starts with execute().
                            if(TextUtils.equals("checkVerifynumber",jobject.getString("tag"))){
                                progressDialog.show();
                            }
                            // The final URL is
                            // host?params&system_name=android&device_id=<mDeviceID>, with params
                            // inserted unchanged from the page's JSON.
                            String s = jobject.getString("host") + "?" + jobject.getString("params") + "&system_name=android&device_id=" + mDeviceID;
                            LogUtils.log("get:" + s);
                            JSAndroiJavaDataAsys.newInstance(this).setparam(webview, jobject.getString("tag"), s, "get")
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else if(TextUtils.equals("toast",jobject.getString("tag"))) {
                            LogUtils.log("uuuuuuuuuuuuuu");
                            Toast.makeText(this, jobject.getString("msg"), Toast.LENGTH_LONG).show();
                        }else if(TextUtils.equals("showImageBig",jobject.getString("tag"))) {
                            //显示身份证正反面的照片
                            LogUtils.log("身份证正反面的名字："+jobject.getString("imagename"));
                            showBigimage(jobject.getString("imagename"));
                        }else if(TextUtils.equals("takeIndentity",jobject.getString("tag"))) {
                            HomeActivity.callCamera(true, Const.INDENTIY_FONT_NAME, this);
                        }else if(TextUtils.equals("showPop",jobject.getString("tag"))) {
                            showPop();
                        }else if(TextUtils.equals("faceRecogin",jobject.getString("tag"))) {
                            faceRecogin();
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.log("loadResource:" + e.getMessage());
                }
            }else if("goBack".equals(params[0])) {
                System.out.println("FaceReconginVerfy go back");
                finish();
            }else if("faceRecgin".equals(params[0])) {
                try {
                    Util.saveShare(this, "registPhoneNumber", new JSONObject(URLDecoder.decode(params[1])).getString("phonenumber"));
                    myWebviewLoadUrl(webview, "indentiy_all_show.html", this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Chooses the next step from stored state. Without a face md5, it opens a new instance of this
     * activity: on faceRecoginShow.html only when the best face image file exists and "DELTA" is
     * non-empty, and on the phone-number page otherwise. With an md5, it asks the server for the
     * code that belongs to that md5.
     */
    public void faceRecogin() {
        faceMd5 = Util.getFromshare(this, "face_md5");
        LogUtils.log("md5:" + faceMd5);
        if (TextUtils.isEmpty(faceMd5)) {
            String filename = Util.getFromshare(this, "face_bestimg");
            LogUtils.log("filename:" + filename);
            if (filename.isEmpty()) {
                Intent intent = new Intent(getApplicationContext(), FaceReconginVerify.class);
                intent.putExtra("loadurl", "moblienumber_verify.html");
                startActivity(intent);
            } else {
                File file = new File(FileUtil.getLocalSourcePath(this) + "/images", filename);
                if (file.exists()&&!TextUtils.isEmpty(Util.getFromshare(this, "DELTA"))) {
                    Intent intent = new Intent(this, FaceReconginVerify.class);
                    intent.putExtra("loadurl", "faceRecoginShow.html");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), FaceReconginVerify.class);
                    intent.putExtra("loadurl", "moblienumber_verify.html");
                    startActivity(intent);
                }
            }

        } else {
            // Set before the request, so an error from the shared upload URL is sent to
            // onResultNoMd5 and not shown as an upload failure.
            isGetVerify = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.show();
                    // Posts md5, new=false and act=getVerify. On success, onResultSuccess's
                    // upload-URL branch shows and stores the returned verifycode.
                    new Fileupload("https://upload.example/app.php?module=app_faceid", null, FaceReconginVerify.this,null) {

                        @Override
                        public void beforeDoInbackground(ArrayList<BasicNameValuePair> mParams) {
                            mParams.add(new BasicNameValuePair("md5", faceMd5));
                            mParams.add(new BasicNameValuePair("new", "false"));
                            mParams.add(new BasicNameValuePair("act", "getVerify"));
                        }
                    }.execute();
                }
            });
        }
    }


    /**
     * Opens FaceActivity directly. The bridge method of the same name only shows a confirmation
     * dialog.
     */
    public void restart_taken() {
        Intent intent = new Intent(this, FaceActivity.class);
        startActivity(intent);
    }

    /**
     * Copies whatever yzm holds, then shows the success message in customdialog.
     */
    public void copyyanzhenma() {
        ClipboardManager cmb = (ClipboardManager)  getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(yzm);
        customdialog.show();
        customdialog.setString("成功复制到剪贴板");
        LogUtils.log("拷贝验证码");
    }

    /**
     * Starts the ID-card screen for the front side under request 0; only a RESULT_SAVED reply
     * triggers the merge in onActivityResult.
     */
    public void startIndentityVerfy() {
        Intent intents = new Intent(getApplicationContext(), IndentityCartVerify.class);
        intents.putExtra("side", SIDE_FRONT);
        FaceReconginVerify.this.startActivityForResult(intents, 0);

    }

    /**
     * The ids are crossed against their names: tv_get_amblum opens the camera, and tv_takephoto
     * opens the image picker. Both choices first hide the mask and close the chooser.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_get_amblum:
                mask.setVisibility(View.INVISIBLE);
                mPopwindow.dismiss();
                Intent intent = new Intent(MediaStore. ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                // This camera path writes to Const.dirName/faceAndIndentiy.jpg, the same path the
                // CAPTURE_CODE branch reads EXIF orientation from.
                takePhotoFile = new File(Const.dirName+"/faceAndIndentiy.jpg");
                if(takePhotoFile.exists()){
                    takePhotoFile.delete();
                }
                Uri uri = Uri.fromFile(takePhotoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
                startActivityForResult(intent,CAPTURE_CODE);


                break;
            case R.id.tv_takephoto:
                mask.setVisibility(View.INVISIBLE);
                mPopwindow.dismiss();
                Intent imgintent = new Intent(Intent.ACTION_GET_CONTENT);
                imgintent.setType("image/*");
                startActivityForResult(imgintent, IMAGE_CODE);

                break;
            case R.id.zoomable_image:
                LogUtils.log("onclick zoomable_image");
                // A tap on the zoomed image closes its full-screen popup; the back key does the
                // same through popwindowDissmiss.
                if(mBigImagePopWindow.isShowing()){
                    mBigImagePopWindow.dismiss();
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The GoogleApiClient is connected here and disconnected in onStop, so its use is tied to
        // the visible part of the lifecycle.
        client.connect();
        Action.newAction(
                Action.TYPE_VIEW,
                "FaceReconginVerify Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://face/http/host/path")
        );

        Action.newAction("http://schema.org/ViewAction","FaceReconginVerify Page",Uri.parse("http://host/path"),Uri.parse("android-app://face/http/host/path"));
    }

    /**
     * Name of the latest merged ID image, written by both photoMerge overloads; the saved
     * preference copy is what other code reads.
     */
    private String indentityname;
    String faceAndIndentityName;
    /**
     * An empty value makes the watermark read the generic text; otherwise the value is inserted
     * into it.
     */
    private String usertype="";
    /**
     * Set by the no-argument photoMerge, and cleared by onResultSuccess's non-upload branch, by
     * the upload-error path of onResultError and by onStop.
     */
    private boolean ispostindentity = false;
    private boolean isGetVerify = false; //正在按 md5 查验证码，它和上传用同一个地址
    /**
     * Canvas for the merged ID image. The threaded photoMerge writes it from its worker thread.
     */
    Bitmap bitmap = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        //处理上传回来的图片
        ContentResolver resolver = getContentResolver();
        Bitmap bitMap = null;
        LogUtils.log("requestCode:" + requestCode + ",resultCode:" + resultCode);
        String path;
        switch (requestCode) {
            case 0:  //前面回来的
                // Only RESULT_SAVED from IndentityCartVerify, started with request 0, shows the
                // verify page and merges the two sides.
                if (resultCode == IndentityCartVerify.RESULT_SAVED) {
                    Log.v("verify", "显示正面");
                    myWebviewLoadUrl(webview, "indentiy_verify_show.html", this);
                    loadurl = "indentiy_verify_show.html";
                    photoMerge();
                }
                break;
            case 1://反面回来的
                webview.loadUrl("javascript:showindentiyCartBack()");
                break;
            // RESULT_OK only. EXIF orientation is read from Const.dirName/faceAndIndentiy.jpg, and
            // any failure leaves degree at 0. For example, ORIENTATION_ROTATE_90 gives 90, and
            // saveFaceAndIndentiy then turns the photo 90 degrees clockwise.
            case CAPTURE_CODE:
                if(resultCode==RESULT_OK){
                    progressDialog.show();
                    LogUtils.log("拍照");
                    int degree = 0;
                    try {
                        ExifInterface exif = new ExifInterface(Const.dirName+"/faceAndIndentiy.jpg");
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                degree = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                degree = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                degree = 270;
                                break;
                        }
                        LogUtils.log("图片 degree："+degree);
                    }catch (Exception e){}

                    // If no bitmap can be obtained, nothing is saved and no case 3 message
                    // follows, so the progress dialog must be closed here.
                    path = Util.getOutputPhotoFile("faceAndIndentiy.jpg",this).getAbsolutePath();
                    bitMap = getBitmapfromCamera(data, path);
                    if (bitMap != null) {
                        saveFaceAndIndentiy(bitMap, degree);
                    } else {
                        progressDialog.dismiss();
                    }
                    System.out.println("拍照执行完成");
                }
                break;
            case IMAGE_CODE:
                // No resultCode check here; a cancelled picker gives null data and is skipped.
                // Gallery images are saved with degree 0, because no EXIF is read for them.
                if (data != null) {
                    Uri originuri = data.getData();
                    System.out.println("originuri:"+originuri);
                    if (bitMap != null) {
                        bitMap.recycle();
                    }
                    try {
                        bitMap = MediaStore.Images.Media.getBitmap(resolver,originuri);
                        saveFaceAndIndentiy(bitMap, 0);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                break;
            // Front side of the ID card. It is saved without a handler (code -1), and only a
            // decoded bitmap leads on to the back-side capture.
            case 12:
                if (resultCode == RESULT_OK) {
                    System.out.println("font font");
                    path = Util.getOutputPhotoFile("indentity_side_front.jpg",this).getAbsolutePath();

                    bitMap = getBitmapfromCamera(data,path);
                    if (bitMap != null) {
                        Util.saveFile(this, bitMap, "indentity_side_front.jpg", true, null, -1);
                        HomeActivity.callCamera(false, "indentity_side_back.jpg", this);
                    }

                }
                break;

            case 13://反面保存
                if (resultCode == RESULT_OK) {
                    path = Util.getOutputPhotoFile("indentity_side_back.jpg",this).getAbsolutePath();

                    bitMap=getBitmapfromCamera(data,path);
                    if (bitMap != null) {
                        LogUtils.log("hhhh 宽度："+bitMap.getWidth()+"高度："+bitMap.getHeight());
                        // Saving with myHandler and SAVE_BACK_SUCCESS starts the merge chain. The
                        // progress dialog opened next stays up until MERGE_INDENTITY_SUCCESS
                        // closes it.
                        Util.saveFile(this,bitMap,"indentity_side_back.jpg",true,myHandler,SAVE_BACK_SUCCESS);
                        progressDialog.show();
                    }
                }
                break;
        }
    }

    @Nullable
    private Bitmap getBitmapfromCamera(Intent data, String path) {
        Bitmap bitmap = null;
        Bitmap bitMap = BitmapFactory.decodeFile(path);
        if (bitMap == null) {
            if(data!=null){
                try{
                    Uri u=Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),path,null,null));
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),u);
                    if(bitmap!=null){
                        return bitmap;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bitMap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
            if(bitMap==null){
                return bitmap;
            }
        }
        LogUtils.log("hhhh 宽度："+bitMap.getWidth()+"高度："+bitMap.getHeight());
        bitmap=bitMap;
        return bitmap;
    }

    private BitmapFactory.Options configBitmapOptions() {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inSampleSize = 1;
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;
        return newOpts;
    }

    private void saveFaceAndIndentiy(Bitmap bitmap, int degree) {
        // The copy is mutable RGB_565, because a Canvas can draw only on a mutable bitmap.
        Bitmap bitmapCopy = bitmap.copy(Bitmap.Config.RGB_565, true);

        LogUtils.log("bitmap width:" + bitmapCopy.getWidth() + ",bitmap height:" + bitmapCopy.getHeight());
        if(degree!=0){
            Matrix matrix = new Matrix();
            // The photo is turned clockwise by the EXIF degree, which stands it upright.
            matrix.postRotate(degree);

            // With a 90 or 270 degree rotation, the new bitmap swaps its sides; for example,
            // 4000x3000 becomes 3000x4000.
            bitmapCopy = Bitmap.createBitmap(bitmapCopy, 0, 0, bitmapCopy.getWidth(), bitmapCopy.getHeight(), matrix, true);
        }
        // The watermark strip and its text scale with the photo height H. For H = 1200, the strip
        // is 100 px tall, the text 30 px, and the baseline 75 px into the strip.
        Bitmap bitmapShuiyin=Bitmap.createBitmap(bitmapCopy.getWidth(), bitmapCopy.getHeight() / 12,Bitmap.Config.ARGB_8888);
        Paint paint=new Paint();
        paint.setAlpha(0);
        paint.setColor(Color.rgb(255,0,0));
        paint.setTextSize(bitmapCopy.getHeight() / 40);
        Canvas canvasWaterMark=new Canvas(bitmapShuiyin);
        canvasWaterMark.drawARGB(0,0,0,0);
        canvasWaterMark.drawText(TextUtils.isEmpty(usertype)?"仅限备案使用":"仅限"+usertype+"备案使用",0,bitmapCopy.getHeight()/16,paint);
        canvasWaterMark.save();
        canvasWaterMark.restore();
        Canvas canvasimage=new Canvas(bitmapCopy);

        // The strip is placed 100 px from the left edge, with its top at 0.87 of the height. For H
        // = 1200 that is y = 1044, so the text baseline falls at 1119.
        canvasimage.drawBitmap(bitmapShuiyin, 100, bitmapCopy.getHeight()*0.87f, null);


        // The previous photo is deleted by its stored name. Each new name carries the current
        // millisecond time, so a page never gets an old file under a reused name.
        Util.deletefile(FileUtil.getLocalSourcePath(this)+"images/"+Util.getFromshare(this,"faceAndIndentity"));
        faceAndIndentityName = "faceAndindentity" + System.currentTimeMillis() + ".jpg";

        // Code 3 makes handler persist the name, refresh the page and open the big-image popup
        // once the file is written.
        Util.saveFile(this, bitmapCopy, faceAndIndentityName, true, handler, 3);
        LogUtils.log("facAnd:" + faceAndIndentityName);
    }

    private byte[] readStream(InputStream stream) {
        int count = 0;
        byte[] bitmap = null;
        try {
            while (count == 0) {

                count = stream.available();
            }
            bitmap = new byte[count];
            stream.read(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the back-side file is removed when the activity is destroyed; the front side and
        // the merged image stay.
        Util.deletefile(FileUtil.getLocalSourcePath(this)+"images/indentity_side_back.jpg");
    }

    /**
     * Stacks the front image above the back one on a canvas as wide as the wider side and as tall
     * as both together. For example, 800x500 and 760x480 give an 800x980 image.
     */
    private void photoMerge() {
        Bitmap bitmapFront = BitmapFactory.decodeFile(frontPath);
        Bitmap bitmapBack = BitmapFactory.decodeFile(backPath);
        int width = 500;
        int height = 300;
        try {
            if (bitmapFront.getWidth()>bitmapBack.getWidth()){
                width = bitmapFront.getWidth();
            }else {
                width = bitmapBack.getWidth();
            }
            // If either file fails to decode, the exception is caught, and the method returns
            // before anything is drawn or saved.
            height = bitmapFront.getHeight() + bitmapBack.getHeight();
        } catch (Exception e) {
            return; //有一面的照片读不出来，不能合成
        }
        Bitmap bitmapShuiyin=Bitmap.createBitmap(200, 20,Bitmap.Config.ARGB_8888);
        Paint paint=new Paint();
        paint.setAlpha(0);
        paint.setColor(Color.rgb(255,0,0));
        paint.setTextSize(18);
        Canvas canvasshuiyin=new Canvas(bitmapShuiyin);
        canvasshuiyin.drawARGB(0,0,0,0);
        canvasshuiyin.drawText("仅限备案使用",9,15,paint);
        canvasshuiyin.save();
        canvasshuiyin.restore();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmapFront, 0, 0, null);
        canvas.drawBitmap(bitmapBack, 0, bitmapFront.getHeight(), null);
        // The 200x20 watermark strip goes 230 px left of the right edge and height/18 down; for
        // 800x980 that is (570, 54).
        canvas.drawBitmap(bitmapShuiyin, width - 230, height / 18, null);

        canvas.save();
        canvas.restore();


        Util.deletefile(FileUtil.getLocalSourcePath(this) + "images/" + Util.getFromshare(this, "indenity_img"));
        indentityname = "indenity_img" + System.currentTimeMillis() + ".jpg";
        System.out.println("indentityname:"+indentityname);
        // The new name is stored before saveFile runs, so the showindenity call just below already
        // sends the new name.
        Util.saveShare(this, "indenity_img", indentityname);
        Util.saveFile(this, bitmap, indentityname, true, handler, 0);
        Log.v("verify", "文件名：" + indentityname);
        webview.loadUrl("javascript:showindenity(" + jsString(Util.getFromshare(this, "indenity_img")) + ")");
        // A call made while the flag is still set shows a wait toast; the merge and save above
        // have already run by then.
        if(ispostindentity){//防止手机按键连点上传
            Toast.makeText(this,"请稍后",Toast.LENGTH_SHORT).show();
        }else {
            ispostindentity = true;
        }
    }

    /**
     * Rotates around the centre with filtering. createBitmap fits the output to the rotated
     * bounds, so 270 degrees turns W x H into H x W. Returns null if memory runs out.
     */
    public static Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {
        Matrix m = new Matrix();
        m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
        Bitmap bitmap=null;
        try {
            bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        } catch (OutOfMemoryError ex) {
        }
        return bitmap;
    }

    /**
     * 圖片的縮放方法
     *
     * @param bitmap ：源圖片資源
     * @param scale  ：縮放比例
     * @return
     */
    private static Bitmap bitmapScale(Bitmap bitmap, float scale) {
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 缩放图片动作
        matrix.postScale(scale, scale);
        // Scales both axes by the same factor; for example, 800x500 at 1.25 becomes 1000x625.
        return Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
    }
    /**
     * Merges the two ID sides on a new thread, then saves and posts what to handler. Portrait
     * sides are first turned 270 degrees into landscape.
     */
    private void photoMerge(final Handler handler,final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String frontPath = FileUtil.getLocalSourcePath(FaceReconginVerify.this) + "images/indentity_side_front.jpg";
                String backPath = FileUtil.getLocalSourcePath(FaceReconginVerify.this) + "images/indentity_side_back.jpg";
                Bitmap bitmapFront = BitmapFactory.decodeFile(frontPath);
                if (bitmapFront.getWidth()<bitmapFront.getHeight()){
                    bitmapFront = adjustPhotoRotation(bitmapFront,270);
                }
                Bitmap bitmapBack = BitmapFactory.decodeFile(backPath);
                if (bitmapBack.getWidth()<bitmapBack.getHeight()){
                    bitmapBack = adjustPhotoRotation(bitmapBack, 270);
                }
                System.out.println("font:" + bitmapFront.getWidth() + "," + bitmapFront.getHeight() + "back:" + bitmapBack.getWidth() + "," + bitmapBack.getHeight());
                int width = 480;
                int height = 800;
                try {
                    Log.v("verify","bitmapFront.getWidth():"+bitmapFront.getWidth()+"bitmapBack.getWidth():"+bitmapBack.getWidth());
                    if (bitmapFront.getWidth() > bitmapBack.getWidth()) {
                        width = bitmapFront.getWidth();
                    } else {
                        width = bitmapBack.getWidth();
                    }
                    // The narrower side is scaled up to the wider one's width, so both fill the
                    // canvas width. For example, front 1000x630 and back 800x500: the back scales
                    // by 1.25 to 1000x625, and the height becomes 1255.
                    if (bitmapFront.getWidth()>bitmapBack.getWidth()){
                        bitmapBack = bitmapScale(bitmapBack,(float) bitmapFront.getWidth()/bitmapBack.getWidth());
                    }else if (bitmapFront.getWidth()<bitmapBack.getWidth()){
                        bitmapFront = bitmapScale(bitmapFront,(float) bitmapBack.getWidth()/bitmapFront.getWidth());
                    }
                    height = bitmapFront.getHeight() + bitmapBack.getHeight();
                } catch (Exception e) {

                }
                Paint paint=new Paint();
                paint.setAlpha(0);
                paint.setColor(Color.rgb(255,0,0));
                paint.setTextSize(25);
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(bitmapFront, 0, 0, null);
                canvas.drawBitmap(bitmapBack, 0, bitmapFront.getHeight(), null);
                // The watermark text is drawn 20 px from the left, with its baseline at 0.93 of
                // the height; for 1255 that is about 1167.
                canvas.drawText(TextUtils.isEmpty(usertype)?"仅限备案使用":"仅限"+usertype+"备案使用", 20, height*0.93f, paint);
                canvas.save();
                canvas.restore();
                Util.deletefile(FileUtil.getLocalSourcePath(FaceReconginVerify.this) + "images/" + Util.getFromshare(FaceReconginVerify.this, "indenity_img"));
                indentityname = "indenity_img" + System.currentTimeMillis() + ".jpg";
                // The name is stored before the save, so when myHandler's MERGE_INDENTITY_SUCCESS
                // case reads "indenity_img", it gets this image.
                Util.saveShare(FaceReconginVerify.this, "indenity_img", indentityname);
                Util.saveFile(FaceReconginVerify.this, bitmap, indentityname, true, handler, what);
                Log.v("verify", "文件名：" + indentityname);
            }
        }).start();
    }

    //上传图片
    private void postimgs() {
        progressDialog.show();
        // Cleared so that an error from the shared upload URL is shown as an upload failure and
        // not routed to onResultNoMd5.
        isGetVerify = false;
        HashMap<String, byte[]> postimgs = new HashMap<>();
        // The files are read by the names stored in preferences, so both images must have finished
        // saving before a "postimg" command arrives.
        postimgs.put(UPLOAD_ID_SHOW, Util.getBytefromfile(this, Util.getFromshare(this, "indenity_img")));
        System.out.println("indentityname2:"+indentityname);
        postimgs.put(FACE_AND_INDENTITY, Util.getBytefromfile(this, Util.getFromshare(this, "faceAndIndentity")));
        // This activity is the listener, so the server's reply comes back through onResultSuccess
        // or onResultError.
        new Fileupload("https://upload.example/app.php?module=app_faceid", this, postimgs) {
            @Override
            public void beforeDoInbackground(ArrayList<BasicNameValuePair> mParams) {
                mParams.add(new BasicNameValuePair("delta", Util.getFromshare(FaceReconginVerify.this, "DELTA")));
                mParams.add(new BasicNameValuePair("act", "newUpload"));
                mParams.add(new BasicNameValuePair(MOBILE_NUMBER, Util.getFromshare(FaceReconginVerify.this, "registPhoneNumber")));
                mParams.add(new BasicNameValuePair("model", Build.BRAND+"_"+Build.MODEL));//手机型号
                mParams.add(new BasicNameValuePair("osversion", Build.VERSION.SDK_INT+""));//手机系统
                mParams.add(new BasicNameValuePair("lng", Util.getFromshare(FaceReconginVerify.this, "lontitude")));//经度
                mParams.add(new BasicNameValuePair("lat", Util.getFromshare(FaceReconginVerify.this, "latitude")));//纬度
                mParams.add(new BasicNameValuePair("address", Util.getFromshare(FaceReconginVerify.this, "address")));//定位所得地址
                mParams.add(new BasicNameValuePair( "loginname", Util.getFromshare(FaceReconginVerify.this, "Usertype")));//登录用户
            }
        }.execute();
    }



    private ArrayList<String> getMobileMsg() {
        LogUtils.log("model"+Build.MODEL);
        LogUtils.log("brand"+Build.BRAND);
        LogUtils.log("sdk"+Build.VERSION.SDK_INT);
        return null  ;
    }

    @Override
    public void onResultSuccess(String url, Object data) {
        // data is cast unchecked to a string map. Keys such as "md5" and "verifycode" that are
        // missing give null, which jsString sends to the page as "null".
        Map<String, String> retmap = (Map<String, String>) data;
        // Both the upload and the md5 lookup use this URL. An md5 is stored only when non-empty,
        // so a reply without one keeps the earlier md5.
        if (url.equals("https://upload.example/app.php?module=app_faceid")) {
            progressDialog.dismiss();
            if(!TextUtils.isEmpty(retmap.get("md5"))) {
                Util.saveShare(this, "face_md5", retmap.get("md5"));
            }
            System.out.println("验证码：" + retmap.get("verifycode"));
            webview.loadUrl("javascript:showyzm(" + jsString(retmap.get("verifycode")) + ")");
            webview.loadUrl("javascript:showBindNumber(" + jsString(Util.getFromshare(this, "registPhoneNumber")) + ")");
            System.out.println("FACE_INDENTITY_IMG:" + Util.getFromshare(this, "faceAndIndentity"));
            webview.loadUrl("javascript:showBestImg(" + jsString(Util.getFromshare(this, "faceAndIndentity")) + ")");
            webview.loadUrl("javascript:showindenity(" + jsString(Util.getFromshare(this, "indenity_img")) + ")");
            Util.saveShare(this, "faceVerfiy", retmap.get("verifycode"));
            yzm = retmap.get("verifycode");
        } else {
            // Replies from any other URL store the code and md5 unchanged and clear
            // ispostindentity, so a later merge no longer shows the wait toast.
            progressDialog.dismiss();
            dialog.dismiss();
            Util.saveShare(getApplicationContext(), "faceVerfiy", retmap.get("verifycode"));
            yzm = retmap.get("verifycode");
            Util.saveShare(this, "face_md5", retmap.get("md5"));
            webview.loadUrl("javascript:showyzm(" + jsString(retmap.get("verifycode")) + ")");
            ispostindentity = false;
        }
    }

    @Override
    protected void onStop() {
        // Clearing the flag here means the next merge after the activity returns to view does not
        // show the wait toast.
        ispostindentity = false;
        super.onStop();
        Action.newAction("http://schema.org/ViewAction", "FaceReconginVerify Page", Uri.parse("http://host/path"), Uri.parse("android-app://face/http/host/path"));
        Action.newAction(Action.TYPE_VIEW,
                "FaceReconginVerify Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://face/http/host/path"));
        client.disconnect();

    }

    @Override
    public void onResultError(String url, String errmsg) {
        // An error on the upload URL during an md5 lookup goes to onResultNoMd5. Every other error
        // shows the dialog, with a generic text when errmsg is empty.
        if (url.equals("https://upload.example/app.php?module=app_faceid") && isGetVerify) {
            onResultNoMd5(errmsg);
        } else {
            LogUtils.log("errmsg:" + errmsg);
            progressDialog.dismiss();
            dialog.show();
            if (errmsg.isEmpty()) {
                dialog.setString("未知错误，请重新上传");
            } else {
                dialog.setString("上传失败，" + errmsg);
            }
            ispostindentity = false;
        }
    }

    @Override
    public void onResultNoMd5(String errormsg) {
        Toast.makeText(this, errormsg, Toast.LENGTH_LONG).show();
        Log.v("verify", "error:nomd5");
        progressDialog.dismiss();
        String filename = Util.getFromshare(this, "face_bestimg");
        LogUtils.log("filename:" + filename);
        File file = new File(FileUtil.getLocalSourcePath(this) + "images/", filename);
        if (file.exists()) {
            Intent intent = new Intent(this, FaceReconginVerify.class);
            intent.putExtra("loadurl", "faceRecoginShow.html");
            startActivity(intent);
        } else {
            Intent intent = new Intent(getApplicationContext(), FaceActivity.class);
            intent.putExtra("isnew", false);
            startActivity(intent);
        }
    }



    private void addPush() {

        // The device id defaults to an empty string. If the package lookup fails, the version
        // stays null and appears as "null" in the URL, because the two strings are joined.
        mDeviceID = getSharedPreferences("XPushService", MODE_PRIVATE).getString("deviceID", "");
        ztoapp_version = null;
        try {
            ztoapp_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        currentapiVersion = Build.VERSION.SDK_INT;
        String url = "http://config.example/appi/interface.php?style=json&func=config&device_id=" + mDeviceID + "&system_name=android&system_version=" + currentapiVersion + "&ztoapp_version=" + ztoapp_version;
        LogUtils.log("JSAndroiJavaDataAsys,url:" + url);
        // Runs with execute(), the serial AsyncTask executor, with the tag "test" and the display
        // WebView as its target.
        JSAndroiJavaDataAsys.newInstance(this).setparam(webview, "test", url, "get").execute();
    }
    /**
     * Built once by newPopInstance and reused. mask is replaced by a new overlay on each showPop.
     */
    PopupWindow mPopwindow;//拍照相册选择框
    private PopupWindow  mBigImagePopWindow;//查看大图在popwindow
    int screenWidth;
    int screenHeight;
    LinearLayout mask;//popwindow出现的时候把下面的主页面的布局全部盖起来
    ZoomableImageView zoomimg;

    /**
     * The chooser is created only on the first call; each call adds a fresh mask over the page
     * before the chooser slides in at the bottom.
     */
    public void showPop(){
        newPopInstance();

        showMask();
        mPopwindow.showAtLocation(mask, Gravity.BOTTOM, 0,0);
    }

    /**
     * Loads the image from images/ under the local source path, gives the view its popup so it can
     * close it, and centres the popup over the page.
     */
    public void showBigimage(String imagename){
        newBigimageInstance();
        String imagepath = FileUtil.getLocalSourcePath(this)+"images/"+imagename;
        Uri uri = Uri.parse(imagepath);
        zoomimg.setImageURI(uri);
        zoomimg.setParentpopwind(mBigImagePopWindow);
        mBigImagePopWindow.showAtLocation(webview, Gravity.CENTER,0,0);
        LogUtils.log("on there");
        LogUtils.log("身份证正反面：" + imagename);
    }

    /**
     * 初始化popwindow
     * @return
     */
    private PopupWindow newPopInstance(){
        if(mPopwindow==null){
            View popWindowView = LayoutInflater.from(this).inflate(R.layout.photo_show_pop, null);
            TextView takephoto = (TextView) popWindowView.findViewById(R.id.tv_takephoto);
            TextView takeAmblum = (TextView) popWindowView.findViewById(R.id.tv_get_amblum);
            takephoto.setOnClickListener(this);
            takeAmblum.setOnClickListener(this);
            screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            // Full screen width, and 150 dp tall after density scaling; at density 2.0 that is 300
            // px.
            mPopwindow = new PopupWindow(popWindowView, screenWidth, (int)(Screen.getdensity(this)*150));
            mPopwindow.setAnimationStyle(R.style.popwin_anim_style);
        }
        return mPopwindow;
    }

    /**
     * 初始化popwindow
     * @return
     */
    private PopupWindow newBigimageInstance(){
        if(mBigImagePopWindow==null){
            View popWindView = LayoutInflater.from(this).inflate(R.layout.pop_show_big_img, null);
            zoomimg = (ZoomableImageView) popWindView.findViewById(R.id.zoomable_image);
            zoomimg.setOnClickListener(this);
            // The screen size is read once, at first creation, so the popup keeps that size for
            // the rest of the activity's life.
            screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            screenHeight = getWindowManager().getDefaultDisplay().getHeight();
            LogUtils.log("width:" +screenWidth+",height:"+screenHeight);
            mBigImagePopWindow = new PopupWindow(popWindView, screenWidth,screenHeight );
        }
        return mBigImagePopWindow;
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()){
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open popup and consumes the key. Only when no popup is open
                // does the default handling run, which can leave the activity.
                if(popwindowDissmiss()){
                    return true;
                }
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Closes the chooser first, or else the big-image popup, and returns whether one was open.
     * mask is touched only in the chooser case, and showPop creates it before the chooser can be
     * shown.
     */
    public boolean popwindowDissmiss(){
        boolean ispoping = true;
        if(mPopwindow!=null&&mPopwindow.isShowing()){
            mPopwindow.dismiss();
            mask.setVisibility(View.INVISIBLE);//取消灰色蒙板
        }else if(mBigImagePopWindow!=null&&mBigImagePopWindow.isShowing()){
            mBigImagePopWindow.dismiss();
        } else{
            ispoping = false;
        }

        return ispoping;
    }

    /**
     * Adds a 60% black full-size overlay to re_parents. RelativeLayout.LayoutParams are needed
     * because that view is cast to RelativeLayout. A tap on the overlay closes the chooser.
     */
    private void showMask() {
        mask = new LinearLayout(this);
        mask.setLayoutParams(
                new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        mask.setAlpha(0.6f);
        mask.setBackgroundColor(Color.parseColor("#000000"));
        mask.bringToFront();//置于顶层 避免被其他控件屏蔽
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mask.setVisibility(View.INVISIBLE);
                mPopwindow.dismiss();
            }
        });
        ((RelativeLayout) findViewById(R.id.re_parents)).addView(mask);
    }







    /**
     * Methods the pages call as faceverifyright.<name>(). They run off the UI thread, so the
     * dialog methods post their work with runOnUiThread. finishactivity and startIndentityVerfy
     * call the activity directly.
     */
    private class VerifyBridge{

        @JavascriptInterface
        public void finishactivity() {
            System.out.println("返回按钮执行了");
            FaceReconginVerify.this.finish();
        }

        @JavascriptInterface
        public void startIndentityVerfy() {
            Intent intents = new Intent(getApplicationContext(),IndentityCartVerify.class);
            intents.putExtra("side", SIDE_FRONT);
            FaceReconginVerify.this.startActivityForResult(intents,0);
        }
        @JavascriptInterface
        public void copyyanzhenma() {
            FaceReconginVerify.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager cmb = (ClipboardManager)  getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(yzm);
                    customdialog.show();
                    customdialog.setString("成功复制到剪贴板");
                }
            });
        }

        @JavascriptInterface
        public void restart_taken() {
            FaceReconginVerify.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ensuredialog.show();
                    ensuredialog.seterrmsg("此动作将覆盖上一次你的活体验证保存的照片");
                    // The flag is false for retaking the live face photo and true in new_taken,
                    // which warns that the code will be overwritten; EnsureDialog decides what
                    // each flag does.
                    ensuredialog.setflag(false);
                }
            });
        }
        @JavascriptInterface
        public void new_taken(){
            FaceReconginVerify.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ensuredialog.show();
                    ensuredialog.seterrmsg("此动作将会覆盖本用户的验证码，操作前用户本人请记住验证码用以获取照片");
                    ensuredialog.setflag(true);
                }
            });
        }



    }




}
