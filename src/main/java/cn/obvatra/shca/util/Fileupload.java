/*
 * Uploads image bytes with an HTTP POST on a background thread and reports the server's JSON reply
 * to an UpLoadListener. doInBackground builds the form fields and lets a subclass add more through
 * beforeDoInbackground. postimgs then writes those fields and one part per image, and reads the
 * reply. A failure yields an empty string, and the reason is kept in errmsg. onPostExecute sends
 * an empty result to onResultError and any other result to parseJson, which chooses a listener
 * callback by the reply's "ret" value.
 */
package cn.obvatra.shca.util;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.obvatra.shca.app.MyApplication;

import com.google.gson.reflect.TypeToken;

import face.listener.UpLoadListener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

import util.EncodePass;
import util.FileDigest;
import util.LogUtils;
import util.Util;

public abstract  class Fileupload extends AsyncTask<Void, Void, String> {
    private String url;
    private UpLoadListener mlistener;
    private ArrayList<BasicNameValuePair> mParams;
    private static final String UPLOAD_IMG = "uploadimg";
    /**
     * Each key is written as both the form field name and the filename of its part; the
     * three-argument constructor replaces this map with the caller's map.
     */
    private HashMap<String, byte[]> postimgs = new HashMap<String, byte[]>();
    private static final String FACE_AND_INDENTITY="uploadcardandid";
    private String errmsg;
    public Fileupload(String url, UpLoadListener mlistener, HashMap<String, byte[]> postimgs) {
        this.url = url;
        this.mlistener = mlistener;
        this.postimgs = postimgs;

    }

    public Fileupload(String url, byte[] img, UpLoadListener mlistener,String filename) {
        this.url = url;
        this.mlistener = mlistener;
        // The image is stored only when it is non-null and the filename is non-empty; otherwise
        // only the form fields are sent.
        if (img != null && !filename.isEmpty()) {
            this.postimgs.put(filename, img);
        }
    }
    /**
     * Runs on the background thread after phoneid (and imagecheck, if present) are added and
     * before anything is sent, so subclasses append their own fields to this list in place.
     */
    public abstract void beforeDoInbackground(ArrayList<BasicNameValuePair> params);
    @Override
    protected String doInBackground(Void... arg0) {
        // 获取上传参数
        mParams = new ArrayList<BasicNameValuePair>();
        mParams.add(new BasicNameValuePair("phoneid",MyApplication.android_id));
        // imagecheck is sent only when an image is stored under the card-and-id key, and its value
        // is the EncodePass form of that image's MD5.
        if(postimgs.get(FACE_AND_INDENTITY)!=null){
            mParams.add(new BasicNameValuePair("imagecheck", EncodePass.encodepass(createMD5())));
        }
        LogUtils.log("android_id:"+MyApplication.android_id);
        beforeDoInbackground(mParams);

        // 提交请求
        return postimgs();
    }

    /**
     * Gives null when the card-and-id image is absent or zero-length, otherwise its MD5 from
     * FileDigest.
     */
    private String createMD5(){
        String md5=null;
        if(postimgs.get(FACE_AND_INDENTITY)!=null && postimgs.get(FACE_AND_INDENTITY).length>=1){
            md5= FileDigest.getFileMD5(postimgs.get(FACE_AND_INDENTITY));
            System.out.println("img-md5:" + md5);
            util.LogUtils.log("img-md5:" + md5);
        }

        return md5;
    }
    private String postimgs() {
        URL uploadUrl=null;
        try {
            uploadUrl = new URL(url);
            Log.v("ycy","url:"+url);
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            // A malformed URL leaves uploadUrl null. The exception raised here is caught below and ends
            // up in errmsg.
            HttpURLConnection conn = (HttpURLConnection) uploadUrl.openConnection();
            Util.initPostConnection(conn);
            DataOutputStream ot = new DataOutputStream(conn.getOutputStream());
            Util.postParams(ot,mParams);



            // For each entry, e.g. key "uploadimg", this writes a boundary line, a
            // Content-Disposition header naming "uploadimg" as both name and filename, a blank
            // line, the raw bytes, and another boundary line.
            if(postimgs!= null && postimgs.size()!=0){
                Iterator<Map.Entry<String,byte[]>> iter=postimgs.entrySet().iterator();
                while(iter.hasNext()){
                    Map.Entry<String,byte[]> entry=iter.next();
                    ot.writeBytes("\r\n");    //回车换行
                    ot.writeBytes("--*Z*T*Z*T*Z*T*Z*Z*"+"\r\n");    //分割符
                    ot.writeBytes("Content-Disposition:form-data; name="+entry.getKey()+";filename="+entry.getKey()+"\r\n");    //content-disposition里面的内容

                    ot.writeBytes("\r\n");    //回车换行
                    ot.write(entry.getValue(), 0,entry.getValue().length);    //文件转换成字节流直接流出
                    ot.writeBytes("\r\n");    //回车换行
                    ot.writeBytes("--*Z*T*Z*T*Z*T*Z*Z*" + "\r\n");    //分割符
                    ot.writeBytes("\r\n");    //回车换行
                }
                ot.flush();    //冲刷流
            }
            // The body is complete and the stream is closed before the response code is read,
            // because the response can only be read after the request is sent.
            ot.close();


            conn.connect();
            int state=conn.getResponseCode();

            // Only HTTP 200 counts as success; any other code is recorded in errmsg and the method
            // falls through to the empty return.
            if(state == HttpURLConnection.HTTP_OK){   //上传成功
                String result=getStringFromNet(conn.getInputStream());
                Log.v("ycy","返回值："+result);
                return result;
            }
            else{
                System.out.println("上传失败" + conn.getResponseMessage());
                errmsg="返回码：" + conn.getResponseCode();
                conn.disconnect();
                Log.v("ycy","上传失败1");
            }

        }catch (Exception e) {
            // This catches any failure, including the one from a null URL, and keeps only its
            // message for the listener.
            errmsg="错误信息：" + e.getMessage();
        }
        // The empty string is how onPostExecute tells that the upload failed.
        return "";
    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);

        // Runs on the UI thread; an empty result reports errmsg rather than parsing.
        if(TextUtils.isEmpty(result)){
            mlistener.onResultError(url, errmsg);
        }else {
            parseJson(result);
        }

    }

    //将输入流转换成字符串，读完再解码，多字节字符不会被截断
    private String getStringFromNet(InputStream in) throws IOException {
        ByteArrayOutputStream strBd=new ByteArrayOutputStream();
        byte[] buffer=new byte[1024];
        int position=0;
        while((position=in.read(buffer))!=-1){
            strBd.write(buffer,0,position);
        }
        in.close();
        return strBd.toString("UTF-8");
    }
    /**
     * Reads the reply as a map of strings. A "ret" of "success" passes the whole map to
     * onResultSuccess, "false" passes "errormsg" to onResultError, and "nomd5" passes it to
     * onResultNoMd5. Any other value calls no listener.
     */
    protected String parseJson(String result) {
        System.out.println("返回值：" + result);
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        Map<String, String> value = (Map<String, String>) Util.parseModelByType(result, type);
        String ret = value.get("ret");
        //"success","nomd5","false"
        if(TextUtils.equals(ret, "success")){
            mlistener.onResultSuccess(url, value);
        }else if(TextUtils.equals(ret, "false")){
            mlistener.onResultError(url, value.get("errormsg"));
        }else if(TextUtils.equals("nomd5", ret)){
            mlistener.onResultNoMd5(value.get("errormsg"));
        }

        // The "ret" value goes back to the caller; it is null when the reply has no "ret" key.
        return ret;
    }

}
