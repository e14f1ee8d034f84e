/*
 * Runs a face liveness check with the front camera. onCreate builds the views and a Detector, and
 * preview frames from the camera go to doDetection. Detection starts either from the start button
 * or on its own after more than five good-quality face frames in a row; a countdown runnable then
 * begins the detection session and, in debug mode or app type 5, a video recording.
 * onDetectionSuccess moves through mIDetection.mDetectionSteps with voice prompts. After the last
 * step it saves the best image and delta and uploads them, and the UpLoadListener callbacks either
 * open FaceReconginVerify or finish. A failure writes a JSON result with the reason through
 * setResult and closes the activity.
 */
package face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvatra.shca.R;
import cn.obvatra.shca.data.Const;
import cn.obvatra.shca.myview.FaceMask;
import cn.obvatra.shca.util.Config;
import cn.obvatra.shca.util.DialogUtil;
import cn.obvatra.shca.util.FileUtil;
import cn.obvatra.shca.util.Fileupload;

import com.megvii.livenessdetection.DetectionConfig;
import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.bean.FaceIDDataStruct;
import com.megvii.livenessdetection.bean.FaceInfo;
import com.umeng.analytics.MobclickAgent;

import face.listener.UpLoadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConUtil;
import util.ICamera;
import util.IDetection;
import util.IFile;
import util.LogUtils;
import util.MediaRecorderUtil;
import util.Screen;
import util.Util;

public class FaceActivity extends Activity implements Camera.PreviewCallback, Detector.DetectionListener, View.OnClickListener, TextureView.SurfaceTextureListener, UpLoadListener {

    /**
     * Wrapper that opens and closes the camera; mCamera holds the Camera it returned and is set to
     * null in onPause so that onResume knows to reopen it.
     */
    private ICamera mICamera;
    private Camera mCamera;
    //关心的回调
    private Detector mDetector;

    /**
     * True from onSurfaceTextureAvailable until onSurfaceTextureDestroyed; doPreview starts the
     * preview only while it is true, because the preview needs the TextureView's SurfaceTexture.
     */
    private boolean mHasSurface = false;

    private TextureView camerapreview;
    private FaceMask mFaceMask;

    //圆形脸谱
    private RelativeLayout circleMask;
    //头部mask
    private ImageView headMask;
    //根布局
    private RelativeLayout rootView;
    //圆圈
    private ImageView mCircleProgressbar;
    //中间的菊花
    private ProgressBar mProgressBar;
    //倒计时
    private TextView mTimeoutText;

