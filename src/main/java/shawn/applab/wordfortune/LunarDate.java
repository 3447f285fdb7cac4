/*
 * Converts a Gregorian date into a lunar year, month and day and formats it as numbers or Chinese
 * text. The constructor counts days from January 31, 1900, then walks the per-year bit table month
 * by month, subtracting each month's length until the remainder fits in one month. A leap month is
 * stored as a month below 1, which both format methods read.
 */
package shawn.applab.wordfortune;

import java.util.Calendar;

public final class LunarDate {

    // One entry per lunar year from 1900: set low bits mark 30-day months,
    // the value above bit 16 gives the leap month.
    private static final long[] YEAR_INFO_TABLE = {526701L, 1198L, 2647L, 330317L, 3366L, 3477L, 265557L, 1386L,
            2477L, 133469L, 1198L, 398491L, 2637L, 3365L, 334501L, 2900L, 3434L, 135898L, 2395L, 461111L, 1175L, 2635L,
            333387L, 1701L, 1748L, 267701L, 694L, 2391L, 133423L, 1175L, 396438L, 3402L, 3749L, 331113L, 1453L, 694L,
            201326L, 2350L, 465197L, 3221L, 3402L, 400202L, 2901L, 1386L, 267611L, 605L, 2349L, 137515L, 2709L,
            464533L, 1738L, 2901L, 330421L, 1242L, 2653L, 199255L, 1325L, 529706L, 3733L, 1706L, 398762L, 2741L,
            1206L, 267438L, 2647L, 1318L, 204070L, 3477L, 461653L, 1386L, 2413L, 330077L, 1197L, 2637L, 268877L,
            3365L, 531109L, 2900L, 2906L, 398042L, 2395L, 1179L, 267415L, 2635L, 661067L, 1701L, 1748L, 398772L,
            2742L, 2391L, 330031L, 1175L, 1611L, 200010L, 3749L, 527717L, 1372L, 2742L, 332397L, 2350L, 3222L,
            268949L, 3402L, 3493L, 133973L, 1386L, 464219L, 605L, 2349L, 334123L, 2709L, 2890L, 267946L, 2773L,
            592565L, 1210L, 2651L, 395863L, 1323L, 2707L, 265877L, 1706L, 2773L, 133557L, 1206L, 398510L, 2638L,
            3366L, 335142L, 3411L, 1450L, 200042L, 2413L, 461149L, 1197L, 2637L, 399947L, 3365L, 3410L, 334676L,
            2906L, 1389L, 133467L, 1179L, 464023L, 2635L, 2725L, 333477L, 1746L, 2778L};

    private static final int[] MONTH_DAY_OFFSETS = {
            0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334
    };

    private final int year;

    private int month;

    private final int day;

    public LunarDate(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        if (year < 1900) {
            year += 1900;
        }

        int days = (year - 1900) * 365 + countLeapYears(1900, year);
        // Subtracting 30 makes January 31, 1900 come out as day 1 of the table's first year: 0 + 0
        // + 0 + 31 - 30 = 1.
        days += MONTH_DAY_OFFSETS[calendar.get(Calendar.MONTH)] + calendar.get(Calendar.DAY_OF_MONTH) - (31 - 1);

        // Leap day of a Gregorian leap year lies before any date after February
        if (isLeapYear(year) && calendar.get(Calendar.MONTH) > Calendar.FEBRUARY) {
            days++;
        }

        boolean found = false;

        int yearIndex = 0;
        while (true) {
            // Entries of at least 0xFFF have a leap month and 13 months, read from bit 12 down;
            // the rest have 12 months, read from bit 11 down.
            int lastMonthBit = YEAR_INFO_TABLE[yearIndex] < 0xFFF ? 11 : 12;

            int i;
            for (i = lastMonthBit; i >= 0; i--) {
                int extraDay = monthDaysBit(YEAR_INFO_TABLE[yearIndex], i);
                // A month lasts 29 days plus its bit; the first month the remainder fits in holds
                // the date.
                if (days <= 29 + extraDay) {
                    found = true;
                    break;
                }
                days -= 29;
                days -= extraDay;
            }
            if (found) {
                this.year = 1900 + yearIndex;
                month = lastMonthBit - i + 1;
                day = days;
                if (lastMonthBit == 12) {
                    // A value of L above bit 16 makes position L + 1 the leap month, stored as -L,
                    // and later positions shift down by one; for L = 4, position 5 becomes -4 and
                    // positions 6 to 13 become 5 to 12.
                    if (month == YEAR_INFO_TABLE[yearIndex] / 0x10000 + 1) {
                        month = 1 - month;
                    }
                    if (month > YEAR_INFO_TABLE[yearIndex] / 0x10000 + 1) {
                        month--;
                    }
                }
                return;
            }
            yearIndex++;
        }
    }

    /**
     * Counts from inclusive up to to exclusive, giving 0 when from is not below to.
     */
    private int countLeapYears(int from, int to) {
        int count = 0;
        while (from < to) {
            if (isLeapYear(from)) {
                count++;
            }
            from++;
        }
        return count;
    }

    /**
     * Returns bit shift of info as 0 or 1, the extra day added to a 29-day month.
     */
    private int monthDaysBit(long info, int shift) {
        return (int) (info >> shift & 1L);
    }

    private boolean isLeapYear(int year) {
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }

    public String formatDate() {
        // Leap months print as zero or a negative number.
        return year + "/" + month + "/" + day;
    }

    public String formatChineseDate() {
        String stems = "甲乙丙丁戊己庚辛壬癸";
        String branches = "子丑寅卯辰巳午未申酉戌亥";
        String animals = "鼠牛虎兔龍蛇馬羊猴雞狗豬";

        String monthNames = "正二三四五六七八九十冬臘";
        String dayDigits = "一二三四五六七八九十";

        String chineseDate = "";
        // Stem and branch both come from year - 4, so 1984 gives index 0 in all three lists.
        chineseDate += stems.charAt((year - 4) % 10);
        chineseDate += branches.charAt((year - 4) % 12) + "年（";
        chineseDate += animals.charAt((year - 4) % 12) + "）";

        // A month below 1 marks a leap month
        if (month < 1) {
            chineseDate += "閏" + monthNames.charAt(-month - 1) + "月";
        } else {
            chineseDate += monthNames.charAt(month - 1) + "月";
        }

        chineseDate += day < 11 ? "初" : day < 20 ? "十" : day < 30 ? "廿" : "卅";

        // Days 20 and 30 use the prefix alone, day 10 adds the tenth digit, and day 21 gives the
        // third prefix plus the first digit.
        if (day % 10 != 0 || day == 10) {
            chineseDate += dayDigits.charAt((day - 1) % 10);
        }
        return chineseDate;
    }
}
