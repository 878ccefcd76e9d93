package com.custom.util.jmvc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述：日期处理类
 */
public class DateUtil {
	public static final String dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss";
	public static final String dateFormatYMD = "yyyy-MM-dd";

	/**
	 * Parses the text with the given pattern; null when it does not match.
	 */
	public static Date getDateByFormat(String strDate, String format) {
		// Only a ParseException gives null; a null text or a bad pattern still throws.
		try {
			return new SimpleDateFormat(format).parse(strDate);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getStringByFormat(Date date, String format) {
		// A new formatter on each call, as one SimpleDateFormat must not be shared between
		// threads.
		return new SimpleDateFormat(format).format(date);
	}
}
