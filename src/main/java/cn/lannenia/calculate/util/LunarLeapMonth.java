/*
 * Turns a lunar month and leap flag into a position in a month-name list, and builds that list.
 * Both use the leap month that CnNongLiManager reports for the year. Any exception from that
 * lookup counts as no leap month.
 */
package cn.lannenia.calculate.util;

import cn.etouch.ecalendar.nongliManager.CnNongLiManager;

/**
 * 农历闰月调整工具类
 * 用于处理农历有闰月的年份, 提供正确的月份显示
 */
public class LunarLeapMonth {

    /**
     * 根据农历年份和输入的月份, 返回实际显示的月份位置索引
     * @param year 农历年份
     * @param month 农历月份 (1~12)
     * @param leapType 为 1 时表示闰月
     * @return 调整后的月份索引 (0~12)
     */
    public static int adjustMonth(int year, int month, int leapType) {
        CnNongLiManager manager = new CnNongLiManager();
        int leapMonth = 0;
        try {
            leapMonth = manager.leapMonth(year);
        } catch (Exception ignored){
        }
        // Example with leap month 4: month 3 gives 2, month 4 gives 3, month 4 with leapType 1
        // gives 4, and month 5 gives 5. These match names[3], the "闰" entry at names[4], and
        // names[5] from getMonthNames. leapType matters only when month equals the leap month.
        if (leapMonth > 0 && leapMonth <= 12) {
            if (month == leapMonth) {
                if (leapType == 1) {
                    return month;
                }
                return month - 1;
            }
            if (month > leapMonth) {
                return month;
            }
            return month - 1;
        }
        return month - 1;
    }

    /**
     * 根据农历年份, 返回当年的农历月份名称列表 (含闰月)
     * @param year 农历年份
     * @return 月份名称字符串数组 (长度 = 12 + 是否闰月)
     */
    public static String[] getMonthNames(int year) {
        CnNongLiManager manager = new CnNongLiManager();
        int leapMonth = 0;
        try {
            leapMonth = manager.leapMonth(year);
        } catch (Exception ignored){
        }
        if (leapMonth > 0 && leapMonth <= 12) {
            String[] names = new String[13];
            for (int i = 0; i < names.length; i++) {
                if (i == leapMonth) {
                    names[i] = "闰" + CnNongLiManager.lunarMonth[i - 1];
                } else {
                    if (i < leapMonth) {
                        names[i] = CnNongLiManager.lunarMonth[i];
                    } else {
                        names[i] = CnNongLiManager.lunarMonth[i - 1];
                    }
                }
            }
            return names;
        }
        // Returns the shared static array itself, so callers must not modify it.
        return CnNongLiManager.lunarMonth;
    }
}
