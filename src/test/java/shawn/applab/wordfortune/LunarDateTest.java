/*
 * Checks LunarDate's numeric and Chinese formats against known dates. The cases are the earliest
 * converted day, a year given below 1900, a leap month, and the special names for days 10, 20 and
 * 30.
 */
package shawn.applab.wordfortune;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class LunarDateTest {

    private static LunarDate lunar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Clears every field, so the time of day is zero rather than the moment the test runs.
        calendar.clear();
        // Calendar months count from 0, so the helper takes 1-based months and shifts them.
        calendar.set(year, month - 1, day);
        return new LunarDate(calendar);
    }

    @Test
    public void convertsFromTheFirstDayOfTheTable() {
        assertEquals("1900/1/1", lunar(1900, 1, 31).formatDate());
        assertEquals("庚子年（鼠）正月初一", lunar(1900, 1, 31).formatChineseDate());
        // A year below 1900 is read 1900 years later.
        assertEquals("2024/1/1", lunar(124, 2, 10).formatDate());
    }

    @Test
    public void leapMonthIsNegativeAndLaterMonthsShiftDown() {
        assertEquals("2023/-2/1", lunar(2023, 3, 22).formatDate());
        // The regular month after the leap second month still reads 3, not 4.
        assertEquals("2023/3/1", lunar(2023, 4, 20).formatDate());
    }

    @Test
    public void daysTenTwentyAndThirtyAreNamed() {
        assertEquals("甲辰年（龍）正月初十", lunar(2024, 2, 19).formatChineseDate());
        assertEquals("甲辰年（龍）正月廿", lunar(2024, 2, 29).formatChineseDate());
        assertEquals("癸卯年（兔）二月卅", lunar(2023, 3, 21).formatChineseDate());
        assertEquals("癸卯年（兔）二月十五", lunar(2023, 3, 6).formatChineseDate());
    }
}
