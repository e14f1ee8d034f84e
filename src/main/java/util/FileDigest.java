/*
 * Hashes a byte array with MD5 into 32 lower-case hex characters, or returns null if MD5 is
 * unavailable.
 */
package util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileDigest {
	/** Lower-case hex MD5 of the bytes. */
	public static String getFileMD5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				// Masking turns a negative byte such as -1 into 255, which prints as "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
