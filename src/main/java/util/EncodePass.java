package util;

import android.util.Base64;

public class EncodePass {
	/** The check value the server compares: Base64 of the text. */
	public static String encodepass(String text) {
		return text == null ? "" : Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
	}
}
