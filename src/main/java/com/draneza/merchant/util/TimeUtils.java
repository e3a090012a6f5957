/*
 * Time helpers: getFreshTime gives the current time of day as HH:mm:ss for refresh labels, and
 * changeFormatDate parses a yyyy-MM-dd HH:mm:ss string and formats it with another pattern.
 */
package com.draneza.merchant.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @ClassName: TimeUtils
 * @Description: 时间工具类
 **/

public class TimeUtils {

	/** 获取待刷新 */
	public static String getFreshTime() {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		return df.format(new Date());
	}
	
	/**
	 * yyyy-MM-dd HH:mm:ss格式转换格式
	 * @param dateString
	 * @param pattern
	 */
	public static String changeFormatDate(String dateString,String pattern){
		try {
			// An empty input or pattern returns dateString unchanged, while text that fails to
			// parse returns null.
			if(TextUtils.isEmpty(dateString) || TextUtils.isEmpty(pattern) ){
				
			}else{
			  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			  Date date =  sdf.parse(dateString);
			  
			  sdf = new SimpleDateFormat(pattern);
			  dateString = sdf.format(date);
			}
			
		} catch (ParseException e) {
			dateString = null;
		}
		
		return dateString;
		
	}

}
