/*
 * Decides whether a date falls on one of several fixed-date holidays or on an approximated
 * Mid-Autumn full moon, and maps today to a Holiday constant that carries three hint strings. Each
 * no-argument check passes LocalDate.now() to its date form, so both forms always agree. Holiday
 * constants pass their checks on to these static methods, and getInstance scans them in
 * declaration order. Mid-Autumn is worked out from a reference new moon and the mean lunar month
 * rather than from a calendar table.
 */
package one.pkg.pinperlauncher.util;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Month;
import java.time.chrono.ChronoLocalDate;
import java.time.temporal.ChronoUnit;

import org.jetbrains.annotations.NotNull;

public class HolidayChecker {
    public static boolean isAnySupportedHoliday() {
        return isAnySupportedHoliday(LocalDate.now());
    }

    /**
     * Stops at the first constant that matches; NONE always answers false, so it never makes this
     * return true.
     */
    public static boolean isAnySupportedHoliday(LocalDate date) {
        for (var h : Holiday.VALUES) {
            if (h.is(date)) return true;
        }
        return false;
    }

    public static boolean isChristmas() {
        return isChristmas(LocalDate.now());
    }

    public static boolean isChristmas(LocalDate d) {
        return d.getMonth() == Month.DECEMBER && d.getDayOfMonth() == 25;
    }

    public static boolean isChristmasEve() {
        return isChristmasEve(LocalDate.now());
    }

    public static boolean isChristmasEve(LocalDate d) {
        return d.getMonth() == Month.DECEMBER && d.getDayOfMonth() == 24;
    }

    public static boolean isHalloween() {
        return isHalloween(LocalDate.now());
    }

    public static boolean isHalloween(LocalDate d) {
        return d.getMonth() == Month.OCTOBER && d.getDayOfMonth() == 31;
    }

    public static boolean isNewYear() {
        return isNewYear(LocalDate.now());
    }

    public static boolean isNewYear(LocalDate d) {
        return d.getMonth() == Month.JANUARY && d.getDayOfMonth() == 1;
    }

    public static boolean isAprilFools() {
        return isAprilFools(LocalDate.now());
    }

    public static boolean isAprilFools(LocalDate d) {
        return d.getMonth() == Month.APRIL && d.getDayOfMonth() == 1;
    }

    public static boolean isMidAutumn() {
        return isMidAutumn(LocalDate.now());
    }

    public static boolean isMidAutumn(LocalDate d) {
        // The approximation is computed for the date's own year and compared for exact equality,
        // so at most one day per year matches.
        final LocalDate approx = MidAutumnApproximate.compute(d.getYear());
        return d.equals(approx);
    }

    public static boolean isNthWeekdayOfMonth(Month month, DayOfWeek weekday, int nth) {
        return isNthWeekdayOfMonth(LocalDate.now(), month, weekday, nth);
    }

    public static boolean isNthWeekdayOfMonth(LocalDate date, Month month, DayOfWeek weekday, int nth) {
        // Rejecting a wrong month or weekday first means that an nthDate which spills into another
        // month can never compare equal below.
        if (date.getMonth() != month || date.getDayOfWeek() != weekday) return false;

        final var first = LocalDate.of(date.getYear(), month, 1);
        // Adding 7 keeps the left side non-negative, so the shift is 0..6 days. Example: Monday
        // (1) in a month starting on Wednesday (3) gives (1-3+7)%7=5, so the first Monday is the
        // 6th and nth=2 gives the 13th.
        final var shift = (weekday.getValue() - first.getDayOfWeek().getValue() + 7) % 7;

        // An nth of 0 or below lands before the 1st, and a too-large nth lands after the month's
        // end; both then return false.
        final var nthDate = first.plusDays(shift + (nth - 1) * 7L);
        return date.equals(nthDate);
    }

    public enum Holiday {
        CHRISTMAS("Decking the halls", "Reindeer delivering resources", "Awaiting snowfall to open the game") {
            @Override
            public boolean isToday() {
                return HolidayChecker.isChristmas();
            }

            @Override
            public boolean is(LocalDate date) {
                return HolidayChecker.isChristmas(date);
            }
        },
        CHRISTMAS_EVE("Lighting candles for the eve", "Secretly packing presents", "Waiting for midnight chimes to launch") {
            @Override
            public boolean isToday() {
                return HolidayChecker.isChristmasEve();
            }

            @Override
            public boolean is(LocalDate date) {
                return HolidayChecker.isChristmasEve(date);
            }
        },
        HALLOWEEN("Jack-o’-lanterns aglow", "Witches brewing resource potions", "Trick or treat? Awaiting the game’s reveal") {
            @Override
            public boolean isToday() {
                return HolidayChecker.isHalloween();
            }

            @Override
            public boolean is(LocalDate date) {
                return HolidayChecker.isHalloween(date);
            }
        },
        NEW_YEAR("Warming up the New Year engine", "Fireworks loading resources", "Counting down to a fresh start") {
            @Override
            public boolean isToday() {
                return HolidayChecker.isNewYear();
            }

            @Override
            public boolean is(LocalDate date) {
                return HolidayChecker.isNewYear(date);
            }
        },
        APRIL_FOOLS("Loading seriously (promise)", "Resources performing tricks", "Keep a playful doubt—game incoming") {
            @Override
            public boolean isToday() {
                return HolidayChecker.isAprilFools();
            }

            @Override
            public boolean is(LocalDate date) {
                return HolidayChecker.isAprilFools(date);
            }
        },
        MID_AUTUMN(
                "Mooncakes ready, osmanthus in the air",
                "Resources arriving from the Moon Palace",
                "When the moon is full, the game shall begin") {
            @Override
            public boolean isToday() {
                return HolidayChecker.isMidAutumn();
            }

            @Override
            public boolean is(LocalDate date) {
                return HolidayChecker.isMidAutumn(date);
            }
        },
        NONE("Initialize the game", "Loading resources", "Waiting for the game window") {
            @Override
            public boolean isToday() {
                return false;
            }

            @Override
            public boolean is(LocalDate date) {
                return false;
            }
        };

