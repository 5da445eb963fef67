/*
 * Checks that LunarLeapMonth.adjustMonth turns a month number and a leap flag of 1 into a position
 * in the year's month list. It also checks that getMonthNames has thirteen names in a leap year,
 * with the leap month inserted after the month it repeats.
 */
package cn.lannenia.calculate.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LunarLeapMonthTest {

    @Test
    public void aYearWithALeapMonthShiftsTheLaterMonths() {
        // Lunar 2020 has a leap fourth month.
        assertEquals(2, LunarLeapMonth.adjustMonth(2020, 3, 0));
        assertEquals(3, LunarLeapMonth.adjustMonth(2020, 4, 0));
        assertEquals(4, LunarLeapMonth.adjustMonth(2020, 4, 1));
        assertEquals(5, LunarLeapMonth.adjustMonth(2020, 5, 0));

        String[] names = LunarLeapMonth.getMonthNames(2020);
        assertEquals(13, names.length);
        assertEquals("闰" + names[3], names[4]);
        assertEquals(names[5], LunarLeapMonth.getMonthNames(2021)[4]);
    }

    @Test
    public void aYearWithoutALeapMonthKeepsTwelveMonths() {
        // In a year with no leap month the flag is ignored, so month 4 stays at position 3.
        assertEquals(3, LunarLeapMonth.adjustMonth(2021, 4, 1));
        assertEquals(12, LunarLeapMonth.getMonthNames(2021).length);
    }
}
