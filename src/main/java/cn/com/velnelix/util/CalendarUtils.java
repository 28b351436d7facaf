/*
 * Holds compact timestamp patterns and builds a formatter from any pattern; getDateFormat creates
 * a new SimpleDateFormat per call, so each caller gets its own instance.
 */
package cn.com.velnelix.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>
 * 提供了日期格式转换的方法函数
 * 
 * 常用的日期格式说明如下：
 * 
 * <ul>
 * <li>yyyy 表示年份的长度四位</li>
 * <li>MM 表示月份的长度两位</li>
 * <li>dd 表示天数的长度两位</li>
 * <li>HH 表示小时的长度两位</li>
 * <li>mm 表示分钟的长度两位</li>
 * <li>ss 表示秒数的长度两位</li>
 * </ul>
 * </p>
 * 
 */
public class CalendarUtils {

	/**
	 * Patterns have no separators, so TIME_FORMAT yields 14 digits and HOUR_FORMAT 10.
	 */
	public static final String TIME_FORMAT = "yyyyMMddHHmmss";

	public static final String MINUTE_FORMAT = "yyyyMMddHHmm";
	public static final String HOUR_FORMAT = "yyyyMMddHH";

	public static final String DATE_FORMAT = "yyyyMMdd";
	public static final String MONTH_FORMAT = "yyyyMM";

	public static DateFormat getDateFormat(String format) {
		return new SimpleDateFormat(format);
	}

	public static void main(String[] args) {
		Date da = new Date();
		DateFormat df = getDateFormat(HOUR_FORMAT);
		String tr = df.format(da);
		Calendar calendar = Calendar.getInstance();
		try {
			// Formatting with HOUR_FORMAT and parsing the text back drops minutes and seconds, so
			// the calendar lands on the start of the current hour.
			calendar.setTime(df.parse(tr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		System.out.println(getDateFormat(TIME_FORMAT).format(new Date()));
	}
}
