/*
 * Turns millisecond (or, in one method, second) timestamps into short Chinese labels for lists.
 * Every public formatter measures the age in seconds against the current clock, then checks in
 * order: a different calendar year gives a full date, then "just now" and "N minutes ago" where
 * offered, then today/yesterday and the day before by weekday within 48 h and 72 h, and otherwise
 * month and day. daysBack decides the calendar day, while the hour limits keep it within a week.
 */
package com.welderen.frame.utils;

import android.annotation.SuppressLint;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 根据当前时间和博客、活动中的时间格式化
 * 
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {
	/**
	 * SimpleDateFormat.format accepts the long as a Number of milliseconds and uses the default
	 * locale and time zone.
	 */
	public static String getFormatedTime(String format, long timemills) {
		SimpleDateFormat d = new SimpleDateFormat(format);
		return d.format(timemills);
	}

	/**
	 * Calendar days from time back to now, told by the weekdays; exact while they are under a week
	 * apart, which the 72 h branches below keep.
	 */
	@SuppressWarnings("deprecation")
	private static int daysBack(Date now, Date time) {
		// Adding 7 keeps the result non-negative: now Monday (1) and time Saturday (6) gives (1 -
		// 6 + 7) % 7 = 2.
		return (now.getDay() - time.getDay() + 7) % 7;
	}

	/**
	 * 在博客列表和评论列表中调用，1分钟内为 刚刚，10分钟内为 N分钟前，10分钟～48小时内 时间格式为：今天(昨天)22:52
	 * 72小时内为 前天22:52，超过72小时的时间格式为 02月26日 17:18
	 * 
	 * @param time
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getBlogFormatedTime(long time) {
		long timemills = time;
		long currentTime = System.currentTimeMillis();
		long difference = (currentTime - timemills) / 1000;
		Date currentDate = new Date(currentTime);
		Date timeDate = new Date(timemills);
		// The year test comes first, so a post from 23:59 on Dec 31 seen at 00:01 on Jan 1 shows
		// the full date, not "just now".
		if (currentDate.getYear() != timeDate.getYear()) {
			return getFormatedTime("yyyy年M月d日  HH:mm", timemills);
		} else if (difference <= 60) {
			return "刚刚";
		} else if (difference <= 600) {
			return (difference / 60) + "分钟前";
		} else if (difference <= 48 * 60 * 60 && daysBack(currentDate, timeDate) < 2) {
			// 今天, 昨天 and 前天 follow the calendar days back, not the hours.
			if (currentDate.getDay() == timeDate.getDay()) {
				return "今天" + getFormatedTime("HH:mm", timemills);
			} else {
				return "昨天" + getFormatedTime("HH:mm", timemills);
			}
		} else if (difference < 72 * 60 * 60 && daysBack(currentDate, timeDate) < 3) {
			return "前天" + getFormatedTime("HH:mm", timemills);
		} else {
			return getFormatedTime("M月d日 HH:mm", timemills);
		}
	}

	/**
	 * 在邀请访客的时候调用 48小时内 时间格式为：今天(昨天) 72小时内为 前天 超过72小时的时间格式为 02月26日
	 * 
	 * @param time
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getVisitorFormatedTime(long time) {
		// The same rules as the blog format, without the minute labels and without a time of day
		// in the output.
		long timemills = time;
		long currentTime = System.currentTimeMillis();
		long difference = (currentTime - timemills) / 1000;
		Date currentDate = new Date(currentTime);
		Date timeDate = new Date(timemills);
		if (currentDate.getYear() != timeDate.getYear()) {
			return getFormatedTime("yyyy年M月d日  HH:mm", timemills);
		} else if (difference <= 48 * 60 * 60 && daysBack(currentDate, timeDate) < 2) {
			if (currentDate.getDay() == timeDate.getDay()) {
				return "今天";
			} else {
				return "昨天";
			}
		} else if (difference < 72 * 60 * 60 && daysBack(currentDate, timeDate) < 3) {
			return "前天";
		} else {
			return getFormatedTime("M月d日 ", timemills);
		}
	}

	/**
	 * 在“我的博客”中调用的格式化时间操作， 时间格式为：今天(昨天)22:52 超过48小时的时间格式为 02月26日 17:18
	 * 
	 * @param time
	 */
	@SuppressWarnings("deprecation")
	public static String getMyBlogFormatedTime(long time) {
		// Takes the timestamp in seconds, unlike the other formatters, and scales it to
		// milliseconds.
		long timemills = time * 1000;
		long currentTime = System.currentTimeMillis();
		long difference = (currentTime - timemills) / 1000;
		Date currentDate = new Date(currentTime);
		Date timeDate = new Date(timemills);
		if (currentDate.getYear() != timeDate.getYear()) {
			return getFormatedTime("yyyy年M月d日  HH:mm", timemills);
		} else if (difference <= 48 * 60 * 60 && daysBack(currentDate, timeDate) < 2) {
			if (currentDate.getDay() == timeDate.getDay()) {
				return "今天" + getFormatedTime("HH:mm", timemills);
			} else {
				return "昨天" + getFormatedTime("HH:mm", timemills);
			}
		} else if (difference < 72 * 60 * 60 && daysBack(currentDate, timeDate) < 3) {
			return "前天" + getFormatedTime("HH:mm", timemills);
		} else {
			return getFormatedTime("M月d日 HH:mm", timemills);
		}
	}

	/**
	 * 在微聊列表中的格式化时间操作， 一分钟内为 刚刚，十分钟内为 N分钟前，48小时内当天的为 22:52、否则为 昨天，
	 * 72小时内为 前天，更早的为 02月26日
	 * 
	 * @param timemills
	 */
	@SuppressWarnings("deprecation")
	public static String getChatFormatedTime(long timemills) {
		// Unlike the blog format, a same-day entry shows only HH:mm, and older ones show no time
		// of day.
		long currentTime = System.currentTimeMillis();
		long difference = (currentTime - timemills) / 1000;
		Date currentDate = new Date(currentTime);
		Date timeDate = new Date(timemills);
		if (currentDate.getYear() != timeDate.getYear()) {
			return getFormatedTime("yyyy年M月d日", timemills);
		} else if (difference <= 60) {
			return "刚刚";
		} else if (difference <= 600) {
			return (difference / 60) + "分钟前";
		} else if (difference <= 48 * 60 * 60 && daysBack(currentDate, timeDate) < 2) {
			if (currentDate.getDay() == timeDate.getDay()) {
				return getFormatedTime("HH:mm", timemills);
			} else {
				return "昨天";
			}
		} else if (difference < 72 * 60 * 60 && daysBack(currentDate, timeDate) < 3) {
			return "前天";
		} else {
			return getFormatedTime("M月d日", timemills);
		}
	}
}
