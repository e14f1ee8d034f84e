/*
 * Date-picker dialog that returns the chosen date to JavaScript in a WebView. newinstance stores
 * the target WebView statically and reuses one dialog per Context. onCreate seeds the picker with
 * today's date and tracks changes, keeping year, a 1-based month and the day in fields. Confirm
 * dismisses the dialog and calls androidNativeCallbk in the page with those three values as quoted
 * strings. The Context, WebView and dialog are static, so every instance shares the last values
 * set.
 */
package cn.obvatra.shca.myview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.obvatra.shca.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import util.LogUtils;

/**
 * 日期选择对话框
 */
public class TimePickerDialog extends Dialog implements
		android.view.View.OnClickListener {
	/**
	 * Shared instance while the context stays the same; another context gets a new one.
	 * newinstance replaces the target WebView on every call, even when the dialog is reused.
	 */
	private static TimePickerDialog dialog;
	/**
	 * Compared by newinstance to decide reuse; set only by the one- and two-argument constructors.
	 */
	private static Context context;
	private DatePicker datePicker;
	private static WebView webview;
	/**
	 * Holds the selected date, with the month kept 1-based because it is sent to JavaScript
	 * unchanged. If the picker is never touched, these keep today's date.
	 */
	private int currentyear;
	protected int currentmonth;
	protected int currentday;

	public static TimePickerDialog newinstance(Context context,
			int ThemeResourceId, WebView webviewdisplay) {
		webview = webviewdisplay;
		if (dialog == null || TimePickerDialog.context != context) {
			dialog = new TimePickerDialog(context, ThemeResourceId);
			// Applied only to a newly built dialog; a reused one keeps the setting it already has.
			dialog.setCanceledOnTouchOutside(false);
		}
		return dialog;
	}

	private TimePickerDialog(Context context) {
		super(context);
		TimePickerDialog.context = context;
	}

	private TimePickerDialog(Context context, int ThemeResourceId) {
		super(context, ThemeResourceId);
		TimePickerDialog.context = context;
	}

	private TimePickerDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timepicker_dialog_view);
		final TextView tv_concel = (TextView) findViewById(R.id.tv_concel);
		final TextView tv_ensure = (TextView) findViewById(R.id.tv_ensure);
		tv_concel.setOnClickListener(this);
		tv_ensure.setOnClickListener(this);
		datePicker = (DatePicker) findViewById(R.id.dpPicker);

		// Draws the picker at 70% of its height.
		datePicker.setScaleY(0.7f);
		int[] currentTime = getsystemtime();
		currentyear = currentTime[0];
		currentmonth = currentTime[1];
		currentday = currentTime[2];
		System.out.println("currentTime[0]:" + currentTime[0]
				+ ",currentTime[1]:" + currentTime[1] + ",currentTime[2]:"
				+ currentTime[2]);
		// DatePicker takes a 0-based month, so the 1-based value from getsystemtime is shifted
		// back. For March, currentTime[1] is 3 and 2 is passed.
		datePicker.init(currentTime[0], currentTime[1] - 1, currentTime[2],
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int month, int day) {
						currentyear = year;
						// Back to 1-based: choosing December reports month 11, which is stored as
						// 12.
						currentmonth = month + 1;
						currentday = day;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_concel:
			this.dismiss();
			break;

		case R.id.tv_ensure:
			// Each value is wrapped in single quotes, so the page function receives three strings
			// rather than numbers.
			this.dismiss();
			// 传日期给js
			webview.loadUrl("javascript:androidNativeCallbk('" + currentyear
					+ "','" + currentmonth + "','" + currentday + "')");
			LogUtils.log("javascript:androidNativeCallbk('" + currentyear
					+ "','" + currentmonth + "','" + currentday + "'");

			System.out.println("javascript:androidNativeCallbk('" + currentyear
					+ "','" + currentmonth + "','" + currentday + "')");
			break;
		default:
			break;
		}
	}

	/**
	 * Returns {year, 1-based month, day of month} from a Calendar in the default time zone.
	 * Calendar.MONTH counts from 0, hence the +1.
	 */
	private int[] getsystemtime() {
		int[] date = new int[3];
		Calendar calender = Calendar.getInstance();
		date[0] = calender.get(Calendar.YEAR);
		date[1] = calender.get(Calendar.MONTH) + 1;
		System.out.println("data[1]:" + date[1] + ",calender.month:"
				+ calender.get(Calendar.MONTH));
		date[2] = calender.get(Calendar.DATE);
		return date;
	}

	/**
	 * Depth-first search for NumberPicker children. It collects direct NumberPickers of this
	 * group, but as soon as a nested LinearLayout yields any, it returns that nested list alone.
	 * For example, for a group holding picker a and then a LinearLayout with picker b, it returns
	 * [b] and drops a. Child ViewGroups of other types are not searched.
	 */
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		View child = null;
		if (null != viewGroup) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				child = viewGroup.getChildAt(i);
				if (child instanceof NumberPicker) {
					npList.add((NumberPicker) child);
				} else if (child instanceof LinearLayout) {
					List<NumberPicker> result = findNumberPicker((ViewGroup) child);
					if (result.size() > 0) {
						return result;
					}
				}
			}
		}
		return npList;
	}

}
