/*
 * Holds static date helpers; the private constructor stops anything from creating or extending it.
 */
package com.mirario.infras.lang.date;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public abstract class SWDateUtils {

    private SWDateUtils() {
    }

    /**
     * 截断到当天零点
     */
    public static Date truncateDayOfMonth(Date date) {
        // DateUtils.truncate zeroes the hour, minute, second and millisecond in the default time
        // zone.
        return DateUtils.truncate(date, Calendar.DAY_OF_MONTH);
    }

}