        /**
         * values() builds a new array on every call, so caching it once spares that work for each
         * scan in this class.
         */
        private static final Holiday[] VALUES = values();
        /**
         * Holds the strings exactly as passed to the constructor, three per constant in the order
         * written.
         */
        public final String[] hints;

        Holiday(String... hints) {
            this.hints = hints;
        }

        public abstract boolean isToday();

        public abstract boolean is(LocalDate date);

        @NotNull
        public static Holiday getInstance() {
            for (Holiday holiday : VALUES) {
                // The first match in declaration order wins, and NONE is skipped by identity so it
                // is only ever the fallback.
                if (!holiday.equals(NONE) && holiday.isToday()) return holiday;
            }
            return NONE;
        }
    }

    /**
     * Approximates the Mid-Autumn date as the full moon (from the mean synodic month)
     * closest to September 23, kept between September 7 and October 8.
     */
    private static final class MidAutumnApproximate {
        private static final LocalDate REFERENCE_NEW_MOON = LocalDate.of(2000, 1, 6);
        /**
         * Mean length of a lunation in days; full moons are placed half of this after each new
         * moon.
         */
        private static final double SYNODIC_MONTH = 29.530588;
        private static final double HALF_SYNODIC = SYNODIC_MONTH / 2.0;

        static LocalDate compute(int year) {
            LocalDate searchStart = LocalDate.of(year, 9, 1);
            LocalDate searchEnd = LocalDate.of(year, 10, 15);
            LocalDate searchDate = LocalDate.of(year, 9, 23);

            long daysFromRefToStart = ChronoUnit.DAYS.between(REFERENCE_NEW_MOON, searchStart);
            // Lunation n has its full moon about n*S+S/2 days after the reference, so solving for
            // the full moon nearest September 1 and rounding gives k. For 2024 the start is 9005
            // days out, so k=304.
            long k = Math.round((daysFromRefToStart - HALF_SYNODIC) / SYNODIC_MONTH);

            // For 2024 this is round(8992.06) = 8992 days, i.e. August 19, which falls before the
            // window and is then skipped.
            LocalDate firstFullMoon = REFERENCE_NEW_MOON.plusDays(Math.round(k * SYNODIC_MONTH + HALF_SYNODIC));

            LocalDate candidate = firstFullMoon;
            LocalDate best = null;
            long bestScore = Long.MAX_VALUE;

            // The first full moon can sit up to half a lunation before September 1, so four
            // whole-day steps of 30 are enough to cover the 45-day window. For 2024 the candidates
            // are Aug 19, Sep 18, Oct 18 and Nov 17; only Sep 18 is in range, with a score of 5.
            for (int i = 0; i < 4; i++) {
                if (!candidate.isBefore(searchStart) && !candidate.isAfter(searchEnd)) {
                    long score = Math.abs(daysBetween(candidate, searchDate));
                    if (score < bestScore) {
                        bestScore = score;
                        best = candidate;
                    }
                }
                candidate = candidate.plusDays(Math.round(SYNODIC_MONTH));
            }

            // Used if no candidate fell inside the window, so that the clamp below always has a
            // date to work on.
            if (best == null) {
                best = firstFullMoon;
            }

            // Shifts a result outside September 7 to October 8 by one rounded lunation toward that
            // range.
            if (best.isBefore(LocalDate.of(year, 9, 7))) {
                best = best.plusDays(Math.round(SYNODIC_MONTH));
            } else if (best.isAfter(LocalDate.of(year, 10, 8))) {
                best = best.minusDays(Math.round(SYNODIC_MONTH));
            }

            return best;
        }

        private static long daysBetween(ChronoLocalDate a, ChronoLocalDate b) {
            // Takes the absolute value, so the count does not depend on argument order.
            return Math.abs(ChronoUnit.DAYS.between(a, b));
        }
    }
}
