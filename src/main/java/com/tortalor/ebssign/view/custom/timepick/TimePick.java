/*
 * Shows a date dialog built from three WheelView controls over numeric adapters. The initial date
 * comes from the TextView's text, or today if it does not parse; years run from the earlier of
 * that year and this year to 50 years ahead. Changing year or month rebuilds the day adapter for
 * that month's length, and confirming writes zero-padded parts joined by dashes back to the
 * TextView.
 */
package com.tortalor.ebssign.view.custom.timepick;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortalor.ebssign.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 日期选择框：年、月、日三个滚轮，确定后把日期（yyyy-MM-dd）写入 TextView
 */
public class TimePick {

	/**
	 * @param textView 显示日期的控件，已有的 yyyy-MM-dd 日期作为初始值
	 * @param mode     1 年，2 年-月，3 年-月-日
	 */
	public static void showDateTime(Activity activity, final TextView textView, final int mode) {
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_time_pick, null);
		final WheelView yearWheel = (WheelView) view.findViewById(R.id.yearWheel);
		final WheelView monthWheel = (WheelView) view.findViewById(R.id.monthWheel);
		final WheelView dayWheel = (WheelView) view.findViewById(R.id.dayWheel);

		Calendar calendar = Calendar.getInstance();
		int thisYear = calendar.get(Calendar.YEAR);
		try {
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(textView.getText().toString().trim()));
		} catch (Exception e) {
			// 没有日期时从今天开始
		}
		// A stored year earlier than this year lowers minYear so it stays selectable.
		final int minYear = Math.min(thisYear, calendar.get(Calendar.YEAR));
		yearWheel.setAdapter(new NumericAdapter(minYear, thisYear + 50));
		// Wheel indices are offsets from the adapter minimum; Calendar's zero-based MONTH is used
		// directly as the index into 1..12.
		yearWheel.setCurrentItem(calendar.get(Calendar.YEAR) - minYear);
		monthWheel.setAdapter(new NumericAdapter(1, 12));
		monthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
		// The day adapter is built before the day is selected so the index falls within that
		// month's range.
		updateDays(yearWheel, monthWheel, dayWheel, minYear);
		dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		// 年、月变化时更新当月天数
		OnWheelChangedListener daysListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(yearWheel, monthWheel, dayWheel, minYear);
			}
		};
		yearWheel.addChangingListener(daysListener);
		monthWheel.addChangingListener(daysListener);

		// Hidden wheels still hold values but are left out of the result.
		if (mode < 3) {
			dayWheel.setVisibility(View.GONE);
		}
		if (mode < 2) {
			monthWheel.setVisibility(View.GONE);
		}

		new AlertDialog.Builder(activity)
				.setTitle(R.string.time_pick_title)
				.setView(view)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the adapter's padded text, e.g. month index 2 gives "03".
						String date = yearWheel.getAdapter().getItem(yearWheel.getCurrentItem());
						if (mode >= 2) {
							date += "-" + monthWheel.getAdapter().getItem(monthWheel.getCurrentItem());
						}
						if (mode >= 3) {
							date += "-" + dayWheel.getAdapter().getItem(dayWheel.getCurrentItem());
						}
						textView.setText(date);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private static void updateDays(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel, int minYear) {
		// GregorianCalendar takes a zero-based month, matching the month wheel index;
		// getActualMaximum covers leap years, so February gives 28 or 29.
		Calendar month = new GregorianCalendar(minYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
		dayWheel.setAdapter(new NumericAdapter(1, month.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	/**
	 * min 到 max 的整数，至少两位（01、02…）
	 */
	private static class NumericAdapter implements WheelAdapter {
		private int min, max;

		NumericAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public int getItemsCount() {
			// Inclusive range: 1..12 gives 12 items.
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return String.format(Locale.CHINA, "%02d", min + index);
		}

		@Override
		public int getMaximumLength() {
			// Width hint in characters, at least 2 for the padded values; a four-digit maximum
			// gives 4.
			return Math.max(2, String.valueOf(max).length());
		}
	}
}
