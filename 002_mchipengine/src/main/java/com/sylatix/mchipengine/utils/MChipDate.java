package com.sylatix.mchipengine.utils;

import java.util.Calendar;

/**
 * Holds a two-digit year counted from 2000, a month of 1–12 and a day.
 */
public class MChipDate {

	private int mYear, mMonth, mDay;
	
	public MChipDate(int year, int month, int day) {
		mYear = year;
		mMonth = month;
		mDay = day;
	}
	
	public MChipDate() {
		assignCurrentDate();
	}
	
	private void assignCurrentDate() {
		Calendar cal = Calendar.getInstance();
		mYear = cal.get(Calendar.YEAR);
		// Calendar months are zero-based, so adding one gives 1–12.
		mMonth = cal.get(Calendar.MONTH) + 1;
		mDay = cal.get(Calendar.DAY_OF_MONTH);
	}

	public MChipDate(byte[] hexDate) {
		if (hexDate != null) {
			// Each byte holds two decimal digits read as YYMMDD, so 0x12 yields 12, not 18; at
			// least three bytes are needed.
			String hex = MChipByteArray.of(hexDate).toHexString();
			mYear = Integer.parseInt("" + hex.charAt(0) + hex.charAt(1));
			mMonth = Integer.parseInt("" + hex.charAt(2) + hex.charAt(3));
			mDay = Integer.parseInt("" + hex.charAt(4) + hex.charAt(5));
		}
		else {
			assignCurrentDate();
		}
	}

	public int getYear() {
		return mYear;
	}
	
	public int getDay() {
		return mDay;
	}
	
	public int getMonth() {
		return mMonth;
	}
	
	public boolean isValid() {
		Calendar calendar = Calendar.getInstance();
		// Clearing leaves only the set year and month to decide the day count, so leap-year
		// Februaries allow 29.
		calendar.clear();
		int year = getYear() + 2000;
		if (year > 2000) {
			calendar.set(Calendar.YEAR, year);
			if (mMonth > 0 && mMonth <= 12) {
				calendar.set(Calendar.MONTH, mMonth - 1);
				int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				int minDay = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
				if (minDay <= mDay && mDay <= maxDay) {
					// everything ok: day of month is between min and max
					return true;
				}
			}
		}
		return false;
	}
	
	public String toHexString() {
		String toString = "";
		int year = getYear() + 2000;
		if (year < 2010) toString += "0";
		toString += (year % 2000);
		if (getMonth() < 10) toString += "0";
		toString += getMonth();
		if (getDay() < 10) toString += "0";		
		toString += getDay();
		return toString;
	}
}