    private LinearLayout headViewLinear, bottomViewLinear;
    //语音提示
    private IMediaPlayer mIMediaPlayer;
    //检测类型、逻辑控制
    private IDetection mIDetection;
    //处理文件
    private IFile mIFile;
    //启动
    private int startTimeout = 3;
    //发送请求的响应时间
    private long mTimeSendRequest = -1;
    /**
     * Timestamp string taken at creation; it names the failure log entries and is passed to the
     * video recorder.
     */
    private String mSession;
    //提示框
    private DialogUtil mDialogUtil;
    private MediaRecorderUtil mediaRecorderUtil;
    private Handler mainHandler;
    /**
     * Action value sent with the upload, chosen in initData from the isnew extra.
     */
    private String act;
    /**
     * Result object created in handleStart with an empty imgs array and the faceid; handleResult
     * adds result and resultcode before returning it to the caller.
     */
    private JSONObject jsonObject;
    private String faceid ;
    private String name ;
    private boolean isnew;
    private String faceMd5 ;
    private String face_bestimg ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face);
        init();
        initData();
    }

    /**
     * rootView must be looked up before IDetection is built because it is passed to it, and
     * viewsInit runs last, after every view has been found.
     */
    private void init() {
        Screen.initialize(this);
        faceid = getIntent().getStringExtra("faceid");
        name = getIntent().getStringExtra("name");
        System.out.println("faceid:"+faceid);
        System.out.println("name:"+name);
        mSession = ConUtil.getFormatterTime(System.currentTimeMillis());
        mainHandler = new Handler();
        mIMediaPlayer = new IMediaPlayer(this);
        mIFile = new IFile();
        mDialogUtil = new DialogUtil(this);
        rootView = (RelativeLayout) findViewById(R.id.activity_main_rootRel);
        mIDetection = new IDetection(this, rootView);
        mFaceMask = (FaceMask) findViewById(R.id.facemask);
        mICamera = new ICamera();
        camerapreview = (TextureView) findViewById(R.id.main_textureview);
        camerapreview.setSurfaceTextureListener(this);
        headMask = (ImageView) findViewById(R.id.main_head_mask);
        circleMask = (RelativeLayout) findViewById(R.id.main_circle_mask);
        circleMask.setVisibility(View.INVISIBLE);
        mProgressBar = (ProgressBar) findViewById(R.id.main_progressbar);
        mProgressBar.setVisibility(View.INVISIBLE);
        mCircleProgressbar = (ImageView) findViewById(R.id.main_circle_progress_bar);
        headViewLinear = (LinearLayout) findViewById(R.id.main_bottom_tips_head);
        headViewLinear.setVisibility(View.VISIBLE); //只有这次显示，
        bottomViewLinear = (LinearLayout) findViewById(R.id.main_tips_bottom);
        findViewById(R.id.main_bottom_start).setOnClickListener(this);
        mTimeoutText = (TextView) findViewById(R.id.main_time);
        mIDetection.viewsInit();
    }
    private void initData() {
        // If the extra is missing, isnew is true and the first-time check action is used.
        isnew = getIntent().getBooleanExtra("isnew",true);
        if(isnew){
            act = Const.ACT_CHECKNEW;
        }else{
            act = Const.ACT_CHECKAGAIN;
        }

        DetectionConfig config = new DetectionConfig.Builder().build();
        mDetector = new Detector(config);
        // A nonzero code means initialization failed; a dialog is shown and logged, but the
        // activity keeps running.
        int code = mDetector.init(this, Util.readModel(this, "model"), "", "", "");
        if(code != 0){
            mDialogUtil.showDialog("检测器初始化失败");
            System.out.println("检测器初始化失败"+code);
            LogUtils.log("测试初始化失败:"+code);
        }

        //动画效果
        new Thread(new Runnable() {
            @Override
            public void run() {
                mIDetection.animationInit();
            }
        }).start();
    }
    @Override
    protected void onStart() {
        // The camera is opened here as well as in onResume; onResume opens it only when mCamera is
        // still null, for example after onPause.
        mCamera = mICamera.openCamera(this);
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        isHandleStart = false;
        MobclickAgent.onResume(this);
        if (null == mCamera) { //onPause 关闭了相机，没经过 onStart 时在这里重新打开
            mCamera = mICamera.openCamera(this);
        }
        if (null != mCamera) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
            mFaceMask.setFrontal(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            RelativeLayout.LayoutParams layout_params = mICamera.getLayoutParam();
            camerapreview.setLayoutParams(layout_params);
            mFaceMask.setLayoutParams(layout_params);
            mIDetection.mCurShowIndex = -1;
            doPreview(); //预览画面还在时（暂停后回来），重新开始预览和检测
            mICamera.actionDetect(this);
        } else {
            mDialogUtil.showDialog("打开前置摄像头失败");
        }
    }

    //开始按钮
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_bottom_start:
                handleStart();
                break;
        }
    }

    /**
     * Counts consecutive detected frames with faceQuality above 40; a lower-quality face resets
     * it, and so does handleStart.
     */
    private int faceSuccessTime = 0;

    //默认此时开始正在
    private void handleStart() {
        // The flag lets only the first call count when both the button and onFrameDetected trigger
        // a start; onResume clears it so that a new start is allowed after the activity comes
        // back.
        if (!isHandleStart) {
            isHandleStart = true;
            faceSuccessTime = 0;
            headMask.setVisibility(View.VISIBLE);
            Animation animationIN = AnimationUtils.loadAnimation(this, R.anim.rightin);
            Animation animationOut = AnimationUtils.loadAnimation(this, R.anim.leftout);
            circleMask.setVisibility(View.VISIBLE);
            Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
            mCircleProgressbar.startAnimation(rotateAnim);
            // A new result object is built for each start, so a failure reported later carries
            // this start's faceid.
            jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("imgs", jsonArray);
                jsonObject.put("faceid",faceid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            bottomViewLinear.setVisibility(View.VISIBLE);
            headViewLinear.startAnimation(animationOut);
            bottomViewLinear.startAnimation(animationIN);
            //开始倒计时
            mainHandler.post(mTimeoutRunnable);
        }
    }

    private boolean isHandleStart;
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (startTimeout < 0) {
                initDetecteSession();
                // Recording happens only in debug mode or when APP_TYPE is 5; the preview callback
                // is set back to this activity after the recorder is prepared, so frames keep
                // reaching the detector.
                if (Util.isDebug || Util.APP_TYPE == 5) {
                    mediaRecorderUtil = new MediaRecorderUtil(FaceActivity.this, mCamera, mSession);
                    boolean result = mediaRecorderUtil.prepareVideoRecorder();
                    if (result) {
                        mCamera.setPreviewCallback(FaceActivity.this);
                        mediaRecorderUtil.start();
                    } else {
                        mDialogUtil.showDialog("录像发生异常，请重新打开！");
                    }
                }
                mCircleProgressbar.clearAnimation();
                mTimeoutText.setVisibility(View.INVISIBLE);
                circleMask.setVisibility(View.INVISIBLE);
                if (mIDetection.mDetectionSteps != null) {
                    // The first step is shown with 10 as its remaining time.
                    changeType(mIDetection.mDetectionSteps.get(0), 10);
                }
            } else {
                if (startTimeout > 0) {
                    mTimeoutText.setText("" + startTimeout);
                } else {
                    mTimeoutText.setText("开始");
                }
                // The runnable is re-posted before the decrement, so each run shows the current
                // value; for example run four shows the start text and leaves -1 for run five.
                mainHandler.postDelayed(mTimeoutRunnable, 500);
                startTimeout--;
            }
        }
    };


    private int mCurStep = 0;

    /**
     * Does nothing while no camera is open; otherwise it resets the step index and the detector
     * and sets the detector to the first step, which detectionTypeInit has just set up.
     */
    private void initDetecteSession() {
        if (mICamera.mCamera != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mIDetection.detectionTypeInit();
            mCurStep = 0;
            mDetector.reset();
            mDetector.changeDetectionType(mIDetection.mDetectionSteps.get(0));
        }
    }

    @Override
    public void onPreviewFrame(byte[] imgData, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Passes 360 minus the camera angle as the rotation; for example, an angle of 270 gives
        // 90.
        mDetector.doDetection(imgData, size.width, size.height,360-mICamera.getCameraAngle(this));
    }

    @Override
    public Detector.DetectionType onDetectionSuccess(DetectionFrame detectionFrame) {
        //对于一帧图像检测成功逻辑处理
        mIMediaPlayer.reset();
        System.out.println("检测成功");
        LogUtils.log("检测成功");
        // The step counter runs from 0; with three steps, the third success makes it 3, which
        // equals the size and ends the check.
        mCurStep++;
        mFaceMask.setFaceInfo(null);
        if (mCurStep >= mIDetection.mDetectionSteps.size()) { //结束标志
            mProgressBar.setVisibility(View.VISIBLE);
            if (Util.isDebug || Util.APP_TYPE == 5) {
                mediaRecorderUtil.releaseMediaRecorder();
            }
            //检测成功，获取人脸数据
            FaceIDDataStruct faceIDDataStruct = mDetector.getFaceIDDataStruct();
            byte[] mbestImg = faceIDDataStruct.images.get("image_best");
            // Deletes the image whose name was stored by the previous run before saving a new one,
            // so only the latest best image stays on disk.
            Util.deletefile(FileUtil.getLocalSourcePath(this)+"images/"+Util.getFromshare(this,"face_bestimg"));
            face_bestimg ="faceBest"+System.currentTimeMillis()+".jpg";
            Util.saveShare(this,"face_bestimg",face_bestimg);
            Util.savebyte(this,mbestImg,face_bestimg);
            Util.saveShare(this, "DELTA", faceIDDataStruct.delta);
            // faceIDDataStruct is used inside the anonymous subclass, so it has to stay
            // effectively final; beforeDoInbackground adds the delta, action, new flag, stored md5
            // and app version to the request.
            new Fileupload("https://faceid.example/app.php?module=app_faceid", mbestImg, this, "uploadimg") {
                @Override
                public void beforeDoInbackground(ArrayList<BasicNameValuePair> mParams) {
                    mParams.add(new BasicNameValuePair("delta", faceIDDataStruct.delta));
                    mParams.add(new BasicNameValuePair("act",act));
                    mParams.add(new BasicNameValuePair("new",""+isnew));
                    // The md5 here is the value saved by onResultSuccess after the previous
                    // successful upload.
                    mParams.add(new BasicNameValuePair("md5", Util.getFromshare(FaceActivity.this,"face_md5")));
                    mParams.add(new BasicNameValuePair("version", Config.getVerName(FaceActivity.this)));
                }
            }.execute();
        } else {
            changeType(mIDetection.mDetectionSteps.get(mCurStep), 10);
        }
        // The return value tells the detector what to check next: DONE after the last step,
        // otherwise the step that mCurStep now points to.
        return mCurStep >= mIDetection.mDetectionSteps.size() ? Detector.DetectionType.DONE : mIDetection.mDetectionSteps.get(mCurStep);
    }

    @Override
    public void onDetectionFailed(final Detector.DetectionFailedType detectionFailedType) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                mIFile.saveLog(mSession, detectionFailedType.name());
            }
        }).start();
        // mediaRecorderUtil is created only in these modes, so releasing it is guarded by the same
        // condition.
        if (Util.isDebug || Util.APP_TYPE == 5) {
            mediaRecorderUtil.releaseMediaRecorder();
        }
        // Failure types not listed in the switch keep the generic failure message.
        int resultId = R.string.liveness_detection_failed;
        switch (detectionFailedType) {
            case FACENOTCONTINUOUS:
                resultId = R.string.liveness_detection_not_continuous;
                break;
            case ACTIONBLEND:
                resultId = R.string.liveness_detection_failed_action_blend;
                break;
            case NOTVIDEO:
                resultId = R.string.liveness_detection_failed_not_video;
                break;
            case TIMEOUT:
                resultId = R.string.liveness_detection_failed_timeout;
                break;
        }
        Toast.makeText(getApplicationContext(), getResources().getString(resultId)+",请重试", Toast.LENGTH_LONG).show();
        LogUtils.log("错误类型："+detectionFailedType);
        System.out.println("检测失败,"+getResources().getString(resultId));
        // Ends the activity and returns the failure message and its resource id in the result
        // JSON.
        handleResult(resultId);

    }


    @Override
    public void onFrameDetected(long faceDetectResult, DetectionFrame frame) {
        FaceInfo faceInfo = frame.getFaceInfo();
        if (faceInfo != null) {
            // The sixth good frame in a row makes the count reach 6, which calls handleStart;
            // later good frames call it again, but the isHandleStart flag ignores them.
            if (faceInfo.faceQuality > 40) {
                faceSuccessTime++;
                if(faceSuccessTime > 5){
                    handleStart();
                }
            } else {
                faceSuccessTime = 0;
            }

        }
        handleNotPass(faceDetectResult);
        // Draws the current frame's face on the mask; onDetectionSuccess and changeType clear the
        // mask by passing null.
        mFaceMask.setFaceInfo(frame);
    }

    //处理检测结果
    private void handleResult(int requestCode) {
        String result = getResources().getString(requestCode);
        try {
            jsonObject.put("result",result);
            jsonObject.put("resultcode",requestCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra("result",jsonObject.toString());
        setResult(RESULT_OK,intent);
        if(name!= null){
            Toast.makeText(getApplicationContext(),result,Toast.LENGTH_LONG).show();
        }
        finish();
    }

    //检测执行
    public void changeType(Detector.DetectionType type, long remaingTime) {
        mIDetection.changeType(type, remaingTime, bottomViewLinear);
        mFaceMask.setFaceInfo(null);
        //播放语音
        if(mCurStep == 0){
            mIMediaPlayer.doPlay(mIMediaPlayer.getSoundRes(type));
        }else{
            mIMediaPlayer.doPlay(R.raw.next_step);
            mIMediaPlayer.setOnCompletionListener(type);
        }
    }


    /**
     * A result of zero or less needs no prompt; a positive code goes to IDetection through a post
     * on mainHandler.
     */
    public void handleNotPass(long faceDetectResult) {
        if (faceDetectResult > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mIDetection.handleNotPass(faceDetectResult);
                }
            });
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mHasSurface = true;
        doPreview();
        // The detection listener is attached only once a surface exists, and the preview is
        // started just before it.
        mDetector.setDetectionListener(this);
        mICamera.actionDetect(this);
    }


    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mHasSurface = false;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private void doPreview() {
        if (mHasSurface) {
            mICamera.startPreview(camerapreview.getSurfaceTexture());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Removes every pending post from mainHandler, which includes the countdown and any queued
        // not-pass prompts, so none of them runs after pausing.
        mainHandler.removeCallbacksAndMessages(null);
        if (Util.isDebug || Util.APP_TYPE == 5) {
            if (mediaRecorderUtil != null) {
                mediaRecorderUtil.releaseMediaRecorder();
            }
        }
        mICamera.closeCamera();
        // Clearing the field makes onResume reopen the camera.
        mCamera = null;
        mIMediaPlayer.close();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDetector != null) {
            mDetector.release();
        }
        mDialogUtil.onDestroy();
        mIDetection.onDestroy();
    }

    //保存截取的人脸图像
    private void save() {
        String path = FileUtil.getLocalSourcePath(this) + "/images";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        for (int i = 0; i < mDetector.getValidFrame().size(); i++) {
            byte[] data1 = mDetector.getValidFrame().get(i).getCroppedFaceImageData();
            try {
                InputStream in = Util.compressBitmap(data1, 100, 10);
                File files = new File(FileUtil.getLocalSourcePath(this) + "images/", "ycy-" + i + ".jpg");
                FileOutputStream fos = new FileOutputStream(files);
                int byteCount = 0;
                byte[] bytes = new byte[1024];
                while ((byteCount = in.read(bytes)) != -1) {
                    fos.write(bytes, 0, byteCount);
                }
                fos.flush();
                fos.close();
            } catch (Exception e) {
                LogUtils.log("error:"+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResultSuccess(String url, Object data) {
       // The upload result is a string map; verifycode and md5 are stored in shared preferences,
       // and the next upload sends this md5 again.
       Map<String,String> map = (Map<String, String>) data;
        Util.saveShare(getApplicationContext(),"faceVerfiy",map.get("verifycode")); //保存verifycode
        LogUtils.log("savemd5:"+map.get("md5"));
        Util.saveShare(this,"face_md5",map.get("md5"));
        Intent intent = new Intent(FaceActivity.this,FaceReconginVerify.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResultError(String url, String errmsg) {
        // Errors close the activity without calling setResult, so the caller receives no result
        // JSON.
        Toast.makeText(this,"错误信息："+errmsg,Toast.LENGTH_SHORT).show();
        finish();

    }

    @Override
    public void onResultNoMd5(String errmsg) {
        Toast.makeText(this,"缺少MD5",Toast.LENGTH_LONG).show();
        finish();
    }
}
