/*
 * Call-log entry that formats its dial time relative to today.
 */
package com.velroto.yphz;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DialHistory {

	public int telNumberID;
	
	public int dialType;
	
	public Date dialTime;
	
	public int dialShopid; 
	
	/**
	 * Gives HH:mm for today, the yesterday label for the day before, and otherwise month and day
	 * without a year; dialTime must be set. Comparing year together with day of year keeps January
	 * 1 correct: a call on December 31 of the year before reads as yesterday.
	 */
	public String getDateString(){
		
		// 构造当前时间cToday;
		Calendar cToday = Calendar.getInstance(); 
		cToday.setTime(new Date());
		// 构造昨天时间cYesterday;
		Calendar cYesterday = Calendar.getInstance();
		cYesterday.setTime(new Date());
		cYesterday.add(Calendar.DATE, -1);
		// 构造通话时间
		Calendar cDial = Calendar.getInstance();
    	cDial.setTime(dialTime);
		
    	if (cToday.get(Calendar.YEAR)==cDial.get(Calendar.YEAR)
    			&& cToday.get(Calendar.DAY_OF_YEAR)==cDial.get(Calendar.DAY_OF_YEAR)){
			return new SimpleDateFormat("HH:mm").format(dialTime);
		} else if (cYesterday.get(Calendar.YEAR)==cDial.get(Calendar.YEAR)
				&& cYesterday.get(Calendar.DAY_OF_YEAR)==cDial.get(Calendar.DAY_OF_YEAR)){
			return "昨天";
		} else {
			return new SimpleDateFormat("M月d日").format(dialTime);
		}
	}
	
}
