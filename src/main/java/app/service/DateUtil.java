/*
 * Date and time helpers built on SimpleDateFormat and TimeUtils. getFormatDate supplies the
 * yyyyMMdd day stamp that CacheUtil compares to detect a new day.
 */
package app.service;

import com.blankj.utilcode.util.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class DateUtil {
    //获取两个时间的时间差，以毫秒为单位
    public static long getTimeDifference(String serverTime, String currentTime) {
        SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long differenceTime = 0;
        try {
            Date startTime = simpleDateFormat.parse(serverTime);
            Date endTime = simpleDateFormat.parse(currentTime);
            // The result is currentTime minus serverTime, e.g. 10:00:00 and 10:00:05 on the same
            // day give 5000; a parse failure returns 0, the same as equal times.
            differenceTime = endTime.getTime()-startTime.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return differenceTime;
    }


    public static boolean isBefore(String serverTime, String currentTime){
        SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date startTime = simpleDateFormat.parse(serverTime);
            Date endTime = simpleDateFormat.parse(currentTime);
            // Equal times and unparsable input both return false.
            if (startTime.before(endTime)) {
                return true;
            }
        } catch (ParseException ignored) {
        }
        return false;
    }

    //格式化时间 时间单位为毫秒
    public static String formatDuration(long duration) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        final Calendar calendar = Calendar.getInstance();
        // Only the minute and second fields are printed, so 125000 ms gives "02:05" and a full
        // hour wraps to "00:00" in zones whose offset is whole hours.
        calendar.setTimeInMillis(duration);
        return sdf.format(calendar.getTime());
    }

    //在给定数值上减去0到10之间的随机数
    public static int getRandomOffset(int intervalCount, int intervalDuration) {
        // nextInt(11) yields 0 to 10 inclusive, so 24 gives a value from 14 to 24.
        return intervalCount - new Random().nextInt(11);
    }

    //将给定时间偏移随机的小时数
    public static String getCurTimeAsChinese3(String time, int intervalCount, int intervalDuration) {
        // A unit of 3600000 ms makes the offset count hours, so intervalCount 24 shifts time
        // forward by 14 to 24 hours.
        return TimeUtils.getString(time, getRandomOffset(intervalCount, intervalDuration), 3600000);
    }

    //获取当前的时间
    public static String getCurTimeAsChinese2() {

        return TimeUtils.getNowString();
    }

    //获取当天的日期
    public static String getTodayDate() {
        SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyyMMdd");
        String date = simpleDateFormat.format(new Date().getTime());
        return date;
    }

    /**
     * Today as an int day stamp, yyyyMMdd.
     */
    public static int getFormatDate() {
        return Integer.parseInt(getTodayDate());
    }
}
