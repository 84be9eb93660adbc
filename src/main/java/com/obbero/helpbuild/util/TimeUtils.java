/*
 * Formats epoch-millisecond timestamps for display and computes day and duration differences,
 * using the device's default time zone. showTime is the main path: it compares the timestamp's
 * year with the current year, then asks newchajitian how many calendar days lie between that day
 * and today, and picks a relative, weekday or plain date label. newchajitian rebuilds both days as
 * midnight Calendars from the pieces returned by getYear, getyue and getDay, and getAbsDayDiff
 * divides the gap between the midnights by DAY_MILLSECONDS. The other helpers are standalone
 * SimpleDateFormat wrappers and a millisecond-to-text duration formatter.
 */
package com.obbero.helpbuild.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * function:时间显示工具类
 */
public class TimeUtils {

	/**
	 * Equals 86,400,000; the product fits in int before it is widened to long.
	 */
	public static final long DAY_MILLSECONDS = 24* 60* 60 * 1000;

	/**
	 * @Title
	 * @Description: 对时间进行格式化
	 * @param startime
	 * @return String
	 * @throws
	 */
	public static String showTime(long startime) {
		String showtimeString = "";
		int current_year = Integer.parseInt(getYear(System
				.currentTimeMillis()));
		int year = Integer.parseInt(getYear(startime));

		// Any earlier year gets the full yyyy-MM-dd HH:mm form however few days have passed, so
		// Dec 31 seen on Jan 1 is not labelled as yesterday.
		if (current_year > year) {// 历史时间
			showtimeString = getDateEN(startime);
		} else {
			// A difference of 0 means the same calendar day, and the hour from getShi picks the
			// morning or afternoon prefix; for example, 13:05 gets the afternoon prefix followed
			// by 13:05 in 24-hour form.
			if (newchajitian(startime) == 0) {// 今天的时间
				if (getShi(startime) < 12) {
					showtimeString = "上午" + getShiFen(startime);
				} else {
					showtimeString = "下午" + getShiFen(startime);
				}
			} else if (newchajitian(startime) == 1) {// 昨天的时间
				showtimeString = "昨天" + getShiFen(startime);

			} else if (newchajitian(startime) == 2) {// 前天的时间
				showtimeString = "前天" + getShiFen(startime);

			} else if ((2 < newchajitian(startime) && newchajitian(startime) < 7)
					|| newchajitian(startime) == 7) {
				try {
					showtimeString = "星期"
							+ xingqiji(dayForWeek((getNianyueri(startime))))
							+ getShiFen(startime);
				} catch (Exception e) {
					e.printStackTrace();
				}// 间隔两天到七天
			} else if (newchajitian(startime) > 7) {
				// More than 7 days within the same year shows MM-dd HH:mm. A negative difference,
				// a moment on a day after today, matches no branch and the empty string is
				// returned.
				showtimeString = getDate(startime);// 显示月日 时间
			}

		}

		return showtimeString;
	}

