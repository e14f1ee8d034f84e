/*
 * Process-wide key-value store backed by a private SharedPreferences file, where every value is
 * saved as a string and the numeric getters parse it back. init must receive a Context before
 * anything takes effect. Until then, reads return "" or 0 and saves do nothing. getInstance builds
 * the single instance under a lock.
 */
package cn.obvatra.shca.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.ReentrantLock;

public class Storage {
	private static final String DEPOSITORY_NAME = "usertrack_depository";

	private Context context = null;

	private static Storage instance = null;
	
	private static ReentrantLock lock = new ReentrantLock();

	public static Storage getInstance(){
		if(instance == null){
			
		}
		try{
			lock.lock();
			if(instance == null){
				instance = new Storage();
			}
		}finally{
			lock.unlock();
		}
		return instance;
	}
	
	public void destroyInstance(){
		// Clears the static reference. The next getInstance then builds a fresh object whose
		// context is null until init runs again.
		instance = null;
	}
	
	public int getIntValue(String key){
		int result = 0;
		
		String valueStr = getStringValue(key);
		if(!StringUtils.isEmpty(valueStr)){
			// A stored string that is not a valid int makes parseInt throw NumberFormatException.
			// For example, a long saved as 3000000000 is too large for an int.
			result = Integer.parseInt(valueStr);
		}
		
		return result;
	}
	
	public long getLongValue(String key){
		long result = 0;
		
		String valueStr = getStringValue(key);
		if(!StringUtils.isEmpty(valueStr)){
			result = Long.parseLong(valueStr);
		}
		
		return result;
	}

	public String getStringValue(String key) {
		String result = "";

		if (!StringUtils.isEmpty(key) && context != null) {
			SharedPreferences preferences = context.getSharedPreferences(DEPOSITORY_NAME, Context.MODE_PRIVATE);
			if(preferences != null){
				result = preferences.getString(key, "");
			}
		}

		return result;
	}

	public void init(Context context) {
		this.context = context;
	}

	public void saveValue(String key, Object value) {
		if (!StringUtils.isEmpty(key) && context != null) {
			SharedPreferences preferences = context.getSharedPreferences(DEPOSITORY_NAME, Context.MODE_PRIVATE);
			if(preferences != null){
				SharedPreferences.Editor editor = preferences.edit();
				
				if(editor != null){
					String valueStr = StringUtils.convertObjectToString(value);
					editor.putString(key, valueStr);
					// commit writes synchronously before it returns.
					editor.commit();
				}
			}
			
		}
	}
}
