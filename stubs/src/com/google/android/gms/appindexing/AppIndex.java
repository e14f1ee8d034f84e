// Stand-in for Google Play services app indexing: the API handle only.
package com.google.android.gms.appindexing;

public class AppIndex {
	public static final Object API = new Object();
}
