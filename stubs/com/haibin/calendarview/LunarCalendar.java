// Stand-in for the CalendarView library (com.haibin.calendarview), written for this project from the
// way its code calls it. The lunar dates come from the platform's ICU ChineseCalendar (API 24+).
package com.haibin.calendarview;

import android.os.Build;

import java.util.GregorianCalendar;

/** Works out a day's Chinese lunar date, its lunar text and its festivals. */
public final class LunarCalendar {

    private static final String[] MONTH_NAMES = {
            "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] DAY_NAMES = {
            "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    /** Festivals on fixed lunar dates, as month * 100 + day. */
    private static final int[] TRADITION_DATES = {101, 115, 202, 505, 707, 715, 815, 909, 1208, 1223};
    private static final String[] TRADITION_NAMES = {
            "春节", "元宵节", "龙头节", "端午节", "七夕", "中元节", "中秋节", "重阳节", "腊八节", "小年"};
    /** Festivals on fixed Gregorian dates, as month * 100 + day. */
    private static final int[] GREGORIAN_DATES = {101, 214, 308, 312, 401, 501, 504, 601, 701, 801, 910, 1001, 1224, 1225};
    private static final String[] GREGORIAN_NAMES = {
            "元旦", "情人节", "妇女节", "植树节", "愚人节", "劳动节", "青年节", "儿童节", "建党节", "建军节",
            "教师节", "国庆节", "平安夜", "圣诞节"};

    private LunarCalendar() {
    }

    /**
     * Fills the day's lunar calendar, lunar text, Gregorian and traditional festivals from its
     * year, month and day. Below API 24 (no ICU ChineseCalendar) only the Gregorian festival is set.
     */
    public static void setupLunarCalendar(Calendar calendar) {
        calendar.setGregorianFestival(festival(GREGORIAN_DATES, GREGORIAN_NAMES, calendar.getMonth() * 100 + calendar.getDay()));
        calendar.setTraditionFestival("");
        calendar.setLunar("");
        if (Build.VERSION.SDK_INT < 24) {
            return;
        }
        // Noon of that day in the local time zone, well away from any day boundary.
        GregorianCalendar gregorian = new GregorianCalendar(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay(), 12, 0);
        android.icu.util.ChineseCalendar chinese = new android.icu.util.ChineseCalendar();
        chinese.setTimeInMillis(gregorian.getTimeInMillis());
        int lunarMonth = chinese.get(android.icu.util.ChineseCalendar.MONTH) + 1;
        int lunarDay = chinese.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
        boolean leap = chinese.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1;
        // The Chinese era count starts in 2637 BCE, so extended year 4661 is 2024.
        int lunarYear = chinese.get(android.icu.util.ChineseCalendar.EXTENDED_YEAR) - 2637;

        Calendar lunar = new Calendar();
        lunar.setYear(lunarYear);
        lunar.setMonth(lunarMonth);
        lunar.setDay(lunarDay);
        lunar.setLeapMonth(leap ? lunarMonth : 0);
        calendar.setLunarCalendar(lunar);

        String tradition = "";
        if (!leap) {
            tradition = festival(TRADITION_DATES, TRADITION_NAMES, lunarMonth * 100 + lunarDay);
            if (lunarMonth == 12) {
                // New Year's Eve is the last day of the twelfth month, the 29th or the 30th.
                chinese.add(android.icu.util.ChineseCalendar.DAY_OF_MONTH, 1);
                if (chinese.get(android.icu.util.ChineseCalendar.MONTH) == 0
                        && chinese.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 0) {
                    tradition = "除夕";
                }
            }
        }
        calendar.setTraditionFestival(tradition);
        calendar.setLunar(lunarDay == 1 ? (leap ? "闰" : "") + MONTH_NAMES[lunarMonth - 1] : DAY_NAMES[lunarDay - 1]);
    }

    private static String festival(int[] dates, String[] names, int date) {
        for (int i = 0; i < dates.length; i++) {
            if (dates[i] == date) {
                return names[i];
            }
        }
        return "";
    }
}
