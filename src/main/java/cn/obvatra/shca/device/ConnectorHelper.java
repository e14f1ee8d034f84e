/*
 * Callback interfaces for data that arrives asynchronously, plus a contract for an API URL and for
 * parsing raw JSON bytes.
 */
package cn.obvatra.shca.device;

public interface ConnectorHelper {
	
	public static interface MultiAsyncDataListener{
		public void onDataArrive(Object arrived, Object data);
	}
	
	public static interface AsyncDataListener{
		public void onDataArrive(Object arrived);
	}
	public String getApiUrl();

	public Object syncPaser(byte[] jsonBytes);

}
