/*
 * Turns Date values into display strings, either an absolute timestamp or a relative "time ago"
 * text; a null date gives an empty string.
 */
package com.calromex.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	/** 
	* 将时间格式化为 yyyy-MM-dd HH:mm:ss，时间为 null 时返回空字符串（format 参数未使用）
	*/ 
	@SuppressLint("SimpleDateFormat") 
	public static String showTimeByFormat(Date ctime,String format){  
	    String time="";  
	    if(ctime==null){  
	        return time;  
	    }else{  
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	time = dateFormat.format(ctime); 
	    }  
	    return time ;  
	}  
	/** 
	* 将时间显示为距现在的相对时间，相隔较久时显示为 MM-dd HH:mm（format 参数未使用）
	*/ 
	@SuppressLint("SimpleDateFormat") 
	public static String showTime(Date ctime,String format){  
	    String time="";  
	    if(ctime==null){  
	        return time;  
	    }else{  
	        long ltime = System.currentTimeMillis();  
	        long ctimeMillis = ctime.getTime();  
	        // The absolute difference is used, so a future time is shown the same way as a past
	        // one equally far away.
	        long cha = Math.abs(ltime-ctimeMillis);  
	          
	        if(cha < 60000 ){  
	                
	            // Integer division truncates, e.g. 59,999 ms gives 59 seconds, and anything under
	            // 1,000 ms gives 0.
	            long seconds = cha / 1000;  
	            if(seconds == 0){  
	                time = "刚刚";  
	            }else{  
	                time = seconds + "秒前";  
	            }  
	              
	          //大于1分钟  
	        }else if(cha >= 60000 && cha < 3600000){  
	            long minutes = cha / 60000;  
	            time = minutes + "分钟前";  
	          //大于1小时  
	        }else if(cha >= 3600000 && cha < 86400000){  
	            long hours = cha / 3600000;  
	            time = hours  + "小时前";  
	            //大于1天  
	        }else if(cha >= 86400000 && cha < 2592000000L){  
	            long days = cha / 86400000;  
	            time = days + "天前";  
	        }else{  
	            // The fallback format leaves out the year.
	            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	        	time = dateFormat.format(ctime);  
	        }  
	    }  
	    return time ;  
	}  
}
