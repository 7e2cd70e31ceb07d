package cn.melberix.android.account.util;

/**
 * 当前时间
 */
public class TimeUtil {

    /**
     * 获取当前时间
     *
     * @return 当前时间戳秒级
     */
    public static long getCurrentTime() {
        // Seconds, matching the units of the stored token times.
        return System.currentTimeMillis() / 1000;
    }


    /**
     * 当前时间是否在limitTime内
     *
     * @param timePoint 判断的事件点
     * @param limitTime 有效期
     * @return true 在以内 、false 在以外
     */
    public static boolean inTime(long timePoint, long limitTime) {
        // Example: timePoint=now+300 with limitTime=600 gives true; a limitTime of 0 never does.
        long limit = timePoint - getCurrentTime();
        return limit > 0 && limit <= limitTime;
    }

    /**
     * 对时间的过期判断
     *
     * @param timePoint 判断的事件点
     * @return true 已经过了、false 没过
     */
    public static boolean outTime(long timePoint) {
        // True from the moment timePoint is reached.
        return timePoint - getCurrentTime() <= 0;
    }
}
