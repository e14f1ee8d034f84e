package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConUtil {
	/** The time as yyyyMMddHHmmss, used as a session name. */
	public static String getFormatterTime(long time) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time));
	}
}
