/*
 * Supplies date, month, string, JSON, UUID and size helpers as instance methods, each delegating
 * to CalendarUtils, StringUtils or EasyUtils. The no-argument date, time and month forms format
 * the current moment. The offset forms format today's value and then shift it by days or months
 * through a Calendar. Parse failures surface as IllegalArgumentException. Only echo is abstract,
 * so a concrete subclass must supply it and inherits every other helper unchanged.
 */
package cn.com.velnelix.core.script;

import cn.com.velnelix.exception.EasyException;
import cn.com.velnelix.util.CalendarUtils;
import cn.com.velnelix.util.EasyUtils;
import cn.com.velnelix.util.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public abstract class SystemFunction {

  /**
   * The only abstract member: each concrete subclass decides what echo does with the text and the
   * ids it receives.
   */
  public abstract String echo(String str, Object... ids);

  public String time() {
    return CalendarUtils.getDateFormat(CalendarUtils.TIME_FORMAT).format(new Date());
  }

  public String date() {
    return CalendarUtils.getDateFormat(CalendarUtils.DATE_FORMAT).format(new Date());
  }

  /**
   * Counts the offset from today's formatted date by passing it through date(String, int). A
   * negative offset goes back, so -1 gives yesterday in DATE_FORMAT.
   */
  public String date(int offset) {
    return date(date(), offset);
  }

  /**
   * Parses with the same DATE_FORMAT it formats with, so the input must already be in that format.
   * Calendar.add carries across month and year ends: one day after the last day of a month is the
   * first day of the next month.
   */
  public String date(String date, int offset) {
    DateFormat df = CalendarUtils.getDateFormat(CalendarUtils.DATE_FORMAT);
    Calendar calendar = Calendar.getInstance();
    try {
      calendar.setTime(df.parse(date));
      calendar.add(Calendar.DAY_OF_MONTH, offset);
      return df.format(calendar.getTime());
    } catch (ParseException e) {
      // Only the parse message is kept. Callers see an IllegalArgumentException and never a
      // checked ParseException.
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  public String month() {
    return CalendarUtils.getDateFormat(CalendarUtils.MONTH_FORMAT).format(new Date());
  }

  /**
   * Works like date(int) but at month granularity: it starts from the current month in
   * MONTH_FORMAT.
   */
  public String month(int offset) {
    return month(month(), offset);
  }

  public String month(String month, int offset) {
    DateFormat df = CalendarUtils.getDateFormat(CalendarUtils.MONTH_FORMAT);
    Calendar calendar = Calendar.getInstance();
    try {
      calendar.setTime(df.parse(month));
      // Adding to MONTH rolls the year when needed; for example, an offset of 13 moves one year
      // and one month ahead.
      calendar.add(Calendar.MONTH, offset);
      return df.format(calendar.getTime());
    } catch (ParseException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  public String ucase(String str) {
    return StringUtils.ucase(str);
  }

  public String lcase(String str) {
    return StringUtils.lcase(str);
  }

  public String trim(String str) {
    return StringUtils.trim(str);
  }

  public String ltrim(String str) {
    return StringUtils.ltrim(str);
  }

  public String rtrim(String str) {
    return StringUtils.rtrim(str);
  }

  public String substring(String str, int beginIndex, int length) {
    return StringUtils.substring(str, beginIndex, length);
  }

  public String left(String str, int length) {
    return StringUtils.left(str, length);
  }

  public String right(String str, int length) {
    return StringUtils.right(str, length);
  }

  public String concat(String... strs) {
    return StringUtils.concat(strs);
  }

  public String lpad(String str, int length, String padstr) {
    return StringUtils.lpad(str, length, padstr);
  }

  public String lpad(String str, int length) {
    return StringUtils.lpad(str, length);
  }

  public String rpad(String str, int length, String padstr) {
    return StringUtils.rpad(str, length, padstr);
  }

  public String rpad(String str, int length) {
    return StringUtils.rpad(str, length);
  }

  public int indexOf(String str, String substring) {
    return StringUtils.indexOf(str, substring);
  }

  public boolean contains(String str, String substring) {
    return StringUtils.contains(str, substring);
  }

  public boolean containsIgnoreCase(String str, String substring) {
    return StringUtils.containsIgnoreCase(str, substring);
  }

  public boolean startsWith(String str, String prefix) {
    return StringUtils.startsWith(str, prefix);
  }

  public boolean endsWith(String str, String suffix) {
    return StringUtils.endsWith(str, suffix);
  }

  public String substringAfter(String str, String substring) {
    return StringUtils.substringAfter(str, substring);
  }

  public String substringBefore(String str, String substring) {
    return StringUtils.substringBefore(str, substring);
  }

  /**
   * T is fixed by the caller's assignment target and is not checked here, so a mismatched type
   * fails only where the result is used.
   */
  public <T> T parseJson(String json) throws EasyException {
    return StringUtils.parseJson(json);
  }

  public String toJson(Object obj) throws EasyException {
    return StringUtils.toJson(obj);
  }

  public String replace(String str, String substring, String replacement) {
    return StringUtils.replace(str, substring, replacement);
  }

  public String[] split(String str, String regex) {
    return StringUtils.split(str, regex);
  }

  public String uuid() {
    return StringUtils.uuid();
  }

  public int numberOf(String str, String substring) {
    return StringUtils.numberOf(str, substring);
  }

  public int length(Object obj) {
    return EasyUtils.length(obj);
  }

  public boolean notEmpty(Object obj) {
    return EasyUtils.notEmpty(obj);
  }
}
