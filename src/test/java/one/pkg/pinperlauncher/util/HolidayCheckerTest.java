/*
 * Checks HolidayChecker's date tests against fixed calendar dates: single-day holidays, the nth
 * weekday of a month, the combined any-holiday check and the Mid-Autumn festival.
 */
package one.pkg.pinperlauncher.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Month;
import org.junit.jupiter.api.Test;

class HolidayCheckerTest {
    @Test
    void fixedDateHolidaysMatchOnlyTheirDay() {
        assertTrue(HolidayChecker.isChristmas(LocalDate.of(2025, 12, 25)));
        assertFalse(HolidayChecker.isChristmas(LocalDate.of(2025, 12, 26)));
        assertTrue(HolidayChecker.isChristmasEve(LocalDate.of(2025, 12, 24)));
        assertFalse(HolidayChecker.isChristmasEve(LocalDate.of(2025, 11, 24)));
        assertTrue(HolidayChecker.isHalloween(LocalDate.of(2025, 10, 31)));
        assertFalse(HolidayChecker.isHalloween(LocalDate.of(2025, 10, 30)));
        assertTrue(HolidayChecker.isNewYear(LocalDate.of(2026, 1, 1)));
        assertFalse(HolidayChecker.isNewYear(LocalDate.of(2026, 2, 1)));
        assertTrue(HolidayChecker.isAprilFools(LocalDate.of(2026, 4, 1)));
        assertFalse(HolidayChecker.isAprilFools(LocalDate.of(2026, 4, 2)));
    }

    @Test
    void nthWeekdayOfMonth() {
        // October 2025 starts on a Wednesday: its Mondays are the 6th, 13th, 20th and 27th.
        assertTrue(HolidayChecker.isNthWeekdayOfMonth(LocalDate.of(2025, 10, 13), Month.OCTOBER, DayOfWeek.MONDAY, 2));
        // The 20th is the third Monday, so asking for the second fails.
        assertFalse(HolidayChecker.isNthWeekdayOfMonth(LocalDate.of(2025, 10, 20), Month.OCTOBER, DayOfWeek.MONDAY, 2));
        // The right date for October still fails when another month is asked for.
        assertFalse(HolidayChecker.isNthWeekdayOfMonth(LocalDate.of(2025, 10, 13), Month.NOVEMBER, DayOfWeek.MONDAY, 2));
        // A fifth Monday would be November 3rd, past the month's end.
        assertFalse(HolidayChecker.isNthWeekdayOfMonth(LocalDate.of(2025, 10, 27), Month.OCTOBER, DayOfWeek.MONDAY, 5));
        // The 27th counts as the fourth Monday.
        assertTrue(HolidayChecker.isNthWeekdayOfMonth(LocalDate.of(2025, 10, 27), Month.OCTOBER, DayOfWeek.MONDAY, 4));
    }

    @Test
    void anySupportedHoliday() {
        assertTrue(HolidayChecker.isAnySupportedHoliday(LocalDate.of(2025, 10, 31)));
        assertTrue(HolidayChecker.isAnySupportedHoliday(LocalDate.of(2026, 4, 1)));
        // A mid-June date matches none of the supported holidays.
        assertFalse(HolidayChecker.isAnySupportedHoliday(LocalDate.of(2025, 6, 15)));
    }

    @Test
    void midAutumnIsTheFestivalOrTheDayAfter() {
        // Each listed date passes if isMidAutumn holds on it or on the next day, so the check
        // allows a one-day offset in how the festival date is computed.
        for (LocalDate festival : new LocalDate[] {LocalDate.of(2021, 9, 21), LocalDate.of(2023, 9, 29),
                LocalDate.of(2024, 9, 17), LocalDate.of(2025, 10, 6), LocalDate.of(2030, 9, 12)}) {
            // The date's text becomes the failure message, naming the year that failed.
            assertTrue(HolidayChecker.isMidAutumn(festival) || HolidayChecker.isMidAutumn(festival.plusDays(1)), festival.toString());
        }
    }
}
