/*
 * Callbacks through which an upload reports success with its data, an error with its message, or
 * the no-MD5 case.
 */
package face.listener;

/**
 * Fileupload 的结果回调
 */
public interface UpLoadListener {
	void onResultSuccess(String url, Object data);

	void onResultError(String url, String errmsg);

	void onResultNoMd5(String errmsg);
}
