/*
 * Calendar helpers that return the current time, nearby days and Chinese day labels, all based on
 * Calendar.getInstance in the default time zone and locale. getTodayWeek uses getToday and
 * getDaysBetween to choose between the labels for today, tomorrow and the day after, and otherwise
 * falls back to a weekday name. getDateWeek always pairs an MM-dd date with the weekday name.
 */
package com.ixdemex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * @ClassName: DateHelper
 * @Description: 时间转换
 */
public class DateHelper {
	
	public static long getTime(){
		return Calendar.getInstance().getTimeInMillis();
	}
	
	public static Date  getDate(){
		return Calendar.getInstance().getTime();
	}
	
	//今天
	public static Calendar getToday(){
		return Calendar.getInstance();
	}
	
	//明天
	public static Calendar getTomorrow(){
		Calendar date = Calendar.getInstance();
		// Adding to the day of month rolls into the next month; Jan 31 plus 1 gives Feb 1.
		date.add(Calendar.DAY_OF_MONTH, 1);
		return date;
	}
	
	
	
	//后天
	public static Calendar getAfterOfTom(){
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, 2);
		return date;
	}
	
	//大后天
	public static Calendar getAfterOfAfterOfTom(){
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, 3);
		return date;
	}
	

	
	//周五
	public static Calendar getThisFriday(){
		Calendar date = Calendar.getInstance();
		// It moves within the current week, and the locale's first weekday decides which Friday
		// that is.
		date.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
		return date;
		
	}
	
	//下周一
	public static Calendar getNextMonday(){
		Calendar date = Calendar.getInstance();
		// Monday of the current week plus seven days.
		date.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		date.add(Calendar.DAY_OF_MONTH, 7);
		return date;
		
	}

	//本月最后一天
	public static  Calendar getLastDay(){
		Calendar date = Calendar.getInstance();
		// Adds the month first, then goes to day 1 and steps back one day; Jan 31 becomes Feb 29
		// (clamped in 2024), then Feb 1, then Jan 31.
		date.add(Calendar.MONTH,1);
		date.set(Calendar.DAY_OF_MONTH, 1);
		date.add(Calendar.DAY_OF_MONTH,-1);
		
		return date;
 
	}
	
	/**
	 * 
	 * @Title: getDaysBetween
	 * @param d1 日期1
	 * @param d2 日期2
	 * @return 日期1 距离  日期2 的天数; 
	 */
	public   static   int  getDaysBetween(Calendar d1,Calendar d2)   { 
	    // After the swap the result is never negative, so callers get a distance without
	    // direction.
	    if  (d1.after(d2))   {  // swap dates so that d1 is start and d2 is end 
	            Calendar  swap  =  d1; 
	            d1  =  d2; 
	            d2  =  swap; 
	    } 
	    // Only day-of-year and year are compared, so the time of day is ignored.
	    int  days  =  d2.get(Calendar.DAY_OF_YEAR)  -   d1.get(Calendar.DAY_OF_YEAR); 
	    int  y2  =  d2.get(Calendar.YEAR); 
	    if  (d1.get(Calendar.YEAR)  !=  y2)   { 
	            // Cloned so that the loop's year steps do not move the caller's calendar. For Dec
	            // 30 2023 (day 364) to Jan 2 2024 (day 2): 2 - 364 = -362, plus 365 days in 2023
	            // gives 3.
	            d1  =  (Calendar) d1.clone(); 
	            do  { 
	                    days  +=  d1.getActualMaximum(Calendar.DAY_OF_YEAR); 
	                    d1.add(Calendar.YEAR,  1); 
	            }   while  (d1.get(Calendar.YEAR)  !=  y2); 
	    } 
	    return  days; 
	} 

	
	public static String getTodayWeek(Calendar      calendar ){
		String res="";
		 
		if(calendar!=null){ 
			Calendar today = getToday();
			// between has no direction, so the after checks below separate the future from the
			// past; yesterday gives 1 but is not after now, so it falls to the weekday label.
			int between  = getDaysBetween(today,calendar); 
			if(between==0){
				res="今天";
			}else if(between==1 && calendar.after(today)){
				res="明天";
			}else if(between==2 && calendar.after(today)){
				res="后天";
			}else{
				// Used for days three or more away, and for past days one or two back.
				int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK); 
				String dayName = "";
				switch (dayOfWeek) {
					case Calendar.SATURDAY:
						dayName = "六";
						break;
					case Calendar.FRIDAY:
						dayName = "五";
						break;
					case Calendar.THURSDAY:
						dayName = "四";
						break;
					case Calendar.WEDNESDAY:
						dayName = "三";
						break;
					case Calendar.TUESDAY:
						dayName = "二";
						break;
					case Calendar.MONDAY:
						dayName = "一";
						break;
					case Calendar.SUNDAY:
						dayName = "日";
						break;
					default:
						break;
				}
				res="周"+dayName;
			}
		}
		return res;
	}
	
	
	public static String getDateWeek(Calendar      calendar ){
		String res="";
		 
		if(calendar!=null){ 
			   int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);    
	           Date date      =          calendar.getTime();  
	           // The pattern ends in a space and the suffix adds another, so the result reads like
	           // "03-05  周二" with two spaces.
	           SimpleDateFormat df      =   new SimpleDateFormat("MM-dd ");
	           res  =       df.format(date);
	           String dayName = "";
	           switch (dayOfWeek) {
				case Calendar.SATURDAY:
					dayName = "六";
					break;
				case Calendar.FRIDAY:
					dayName = "五";
					break;
				case Calendar.THURSDAY:
					dayName = "四";
					break;
				case Calendar.WEDNESDAY:
					dayName = "三";
					break;
				case Calendar.TUESDAY:
					dayName = "二";
					break;
				case Calendar.MONDAY:
					dayName = "一";
					break;
				case Calendar.SUNDAY:
					dayName = "日";
					break;
				default:
					break;
	           }
	           res+=" 周"+dayName;
		}
		return res;
	}
	
	
 
	
	
}
