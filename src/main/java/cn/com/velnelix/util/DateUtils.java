package cn.com.velnelix.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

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
 * 
 */
public class DateUtils {

	/**
	 * Each call returns a new SimpleDateFormat. Instances are not thread-safe, so they should not
	 * be shared across threads.
	 */
	public static DateFormat getDateFormat(String format) {
		return new SimpleDateFormat(format);
	}

}
