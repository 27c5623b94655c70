/*
 * Formats epoch-millisecond times as fixed numeric or Chinese date strings, each call building a
 * new SimpleDateFormat in the default locale and time zone. Patterns with hh print a 12-hour value
 * and patterns with HH a 24-hour one. The comment-timestamp helpers take second counts as strings,
 * scale them to milliseconds through TypeConversionUtil.str2Long, and pick a pattern by comparing
 * against the current calendar year and day. getStandardDate renders how long ago a second-based
 * time was.
 */
package com.baidu.common.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	public static String getDetailDateTime(long uniTime) {
		// hh is the 12-hour field, so 16:35 prints as 04:35.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");
		Date date = new Date(uniTime);
		return sDateFormat.format(date);
	}
	
	public static String getDateDay(long uniTime) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(uniTime);
		return sDateFormat.format(date);
	}
	
	public static String getDateDay(int year,int month,int date){
		String tmpDayStr = "";
		tmpDayStr += year;
		// month is 0-based as in Calendar, hence the +1; month 0 and date 5 append 01 and 05 after
		// the year, with no separators.
		tmpDayStr += String.format("%1$02d", (month+1));
		tmpDayStr += String.format("%1$02d", date);
		return tmpDayStr;
	}
	
	public static String getDateDayNo(long uniTime) {
		// Digits only, with 24-hour HH, so 16:35 ends the string with 1635.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
		Date date = new Date(uniTime);
		return sDateFormat.format(date);
	}
	
	public static String getDateDayCN(long uniTime) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		Date date = new Date(uniTime);
		return sDateFormat.format(date);
	}
	
	public static String getMonthAndDay(long uniTime) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("MM月dd日");
		Date date = new Date(uniTime);
		return sDateFormat.format(date);
	}
	
	public static String getMonthAndDayAndTime(long uniTime) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
		Date date = new Date(uniTime);
		return sDateFormat.format(date);
	}

	public static String getCNDetailDateTime(long uniTime) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日 hh:mm");
		Date date = new Date(uniTime);
		return sDateFormat.format(date);
	}

	/***
	 * 获取时分时间
	 * 
	 * @param uniTime
	 * @return
	 */
	public static String getTimeOfDay(long uniTime) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("hh:mm");
		Date date = new Date(uniTime);
		return sDateFormat.format(date);
	}

	/***
	 * 获取时分时间(24小时制)
	 * 
	 * @param uniTime
	 * @return
	 */
	public static String getTimeOfDay24Format(long uniTime) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
		Date date = new Date(uniTime);
		return sDateFormat.format(date);
	}


	/***
	 * 获取年月时间
	 * 
	 * @param uniTime
	 * @return
	 */
	public static String getYearAndMonth(long uniTime) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月");
		Date date = new Date(uniTime);
		return sDateFormat.format(date);
	}
	
	
	
	/**
	 * 根据传入的time返回 “2016-11-25 16:35” 格式的时间
	 * 
	 * @param time
	 * @return
	 */

	public static String formateToLogTime(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// 24-hour HH, unlike getDetailDateTime, which uses hh.
		SimpleDateFormat simpleDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return simpleDF.format(calendar.getTime());
	}
	
	
	/**
	 * 根据传入的time返回 “2016-11-25 16:35:00” 格式的时间
	 * 
	 * @param time
	 * @return
	 */

	public static String formateToDetailTime(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		SimpleDateFormat simpleDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return simpleDF.format(calendar.getTime());
	}
	
	/**
	 * 根据传入的time返回 比较后获取的时间
	 * 
	 * @param time
	 * @param previousTime
	 * @return
	 */

	public static String getDiscussDate(String time,String previousTime) {
		String dateTime = "";
		
		if(TextUtils.isEmpty(time)||TextUtils.isEmpty(previousTime)){
			return dateTime;
		}
		
		
		// Inputs are seconds; multiplying by 1000 gives the milliseconds Date expects.
		Date timeProcess = new Date(TypeConversionUtil.str2Long(time)*1000);
		Date previousTimeProcess = new Date(TypeConversionUtil.str2Long(previousTime)*1000);
		
		// Only a gap of more than 30 minutes (time later than previousTime) yields text. Otherwise the
		// result is "".
		long tmp = timeProcess.getTime()-previousTimeProcess.getTime();
		
		//超过半小时才显示
		if(tmp>1800*1000){
			//判断年份是否一致
			Calendar cal = Calendar.getInstance();
            // A gap of exactly 1800 seconds gives "" because the test is strict; only time itself
            // is formatted, previousTime serves just for the gap.
            cal.setTime(timeProcess);
            
            Calendar timeNow = Calendar.getInstance();
           
            // A different year gets the full Chinese date with 12-hour hh; in the same year, today
            // shows HH:mm and any other day shows month, day and HH:mm.
            if(cal.get(Calendar.YEAR) != timeNow.get(Calendar.YEAR))
            {
                //显示年份
            	dateTime = getCNDetailDateTime(timeProcess.getTime());
            }
            else{
            	// The year already matches, so equal month and day means today.
            	if(cal.get(Calendar.DAY_OF_MONTH) == timeNow.get(Calendar.DAY_OF_MONTH)&&cal.get(Calendar.MONTH)==timeNow.get(Calendar.MONTH))
            	{
            		//显示“时：分”
            		dateTime = getTimeOfDay24Format(timeProcess.getTime());
            	}
            	else{
            		//显示“月日 小时:分”
            		dateTime = getMonthAndDayAndTime(timeProcess.getTime());
            	}
            }
		}
		return dateTime;
	}
	
	/**
	 * 根据传入的time返回 比较后获取的时间(第一条评论)
	 * 
	 * @param time
	 * @return
	 */

	public static String getFirstDiscussDate(String time) {
		String dateTime = "";
		if(TextUtils.isEmpty(time)){
			return dateTime;
		}
		// Unlike getDiscussDate there is no gap test and no today case: a same-year time always
		// shows month, day and time.
		Date timeProcess = new Date(TypeConversionUtil.str2Long(time)*1000);
		//判断年份是否一致
		Calendar cal = Calendar.getInstance();
        cal.setTime(timeProcess);
        
        Calendar timeNow = Calendar.getInstance();
       
        if(cal.get(Calendar.YEAR) != timeNow.get(Calendar.YEAR))
        {
            //显示年份
        	dateTime = getCNDetailDateTime(timeProcess.getTime());
        }
        else{
    		//显示“月日 小时:分”
    		dateTime = getMonthAndDayAndTime(timeProcess.getTime());
        }
		
		return dateTime;
	}
	
	 public static String getStandardDate(long time) {
         
         StringBuffer sb = new StringBuffer();
          
         // time is in seconds and t in milliseconds; second truncates through integer division,
         // while minute, hour and day divide step by step and round up with Math.ceil.
         long t = System.currentTimeMillis()-time*1000;
         long second = (long)Math.ceil(t/1000);//秒前
         long minute = (long)Math.ceil(t/60/1000.0f);// 分钟前
         long hour = (long)Math.ceil(t/60/60/1000.0f);// 小时
         long day = (long)Math.ceil(t/24/60/60/1000.0f);// 天前
          
       // Each test is value-1>0, so a unit needs a value of at least 2: 90 minutes gives day 1 and
       // hour 2, printed 2小时前; 61 seconds gives minute 2, printed 2分钟前; 30 seconds gives 30秒前;
       // under one second gives 刚刚.
       if(day-1 >0) {
             sb.append(day+"天");
       }else if(hour-1 >0) {
          // hour reaches 24 here only when t is between about 23 and 24 hours, where day still
          // rounds to 1.
          if(hour>=24) {
            sb.append("1天");
          }else{
            sb.append(hour+"小时");
          }
       }else if(minute-1 >0) {
          // minute is 60 here only between about 59 and 60 minutes, where hour still rounds to 1,
          // so it reads as one hour.
          if (minute == 60) {
            sb.append("1小时");
          } else {
            sb.append(minute + "分钟");
          }
       }else if(second-1 >0) {
          if (second == 60) {
            sb.append("1分钟");
          } else {
            sb.append(second + "秒");
          }
       }else {
          sb.append("刚刚");
       }
       // 刚刚 stands alone; every other result gets the 前 suffix.
       if (!sb.toString().equals("刚刚")) {
          sb.append("前");
       }
       return sb.toString();
     }
}
