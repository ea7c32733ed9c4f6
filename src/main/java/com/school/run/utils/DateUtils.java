/*
 * Static helpers that format and parse dates with SimpleDateFormat, build a new formatter on every
 * call, and return strings, Dates, Calendars or millisecond values. Most parse helpers catch
 * exceptions and return null or an empty string instead of throwing. A day-navigation chain works
 * on "yyyy年MM月dd日" strings: nextDay calls tomorrow, then isOnOrBefore against nowChineseDate,
 * before it steps forward. previousDay, previousMonth, nextDay and parseBirthDate also write the
 * shared static fields lastYear, lastMonth and lastDay, so a caller reads those fields right after
 * the call that set them.
 */
package com.school.run.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.text.format.Time;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 对于时间使用的工具类
 * 
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {
	/**
	 * Shared results of the last navigation or parse call, overwritten by each such call.
	 * lastMonth is Calendar's zero-based month after previousDay, previousMonth and nextDay, but
	 * the one-based parsed month after parseBirthDate.
	 */
	public static int lastYear;
	public static int lastMonth;
	public static int lastDay;


	/**
	 * Formats the current instant with the caller's formatter, so the pattern and time zone come
	 * entirely from that formatter.
	 */
	public static String formatNow(SimpleDateFormat formatter) {
		return formatter.format(new Date(System.currentTimeMillis()));
	}
	
	public static String formatDateTime(long timeInMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMillis);
		return dateTimeFormat().format(c.getTime());
	}
	
	/**
	 * Positive while the target is still ahead and negative once it has passed.
	 */
	public static Long remainingMillis(long timeInMillis){
		final long now = System.currentTimeMillis();
		return timeInMillis-now;
	}

	public static String formatDayHour(long timeInMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeInMillis);
		return dayHourFormat().format(c.getTime());
	}

	public static SimpleDateFormat dateTimeFormat() {
        // 24小时制
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	public static SimpleDateFormat dateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	public static SimpleDateFormat compactDateTimeFormat() {
		return new SimpleDateFormat("yyyyMMddHHmmss");
	}

	public static String formatMillis(long timeInMillis, String pattern) {
		Date date = new Date(timeInMillis);
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 当前日期往前推若干天
	 */
	public static String daysAgo(int days) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date now = new Date();
		// The 24L literal forces long arithmetic, so a large day count cannot overflow int before
		// the subtraction.
		return format.format(new Date(now.getTime() - days * 24L * 60 * 60 * 1000));
	}
	
	public static SimpleDateFormat dayHourFormat() {
		return new SimpleDateFormat("dd号HH点");
	}
	
	/**
	 * Splits a span into days, hours, minutes and seconds and lists only the nonzero parts. For
	 * example, 90,061,000 ms is one unit of each and gives 1天1小时1分1秒, with leftover milliseconds
	 * dropped.
	 */
	public static String formatDuration(Long timeInMills) {
        Integer ONE_SECOND = 1000;
        Integer SECONDS_PER_MINUTE = 60;
        Integer MINUTES_PER_HOUR = 60;
        Integer HOURS_PER_DAY = 24;

        // Values: MINUTE_MILLIS 60,000, HOUR_MILLIS 3,600,000, DAY_MILLIS 86,400,000.
        Integer MINUTE_MILLIS = (ONE_SECOND * SECONDS_PER_MINUTE);
        Integer HOUR_MILLIS = MINUTE_MILLIS * MINUTES_PER_HOUR;
        Integer DAY_MILLIS = HOUR_MILLIS * HOURS_PER_DAY;

        // Each step removes the larger units already counted, then integer division truncates
        // toward zero.
        long elapsedDays = timeInMills / DAY_MILLIS;
        long elapsedHours = (timeInMills - elapsedDays * DAY_MILLIS) / HOUR_MILLIS;
        long elapsedMinute = (timeInMills - elapsedDays * DAY_MILLIS - elapsedHours * HOUR_MILLIS) / MINUTE_MILLIS;
        long elapsedSeconds = (timeInMills - elapsedDays * DAY_MILLIS
                - elapsedHours * HOUR_MILLIS - elapsedMinute * MINUTE_MILLIS)/ ONE_SECOND;

        // A span under one second, zero or negative leaves every part at zero or below, so the
        // result is an empty string.
        StringBuffer sb = new StringBuffer();
        if (elapsedDays > 0) {
            sb.append(elapsedDays + "天");
        }
        if (elapsedHours > 0) {
            sb.append(elapsedHours + "小时");
        }
        if (elapsedMinute > 0) {
            sb.append(elapsedMinute + "分");
        }
        if (elapsedSeconds > 0) {
            sb.append(elapsedSeconds + "秒");
        }
        
		return sb.toString();
		
	}

	public static String formatDate(Date date) {
		return dateFormat().format(date);
	}
	
	public static String formatDateIso(Date date) {
		return dateFormat().format(date);
	}
	
	public static String formatMonthDay(Date date) {
        return new SimpleDateFormat("MM-dd").format(date);
    }
	
	public static String formatMonthDot(Date date) {
        return new SimpleDateFormat("MM.dd").format(date);
    }

	public static String formatDotDate(Date date) {
        return new SimpleDateFormat("yyyy.MM.dd").format(date);
    }

	public static String formatDateMinute(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }
	
	public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
	/**
	 * Reads a duration-like "HH小时mm分ss秒" string as a Date on SimpleDateFormat's default base day
	 * and returns null if parsing fails.
	 */
	public static Date parseTimeOfDay(String date){
		Date d = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("HH小时mm分ss秒");
			d = sdf.parse(date);
		} catch (Exception e) {
		}
		return d;
	}
	/**
	 * Parsing and re-formatting normalizes the text, so a month written as 1 and a day written as
	 * 5 come back as 01 and 05. Returns null on parse failure.
	 */
	public static String normalizeDate(String date) {
		String d = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			d = formatDateIso(sdf.parse(date));
		} catch (Exception e) {
		}
		return d;
	}
	
	/**
	 * Same normalization for month-day text. The year defaults during parsing but is not printed.
	 */
	public static String normalizeMonthDay(String date) {
		String d = null;
		try {
	        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
	        d = formatMonthDay(sdf.parse(date));
		} catch (Exception e) {
		}
        return d;
    }
	
	public static String normalizeMonthDot(String date) {
		String d = null;
		try {
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	        d = formatMonthDot(sdf.parse(date));
		} catch (Exception e) {
		}
        return d;
    }
	
	/**
	 * Re-renders yyyy-MM-dd input with dots between the fields, or returns null on parse failure.
	 */
	public static String normalizeDotDate(String date) {
		String d = null;
		try {
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	        d = formatDotDate(sdf.parse(date));
		} catch (Exception e) {
		}
        return d;
    }
	
	/**
	 * The input has no time part, so the output always ends in 00:00.
	 */
	public static String normalizeDateMinute(String date) {
		String d = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			d = formatDateMinute(sdf.parse(date));
		} catch (Exception e) {
		}
		return d;
	}
	
	/**
	 * Round-trips "yyyy-MM-dd HH:mm" text through the same pattern, which pads single-digit
	 * fields, or returns null.
	 */
	public static String parseDateMinute(String date) {
		String d = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			d = formatDateMinute(sdf.parse(date));
		} catch (Exception e) {
		}
		return d;
	}

	/**
	 * Null input gives null rather than an exception.
	 */
	public static String formatChineseDate(Date date){
		if(date == null){
			return null;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			return sdf.format(date);
		} catch (Exception e) {
		}
		return null;
	}
	public static String formatChineseDateTime(Date date){
		if(date == null){
			return null;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			return sdf.format(date);
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Returns null when the text does not match "yyyy-MM-dd HH:mm:ss".
	 */
	public static Date parseDateTime(String date){
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return sdf.parse(date);
		} catch (Exception e) {
		}
		return null;
	}

	
	public static String normalizeMinuteText(String str) {
		String d = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			d = formatDateMinute(sdf.parse(str));
		} catch (Exception e) {
		}
		return d;
	}

	public static String normalizeIsoDate(String str) {
		String d = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			d = formatDateIso(sdf.parse(str));
		} catch (Exception e) {
		}
		return d;
	}
	

	/**
	 * Uses end minus start, so an end before the start yields an empty string through
	 * formatDuration.
	 */
	public static String formatDurationBetween(Date start, Date end) {
		return formatDuration( end.getTime() - start.getTime() );
	}

	/**
	 * Builds an hours:minutes clock label. 5,400,000 ms gives "1:30" and 3,600,000 gives "1:00",
	 * but minutes are not zero-padded, so 300,000 gives "00:5".
	 */
	public static String formatClock(long timeInMills) {
		long hour = timeInMills / (1000 * 60 * 60);
		long minute = timeInMills % (1000 * 60 * 60) / (1000 * 60);

		String h = "";
		if (hour > 0) {
			h = hour + ":";
		} else {
			h = h + "00:";
		}
		String m = "";
		if (minute > 0) {
			m = m + minute;
		} else {
			m = m + "00";
		}
		return h + m;
	}

	/**
	 * A fixed prefix plus month, day and hour, so calls within the same hour return the same code.
	 */
	public static String generateCode() {
		SimpleDateFormat formatter = new SimpleDateFormat("MMddHH");
		return "demoapp" + formatter.format(new Date(System.currentTimeMillis()));
	}

	public static String nowDateTime() {
		return formatNow(dateTimeFormat());
	}
	
	public static String nowCompact() {
		return formatNow(compactDateTimeFormat());
	}
	
	public static String nowChineseDateTime() {
		return formatNow(new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss"));
	}
	public static String nowChineseDate() {
		return formatNow(new SimpleDateFormat("yyyy年MM月dd日"));
	}

	public static String nowDate() {
		return formatNow(dateFormat());
	}

	public static String nowYearMonth() {
		return formatNow(new SimpleDateFormat(YEAR_MONTH));
	}
	public static final String YEAR_MONTH = "yyyy-MM";
	public static final String CHINESE_YEAR_MONTH = "yyyy年MM月";
	
	public static String nowChineseYearMonth() {
		return formatNow(new SimpleDateFormat(CHINESE_YEAR_MONTH));
	}
	
	/**
	 * date1是否不晚于date2
	 */
	public static boolean isOnOrBefore(String date1, String date2) {
		// Parses both arguments as "yyyy年MM月dd日" and returns true when the first instant is
		// earlier than or equal to the second, so equal dates count as on-or-before.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = format.parse(date1);
			d2 = format.parse(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (d1.getTime() <= d2.getTime()) {// date1小于等于date2
			if (d1.getTime() <= d2.getTime()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	  /**
     * date1是否晚于date2
     */
    public static boolean isAfterDate(String date1, String date2) {
        // Strictly later only: equal yyyy-MM-dd dates return false.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = format.parse(date1);
            d2 = format.parse(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (d1.getTime() > d2.getTime()) {// date1大于date2
            return true;
        }
        return false;
    }

	/**
	 * 前一天
	 */
	public static String previousDay(String date) {

		Calendar cal = Calendar.getInstance();
		Date d1 = null;
		try {
			d1 = new SimpleDateFormat("yyyy年MM月dd日").parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal.setTime(d1);
		// Calendar is lenient, so day 0 rolls back to the last day of the previous month, and the
		// year changes when the month is January.
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 1);
		// These writes publish the result for callers that read the shared fields instead of the
		// returned string.
		lastYear = cal.get(Calendar.YEAR);
		lastMonth = cal.get(Calendar.MONTH);
		lastDay = cal.get(Calendar.DAY_OF_MONTH);
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		String previousDay = format.format(cal.getTime());

		return previousDay;
	}

	/**
	 * 前一个月
	 */
	public static String previousMonth(String date) {

		Calendar cal = Calendar.getInstance();
		Date d1 = null;
		try {
			d1 = new SimpleDateFormat("yyyy-MM").parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal.setTime(d1);
		// Month −1 from January becomes December of the previous year through the same lenient
		// roll.
		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
		lastYear = cal.get(Calendar.YEAR);
		lastMonth = cal.get(Calendar.MONTH);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		String previousMonth = format.format(cal.getTime());

		return previousMonth;
	}

	/**
	 * 后一天，后一天晚于今天时返回null
	 */
	public static String nextDay(String date) {
		// Refuses to move past today. If tomorrow is after today's date in the same Chinese
		// format, the method returns null and leaves the shared fields untouched.
		String tomorrow = tomorrow(date);
		Boolean notInFuture = DateUtils.isOnOrBefore(tomorrow, nowChineseDate());
		if (notInFuture) {
			Calendar cal = Calendar.getInstance();
			Date d1 = null;
			try {
				d1 = new SimpleDateFormat("yyyy年MM月dd日").parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			cal.setTime(d1);
			// Repeats tomorrow's calculation here so that the shared fields are also set.
			cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
			lastYear = cal.get(Calendar.YEAR);
			lastMonth = cal.get(Calendar.MONTH);
			lastDay = cal.get(Calendar.DAY_OF_MONTH);
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
			String newDay = format.format(cal.getTime());
			return newDay;
		}
		return null;
	}

	/**
	 * 后一天的日期
	 */
	public static String tomorrow(String date) {
		// Lenient roll: the day after a month's last day becomes the 1st of the next month.
		Calendar cal = Calendar.getInstance();
		Date d1 = null;
		try {
			d1 = new SimpleDateFormat("yyyy年MM月dd日").parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal.setTime(d1);
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		String tomorrow = format.format(cal.getTime());
		return tomorrow;
	}

	/**
	 * 解析日期
	 */
	public static String parseBirthDate(String code) {
		// Reads the characters at index 6 to 13 as yyyyMMdd, so the code must be at least 14
		// characters long and those positions must be digits.
		String year = code.substring(6, 10);
		String month = code.substring(10, 12);
		String day = code.substring(12, 14);
		lastYear = Integer.parseInt(year);
		lastMonth = Integer.parseInt(month);
		lastDay = Integer.parseInt(day);
		return year + "年" + month + "月" + day + "日";
	}

	/**
	 * 把时间转换成毫秒数
	 */
	public static String toMillis(String date) {
		// Returns the epoch milliseconds as a decimal string, or an empty string when parsing
		// fails.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return String.valueOf(sdf.parse(date).getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 返回日期是星期几
	 */
	public static String weekdayChinese(String timestamp) {

		// Empty or null input returns an empty string before any splitting.
		if (TextUtils.isEmpty(timestamp)) {
			return "";
		}
		String newstamp = "";
		// Expects at least two dashes. A one-digit month such as 3 is padded to 03 before parsing.
		String[] times = timestamp.split("-");
		if (times[1].length() == 1) {
			newstamp = times[0] + "-" + "0" + times[1] + "-" + times[2];
		} else {
			newstamp = timestamp;
		}

		String Week = "周";

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(newstamp));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar numbers days from 1 for Sunday to 7 for Saturday, so each branch appends the
		// matching Chinese weekday character.
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			Week += "日";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 2) {
			Week += "一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 3) {
			Week += "二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 4) {
			Week += "三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 5) {
			Week += "四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 6) {
			Week += "五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 7) {
			Week += "六";
		}
		return Week;
	}

	/**
	 * 返回开始时间的毫秒数
	 */
	public static Long parseToMillis(String startTime, String pattern) {
		// The pattern is chosen by the caller, so it must match startTime exactly for the parse to
		// succeed.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		Date date = null;
		try {
			date = format.parse(startTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}
	
	public static String weekdayName(String timestamp) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String[] wk = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(timestamp));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// DAY_OF_WEEK 1..7 minus one gives an index 0..6 into wk, with Sunday first.
		int num = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (num < 0) {
			num = 0;
		}
		return wk[num];
	}

	public static boolean isInTimeRange(int startHour, int startMinute, int endHour, int endMinute) {

		// All three Time values start from the same current instant and only hour and minute are
		// overwritten. The bounds therefore share today's date and the current seconds.
		long now_time = System.currentTimeMillis();
		Time left = null;
		Time now = new Time();
		now.set(now_time);
		left = new Time();
		left.set(now_time);
		left.hour = startHour;
		left.minute = startMinute;
		Time right = new Time();
		right.set(now_time);
		right.hour = endHour;
		right.minute = endMinute;
		// Same-day window: true when now is within [start, end], with both ends inclusive.
		if (left.before(right)) {
            if (now.before(left) || now.after(right)) {
                return false;
            } else {// 左边时间到右边时间
                return true;
            }
        } else {
			// 左边时间减去24小时
			left.set(left.toMillis(true) - 24 * 60 * 60 * 1000);
			// Overnight window, such as 22:00 to 06:00: the start is moved to yesterday, so 03:00
			// today falls between yesterday 22:00 and today 06:00.
			boolean inRange = !(now.before(left) || now.after(right));
			// 已到今天的左边时间之后
			Time leftToday = new Time();
			// Also covers the evening part of the window. At 23:00, now is past today's 06:00 end
			// but not before today's 22:00 start, so the result is true.
			leftToday.set(left.toMillis(true) + 24 * 60 * 60 * 1000);
			if (!now.before(leftToday)) {
				inRange = true;
			}
			return inRange;
		}
	}

	/**
	 * 开始日期到结束日期的周数
	 */
	public static long weeksBetween(String startTime, String endTime, int dayOfWeek) {
		// Counts how many times a given weekday (0 = Sunday … 6 = Saturday) occurs from startTime
		// to endTime, inclusive.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// 开始时间
			Calendar calendarStart = Calendar.getInstance();
			calendarStart.setTime(format.parse(startTime));
			// 结束时间
			Calendar calendarEnd = Calendar.getInstance();
			calendarEnd.setTime(format.parse(endTime));
			int startDayOfWeek = calendarStart.get(Calendar.DAY_OF_WEEK) - 1;
			int endDayOfWeek = calendarEnd.get(Calendar.DAY_OF_WEEK) - 1;
			// Whole days between the dates. The day-of-week values here are 0 for Sunday through 6 for
			// Saturday.
			long count = (calendarEnd.getTimeInMillis() - calendarStart.getTimeInMillis()) / (1000 * 60 * 60 * 24);
			// Extends the span back to the start week's Sunday and forward past the end week's
			// Saturday, then counts whole weeks. From a Wednesday (3) to the next Monday (1),
			// count is 5 and (3+5+6)/7 = 2.
			double temp = (startDayOfWeek + count + (7 - endDayOfWeek)) / 7.0;
			long weeks = Math.round(Math.ceil(temp));
			// Removes the occurrence that falls before the start day in the first week. For
			// Tuesday (2) in the example above, 2 < 3 gives 1, and 2 > 1 then gives 0, because
			// Wednesday to Monday contains no Tuesday.
			if (dayOfWeek < startDayOfWeek) {
				weeks--;
			}
			if (dayOfWeek > endDayOfWeek) {
				weeks--;
			}
			return weeks;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any parse failure yields 0 weeks.
		return 0;
	}

	/**
	 * Works on the time of day only, so the result wraps around midnight: "23:30" plus 2 hours
	 * gives "01:30". Unparseable input returns an empty string.
	 */
	public static String addHours(String timestamp, int hour) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		Date date = null;
		try {
			date = format.parse(timestamp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (date == null) {
			return "";
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.HOUR_OF_DAY, hour);
		Date date2 = cal.getTime();
		// Writes the shifted Date to standard output on every call.
		System.out.println("front:" + date2);
		return format.format(date2);
	}

	/**
	 * Same as addHours but shifts by minutes, with the same midnight wrap and empty-string result
	 * on bad input.
	 */
	public static String addMinutes(String timestamp, int minute) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		Date date = null;
		try {
			date = format.parse(timestamp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (date == null) {
			return "";
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.MINUTE, minute);
		Date date2 = cal.getTime();
		System.out.println("front:" + date2);
		return format.format(date2);
	}

	/**
	 * Returns null instead of throwing when the text does not match the pattern.
	 */
	public static Calendar parseCalendar(String str, String pattern) {
		try {
			Date date = new SimpleDateFormat(pattern).parse(str);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			return calendar;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 
	 * 返回当前指定时间串， 与当前时间的时差
	 */
	public static Long millisSince(String timestamp) {
		// Positive for past timestamps. The string must be "yyyy-MM-dd HH:mm:ss".
		return System.currentTimeMillis() - parseToMillis(timestamp, "yyyy-MM-dd HH:mm:ss");
	}

}