	// 获取星期几
	public static int dayForWeek(String pTime) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(format.parse(pTime));
		// Calendar numbers Sunday as 1 and Saturday as 7; this remaps to Monday = 1 through Sunday
		// = 7, so Wednesday (4) returns 3.
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			return 7;
		} else {
			return c.get(Calendar.DAY_OF_WEEK)
					- 1;
		}
	}

	// 获取月、日、时、分
	public static String getDate(long time) {
		SimpleDateFormat format1 = new SimpleDateFormat("MM-dd HH:mm");
		return format1.format(new Date(time));
	}

	// 把数字转换为汉字
	public static String xingqiji(int ji) {
		// Values outside 1 to 7 fall through to default and keep this initial value.
		String strJiString = "一";
		switch (ji) {
		case 1:
			strJiString = "一";
			break; 
		case 2:
			strJiString = "二";
			break;
		case 3:
			strJiString = "三";
			break; 
		case 4:
			strJiString = "四";
			break;
		case 5:
			strJiString = "五";
			break; 
		case 6:
			strJiString = "六";
			break;
		case 7:
			strJiString = "天";
			break; 
		default:
			break;
		}
		return strJiString;
	}

	// 返回年
	public static String getYear(Long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy");
		return format.format(new Date(time));
	}

	// 获取年、月、日、时、分
	public static String getDateEN(long time) {
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format1.format(new Date(time));
	}

	// 返回月
	public static int getyue(long time) {
		SimpleDateFormat format1 = new SimpleDateFormat("MM");
		String date1 = format1.format(new Date(time));
		return Integer.parseInt(date1);
	}

	// 计算两个日期之间相差的天数
	public static int getAbsDayDiff(Calendar calStart, Calendar calEnd) {
		// clone,以免影响原来的时间
		Calendar calS = (Calendar) calStart.clone();
		Calendar calE = (Calendar) calEnd.clone();

		// 设置时间为0时
		calS.set(calS.get(Calendar.YEAR), calS.get(Calendar.MONTH),
				calS.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// Calendar.set(y, m, d, h, min, s) leaves milliseconds untouched, so they are zeroed
		// separately; leftover milliseconds could make the gap fall just short of a whole day and
		// truncate down.
		calS.set(Calendar.MILLISECOND, 0);
		calE.set(calE.get(Calendar.YEAR), calE.get(Calendar.MONTH),
				calE.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// The returned count is calE minus calS in whole days, negative when calEnd is the earlier
		// date; for example, start Mar 1 10:00 and end Mar 3 08:00 give 2.
		calE.set(Calendar.MILLISECOND, 0);

		// 得到两个日期相差的天数
		return (int) ((calE.getTimeInMillis() - calS.getTimeInMillis()) / DAY_MILLSECONDS);
	}

	// 用来求两个毫秒数形式的时间的天差
	public static long newchajitian(Long lstartTime) {
		// Returns the days from the timestamp's calendar day to today, positive for past days and
		// 0 for today; today keeps its current seconds here, and getAbsDayDiff clears them later.
		Calendar today = Calendar.getInstance();

		int year = today.get(Calendar.YEAR);// 获取年
		int yue = today.get(Calendar.MONTH); // 获取月份，0表示1月份
		int ri = today.get(Calendar.DAY_OF_MONTH);// 获取当前天数

		today.set(year, yue, ri, 0, 0);

		Calendar start = Calendar.getInstance();

		int lyear = Integer.parseInt(getYear(lstartTime));// 获取年
		// getyue is 1-based, so one is subtracted for Calendar's 0-based months; a March timestamp
		// gives 3 and is set as month 2.
		int lyue = getyue(lstartTime); // 获取月份，1表示1月份
		int lri = getDay(lstartTime);// 获取该时间的天数

		start.set(lyear, lyue - 1, lri, 0, 0);

		return getAbsDayDiff(start, today);
	}

	// 返回日
	public static int getDay(long time) {
		SimpleDateFormat format1 = new SimpleDateFormat("dd");
		String date1 = format1.format(new Date(time));
		return Integer.parseInt(date1);
	}

	// 返回时和分
	public static String getShiFen(long time) {
		SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
		return format1.format(new Date(time));
	}

	// 返回时
	public static int getShi(long time) {
		// HH yields the 24-hour value 0 to 23, which showTime compares with 12.
		SimpleDateFormat format1 = new SimpleDateFormat("HH");
		String date1 = format1.format(new Date(time));
		return Integer.parseInt(date1);
	}

	// 返回yyyy-MM-dd
	public static String getNianyueri(long time) {
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		return format1.format(new Date(time));
	}


	/**
	 * Same as above with a caller-supplied SimpleDateFormat pattern; an invalid pattern throws
	 * IllegalArgumentException.
	 */
	public static String getNianyueri(long time,String format) {
		SimpleDateFormat format1 = new SimpleDateFormat(format);
		return format1.format(new Date(time));
	}

	public static  long getTimestamp(String time) throws ParseException{
		// Both strings are parsed in the default time zone, and the absolute millisecond gap
		// between the given time and the fixed reference moment is returned, so a time before the
		// reference also gives a positive value. Text that does not match yyyy-MM-dd HH:mm throws
		// ParseException.
		Date date1= new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
		Date date2=new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("1970-01-01 08:00");
		return date1.getTime()-date2.getTime()>0?date1.getTime()-date2.getTime():date2.getTime()-date1.getTime();
	}



	/**
	 * 根据两个时间戳，计算两个时间的时间差
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @return String 时间差
	 * @throws
	 */

	public static String getTimeSpacing(String startTime, String endTime){
        StringBuilder spaceTime = new StringBuilder();
		// Null or empty input on either side gives the all-zero duration text.
		if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)){
			spaceTime.append("0天0小时0分0秒");
            return spaceTime.toString();

		}else{
			// Both arguments must be decimal millisecond counts; any other text throws
			// NumberFormatException from Long.parseLong.
			long time = Long.parseLong(endTime) - Long.parseLong(startTime);
			if (time <= 0){
                spaceTime.append("0天0小时0分0秒");
				return spaceTime.toString();
			}else{
				// Each unit subtracts the larger units already counted. For example, 90,061,000 ms
				// gives day 1, hour 25 - 24 = 1, min 1501 - 1440 - 60 = 1 and s 90061 - 86400 -
				// 3600 - 60 = 1, printed as 1 day 1 hour 1 minute 1 second with the Chinese unit
				// words.
				long day = time / DAY_MILLSECONDS;
				long hour = time / (60 * 60 * 1000) - day * 24;
				long min = time / (60 * 1000) - day * 24 * 60 - hour * 60;
				long s =time / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
                spaceTime.append(day).append("天").append(hour).append("小时").append(min).append("分").append(s).append("秒");
                return spaceTime.toString();
			}
		}

	}
}
