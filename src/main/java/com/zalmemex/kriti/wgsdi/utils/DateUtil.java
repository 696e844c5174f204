/*
 * Wraps SimpleDateFormat to turn the current time, a day-offset time, a Date or epoch milliseconds
 * into text, and to parse text back into a Date. Each method builds a new formatter from the
 * pattern it is given, so no formatter is kept between calls. Formatting uses the default time
 * zone and locale, and a parse failure is logged and returns null.
 */
package com.zalmemex.kriti.wgsdi.utils;

import com.zalmemex.kriti.wgsdi.logging.AccessLogger;
import com.zalmemex.kriti.wgsdi.utils.crypto.CryptoUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

public class DateUtil {
    private static final Logger LOGGER = AccessLogger.getLogger(DateUtil.class.getName());
    private static CryptoUtil cryptoUtil = new CryptoUtil();

    public static void main(String[] args) {
        new DateUtil();
    }

    public SimpleDateFormat dateFormatObj(String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat;
    }

    public String getCurrentDate(String pattern) {
        Date date = new Date();
        SimpleDateFormat dateFormat = dateFormatObj(pattern);
        return dateFormat.format(date);
    }


    /**
     * backwardTime is added as it is, so callers pass a negative count to go back: -7 on 10 March
     * gives 3 March, and Calendar carries the change across month and year boundaries.
     */
    public String getEarlierDateFromCurrentDate(int backwardTime, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, backwardTime);
        Date date = calendar.getTime();
        SimpleDateFormat dateFormat = dateFormatObj(pattern);
        return dateFormat.format(date);
    }

    public String dateToString(Date date, String pattern) {
        SimpleDateFormat dateFormat = dateFormatObj(pattern);
        return dateFormat.format(date);
    }

    /**
     * Returns null when the text cannot be parsed with the pattern, so every caller has to check
     * for null before using the result.
     */
    public Date stringToDate(String date, String pattern) {
        SimpleDateFormat dateFormat = dateFormatObj(pattern);
        Date finalDate = null;
        try {
            finalDate = dateFormat.parse(date);
        } catch (ParseException exception) {
            LOGGER.error(cryptoUtil.encrypt("Failure: Unparseable date exception. Error is due to " + exception.getMessage()));
        }
        return finalDate;
    }

    /**
     * millis counts from the Unix epoch in UTC but is shown in the default time zone: 0 with
     * "yyyy-MM-dd" gives 1970-01-01 in UTC or any zone east of it, and 1969-12-31 in zones west of
     * it.
     */
    public String longToString(long millis, String pattern) {
        Date date = new Date(millis);
        SimpleDateFormat formatter = dateFormatObj(pattern);
        return formatter.format(date);
    }

}
