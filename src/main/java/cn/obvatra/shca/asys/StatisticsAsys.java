/*
 * An AsyncTask whose background step does no work and returns null.
 */
package cn.obvatra.shca.asys;

import android.os.AsyncTask;

public class StatisticsAsys extends AsyncTask<Object, Object, Object> {
	@Override
	protected Object doInBackground(Object... params) {

		return null;
	}
}
