package cn.obvatra.shca.device;

public class StringUtils {
	/**
	 * Returns null for null input, otherwise the value's string form. For example, Integer 42
	 * gives "42" and Boolean true gives "true".
	 */
	public static String convertObjectToString(Object paramObject) {
		String result = null;

		if (paramObject != null) {
			if (paramObject instanceof String) {
				result = ((String) paramObject).toString();
			} else if (paramObject instanceof Integer) {
				result = ((Integer) paramObject).intValue() + "";
			} else if (paramObject instanceof Long) {
				result = ((Long) paramObject).longValue() + "";
			} else if (paramObject instanceof Double) {
				result = ((Double) paramObject).doubleValue() + "";
			} else if (paramObject instanceof Float) {
				result = ((Float) paramObject).floatValue() + "";
			} else if (paramObject instanceof Short) {
				result = ((Short) paramObject).shortValue() + "";
			} else if (paramObject instanceof Byte) {
				result = ((Byte) paramObject).byteValue() + "";
			} else if (paramObject instanceof Boolean) {
				result = ((Boolean) paramObject).toString();
			} else if (paramObject instanceof Character) {
				result = ((Character) paramObject).toString();
			} else {
				result = paramObject.toString();
			}
		}

		return result;
	}

	/**
	 * True for null or a zero-length string. Whitespace counts as content.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.length() <= 0;
	}
}
