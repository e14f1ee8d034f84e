/*
 * Two string helpers for the device package: turning a value into its text form, and a
 * null-or-empty test.
 */
package cn.obvatra.shca.device;

public class StringUtils {
	/**
	 * Returns null for null input. In every other branch the result matches toString; for example,
	 * Integer 42 gives "42" and Double 1.5 gives "1.5".
	 */
	public static String convertObjectToString(Object value) {
		String result = null;

		if (value != null) {
			if (value instanceof String) {
				result = (String) value;
			} else if (value instanceof Integer) {
				result = ((Integer) value).intValue() + "";
			} else if (value instanceof Long) {
				result = ((Long) value).longValue() + "";
			} else if (value instanceof Double) {
				result = ((Double) value).doubleValue() + "";
			} else if (value instanceof Float) {
				result = ((Float) value).floatValue() + "";
			} else if (value instanceof Short) {
				result = ((Short) value).shortValue() + "";
			} else if (value instanceof Byte) {
				result = ((Byte) value).byteValue() + "";
			} else if (value instanceof Boolean) {
				result = value.toString();
			} else if (value instanceof Character) {
				result = value.toString();
			} else {
				result = value.toString();
			}
		}

		return result;
	}

	public static boolean isEmpty(String value) {
		// length() is never negative, so this amounts to null or length zero.
		return value == null || value.length() <= 0;
	}
}
