/*
 * Formats and compares time strings, computes differences between them, and derives a randomized
 * expiry time for display.
 */
package com.mivivel.utils;

import com.blankj.utilcode.util.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class TimeUtil {


    public static String getData(long timeMillis){
        // Only the minutes and seconds of the instant are formatted, so hours are dropped; in a
        // zone offset by whole hours, 125000 ms gives 02:05.
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss" );
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return formatter.format(calendar.getTime());
    }

    public static int getDisShowTimeSpan(int showTimeSpan, int disAddMax){
        Random random = new Random();
        // nextInt(11) yields 0 to 10, so a span of 30 returns a value from 20 to 30.
        return showTimeSpan - random.nextInt(11);
    }

    public static String getNowTimeString(){
        return TimeUtils.getNowString();
    }

    public static String getExpireTimeString(String timeString, int showTimeSpan, int disAddMax){
        // The unit 60 * 60000 ms is one hour, so the randomized span is added to timeString as
        // hours.
        return TimeUtils.getString(timeString,getDisShowTimeSpan(showTimeSpan,disAddMax) , 60 * 60000);
    }

    public static boolean compareData(String beginTimeStr,String endTimeStr){
        SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // True only when begin is strictly earlier; equal times or an unparsable string give
            // false.
            if(format.parse(beginTimeStr).before(format.parse(endTimeStr))){
                return true;
            }
        } catch (ParseException e) {
            return false;
        }
        return false;
    }

    public  static long calculateTimeDif(String starTimeStr,String endTimeStr){
        long diff = 0;
        SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date statTimeDate = format.parse(starTimeStr);
            Date endTimeDate = format.parse( endTimeStr);
            // Milliseconds from start to end, negative when end is earlier; for example, 10:00:00
            // to 10:01:30 on the same day gives 90000. A parse failure returns 0, the same result
            // as equal times.
            diff = endTimeDate.getTime() -statTimeDate .getTime() ;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return diff;
    }

    /**
     * 获得当前日期字符串，格式"yyyyMMdd"
     */
    public static String getDateString() {

        // Formats the current time in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        long l = date.getTime();
        String format = sdf.format(l);
        return format;
    }

}
