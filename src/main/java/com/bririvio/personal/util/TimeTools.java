/*
 * Formats timestamps for display. getTimeString and getNewsTimeString turn a millisecond time in
 * the current year into relative wording, otherwise yyyy-MM-dd, using the private getDateString to
 * pick weeks, days, hours, minutes or seconds from an elapsed span. getNewTimeString takes seconds
 * as text and picks just-now, minutes, today plus clock time, month-day or full date. The other
 * methods apply fixed patterns, some first multiplying seconds by 1000.
 */
package com.bririvio.personal.util;

import android.content.Context;

import com.bririvio.personal.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeTools {

    static final String TAG = "TimeTools";

    public static String getTimeString(Context ctx, long time) {
        Date nowTime = new Date();
        long beforeTime = time;
        
        Date beforeDate = new Date(beforeTime);
        SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd");
        String s = sDate.format(beforeDate);
        
        // judge year.
        if (nowTime.getYear() == beforeDate.getYear()) {
            // judge month;
            int nm = nowTime.getMonth() - beforeDate.getMonth();
            // Only month numbers are compared: nm above 3 gives, e.g., 5 plus the months-ago
            // string, while a time later in the year makes nm negative, matches no branch and
            // keeps yyyy-MM-dd.
            if (nm > 3) {
                s = new String(nm + ctx.getString(R.string.mouth_ago));
            } else {
                // judge date;
                int nd = nowTime.getDate() - beforeDate.getDate();
                // Day of month decides whether the full span has passed: with nm of 3, the same or
                // a later day gives three months, an earlier day gives two.
                if (nm == 3) {
                    if (nd >= 0) {
                        s = ctx.getString(R.string.three_mouth_ago);
                    } else {
                        s = ctx.getString(R.string.two_mouth_ago);
                    }
                } else if (nm == 2) {
                    if (nd >= 0) {
                        s = ctx.getString(R.string.two_mouth_ago);
                    } else {
                        s = ctx.getString(R.string.one_mouth_ago);
                    }
                } else if (nm == 1) {
                    if (nd >= 0) {
                        s = ctx.getString(R.string.one_mouth_ago);
                    } else {
                        // Less than a full month apart, e.g. the 20th to the 5th of the next
                        // month, so the elapsed span is worded instead.
                        s = getDateString(ctx, nowTime.getTime() - beforeTime);
                    }
                } else if (nm == 0) {
                    s = getDateString(ctx, nowTime.getTime() - beforeTime);
                }
            }
        }
        return s;
    }

    private static String getDateString(Context ctx, long time) {
        // A future time gives the latest string.
        if (time < 0) {
            return ctx.getString(R.string.latest);
        }

        // Example: 10 days is 864,000,000 ms, divided by 86,400,000 gives 10, and 10 / 7 shows 1
        // week.
        if (time / (1000 * 60 * 60 * 24) >= 7) {
            return new String((time / (1000 * 60 * 60 * 24) / 7) + ctx.getString(R.string.week_ago));
        } else if (time / (1000 * 60 * 60 * 24) > 0) {
            return new String((time / (1000 * 60 * 60 * 24)) + ctx.getString(R.string.day_ago));
        } else if (time / (1000 * 60 * 60) > 0) {
            return new String((time / (1000 * 60 * 60)) + ctx.getString(R.string.hour_ago));
        } else if (time / (1000 * 60) >= 1) {
            return new String((time / (1000 * 60)) + ctx.getString(R.string.minute_ago));
        } else {
            // Under a minute time / 60000 is 0, so this is whole seconds: 42,500 ms gives 42.
            return new String((time / 1000 - 60 * (time / (1000 * 60))) + ctx.getString(R.string.second_ago));
        }
    }

    public static String getYMDString(long time,String dateFormate) {
        // Input is in seconds; Date expects milliseconds.
        long beforeTime = time * 1000;
        Date beforeDate = new Date(beforeTime);
        SimpleDateFormat sDate = new SimpleDateFormat(dateFormate);
        return sDate.format(beforeDate);
    }
    
    /**
     * Unlike getYMDString, takes milliseconds directly.
     */
    public static String getDateString(long time) {
        Date date = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        return dateFormat.format(date);
    }
    
    public static String getNowTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(date);
    }
    
    public static String getPublishDate(long time){
    	long beforeTime = time * 1000;
    	Date curDate = new Date(beforeTime);
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");   
    	String dateString = formatter.format(curDate);
    	return dateString;
    }
    
    /**
     * Same output as getPublishDate, reached through Calendar.
     */
    public static String film_getDate(long time){
    	long beforeTime = time * 1000;
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTimeInMillis(beforeTime);
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");   
    	String dateString = formatter.format(calendar.getTime());
    	return dateString;
    }
    
    /**
     * Only the same month, or the previous month with a later day of month, gets relative wording;
     * a later month this year gives a negative span and the latest string, and all else stays
     * yyyy-MM-dd.
     */
    public static String getNewsTimeString(Context ctx, long time) {
        Date nowTime = new Date();
        long beforeTime = time;
        Date beforeDate = new Date(beforeTime);
        SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd");
        String s = sDate.format(beforeDate);

        // judge year.
        if (nowTime.getYear() == beforeDate.getYear()) {
            // judge month;
            int nm = nowTime.getMonth() - beforeDate.getMonth();
            if(nm == 1){
                // judge date;
                int nd = nowTime.getDate() - beforeDate.getDate();
                if(nd < 0){
                	s = getDateString(ctx, nowTime.getTime() - beforeTime);
                }
                
            }else if(nm < 1){
            	 s = getDateString(ctx, nowTime.getTime() - beforeTime);
            }
        }
        return s;
    }

    /**
     * 将秒级时间戳格式化为显示用的时间字符串。
     * @param uststyle String类型的时间戳，精确到秒
     * @return
     */
	public static String getNewTimeString(Context context, String uststyle) {
		Date nowTime = new Date();
		String times = "";
		// Long.valueOf throws NumberFormatException for text that is not a number.
		long beforeTime = (Long.valueOf(uststyle)) * 1000;

		Date beforeDate = new Date(beforeTime);

		// judge year.
		if (beforeDate.getYear() == nowTime.getYear()) {
			// judge date;
			if (beforeDate.getDate() == nowTime.getDate() && beforeDate.getMonth() == nowTime.getMonth()) {
				// 判断是否1小时前
				if ((nowTime.getTime() - beforeTime) < 3600000) {
					// 判断是否刚刚发布的
					if ((nowTime.getTime() - beforeTime) < 60000) {
						return "刚刚";
					} else {
						// 返回多少分钟前
						times = (nowTime.getTime() - beforeTime) / 60000 + "分钟前";
						return times;
					}
				} else {
					// 返回时间以HH:mm"格式显示，并在前面加上“今天”字样
					SimpleDateFormat sDate = new SimpleDateFormat("HH:mm");
					times = sDate.format(beforeDate);
					times = "今天" + "  " + times;
					return times;
				}

			} else {
				// 当年其它日期则返回以"MM-dd HH:mm"格式显示
				SimpleDateFormat sDate = new SimpleDateFormat("MM-dd HH:mm");
				times = sDate.format(beforeDate);
				return times;
			}
		}

		// 非当年的时间，则返回的格式为"yyyy-MM-dd 显示
		SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd");
		times = sDate.format(beforeDate);
		return times;
	}

}
