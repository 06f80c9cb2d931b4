/*
 * Holds a year, month and day and converts them to and from the packed YYMMDD form. In that form
 * each byte carries two decimal digits. The byte constructor and toHexString() treat the year as
 * two digits, and isValid() adds 2000 to the year before checking it with Calendar.
 */
package com.sylatix.mchipengine.utils;

import java.util.Calendar;

public class MChipDate {

    private int mYear;
    private int mDay;
    private int mMonth;

    public MChipDate(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    public MChipDate() {
        assignCurrentDate();
    }

    private void assignCurrentDate() {
        Calendar currentDate = Calendar.getInstance();

        mYear = currentDate.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to store months as 1 to 12.
        mMonth = currentDate.get(Calendar.MONTH) + 1;
        mDay = currentDate.get(Calendar.DAY_OF_MONTH);

    }

    public MChipDate(byte[] transactionDate) {
        if (transactionDate != null) {
            // Each byte gives two hex characters that are read as decimal digits, so a byte 0x12
            // becomes 12. A nibble from A to F throws NumberFormatException. Fewer than three
            // bytes throws StringIndexOutOfBoundsException.
            String date = MChipByteArray.of(transactionDate).toHexString();

            mYear = Integer.parseInt("" + date.charAt(0) + date.charAt(1));
            mMonth = Integer.parseInt("" + date.charAt(2) + date.charAt(3));
            mDay = Integer.parseInt("" + date.charAt(4) + date.charAt(5));
        } else {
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
        // clear() resets the fields, so the month length depends only on the year and month that
        // are set.
        calendar.clear();

        int year = getYear() + 2000;

        // A two-digit year of 0 (2000) or less is rejected.
        if (year > 2000) {
            calendar.set(Calendar.YEAR, year);

            if (mMonth >= 1 && mMonth <= 12) {
                // set to mMonth - 1 since Calendar.JANUARY is 0 and December is 11
                calendar.set(Calendar.MONTH, mMonth - 1);

                // getActualMaximum accounts for the month length and for leap years, so the 29th
                // of February passes only in a leap year.
                int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                int actualMinimum = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);

                if (actualMinimum <= mDay && mDay <= actualMaximum) {
                    return true;
                }
            }
        }
        return false;
    }

    public String toHexString() {
        String hexString = "";

        int year = getYear() + 2000;

        // 1. Year
        if (year < 2010) {
            // In case of 1 digit, we prepend a 0. For example, 2001 -> 2001 % 2000 = 1. So we need to prepend 0 -> 01
            hexString += "0";
        }
        hexString += (year % 2000); // To get the last 2 digits of the year

        // 2. Month
        if (getMonth() < 10) {
            hexString += "0";
        }
        hexString += "" + getMonth();

        // 3. Day
        if (getDay() < 10) {
            hexString += "0";
        }
        hexString += getDay();

        return hexString;
    }
}
