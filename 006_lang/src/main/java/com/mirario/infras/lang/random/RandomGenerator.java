/*
 * Offers static wrappers over commons-lang3 RandomUtils and RandomStringUtils, plus helpers for
 * random enum constants, dates, Joda dates and BigDecimals. The date helpers draw offsets with
 * nextLong(0, 1000000000000L) and add them to the current time or to a given start. The
 * ReserveScale variants draw a value and cut it toward zero to a number of decimal places through
 * BigDecimal.
 */
package com.mirario.infras.lang.random;

import com.mirario.infras.lang.date.SWDateUtils;
import com.mirario.infras.lang.number.BigDecimalUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Random;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.RandomUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public abstract class RandomGenerator {

	private RandomGenerator() {
	}

    /**
     * The range is [0, Integer.MAX_VALUE), so Integer.MAX_VALUE itself never comes back; likewise
     * nextLong() stops below Long.MAX_VALUE.
     */
    public static int nextInt() {
        return RandomUtils.nextInt(0, Integer.MAX_VALUE);
    }

    /**
     * The result lies in [0, n), and RandomUtils rejects a negative n with
     * IllegalArgumentException.
     */
    public static int nextInt(int n) {
        return RandomUtils.nextInt(0, n);
    }

    /**
     * Drawn uniformly from [0, Float.MAX_VALUE), so almost all results are very large;
     * nextDouble() behaves the same way up to Double.MAX_VALUE.
     */
    public static float nextFloat() {
        return RandomUtils.nextFloat(0f, Float.MAX_VALUE);
    }

    /**
     * The float widens to double for BigDecimal.valueOf, and RoundingMode.DOWN truncates toward
     * zero, so 12.3456 at scale 2 gives 12.34 before it is converted back to a float, which may
     * not hold that decimal exactly.
     */
    public static float nextFloatReserveScale(int scale) {
        float v = nextFloat();
        return BigDecimal.valueOf(v).setScale(scale, RoundingMode.DOWN).floatValue();
    }

    public static boolean nextBoolean() {
        return nextInt() % 2 == 0;
    }

    public static long nextLong() {
        return RandomUtils.nextLong(0, Long.MAX_VALUE);
    }

    public static double nextDouble() {
        return RandomUtils.nextDouble(0d, Double.MAX_VALUE);
    }

    public static double nextDoubleReserveScale(int scale) {
        double v = nextDouble();
        return BigDecimal.valueOf(v).setScale(scale, RoundingMode.DOWN).doubleValue();
    }

    public static byte[] nextBytes(int count) {
        return RandomUtils.nextBytes(count);
    }

    public static double nextDouble(double startInclusive, double endInclusive) {
        return RandomUtils.nextDouble(startInclusive, endInclusive);
    }

    /**
     * Draws within the bounds and then truncates toward zero: 7.899 at scale 2 gives 7.89, so with
     * startInclusive 7.895 the result can fall below the start.
     */
    public static double nextDoubleReserveScale(double startInclusive, double endInclusive, int scale) {
        double v = nextDouble(startInclusive, endInclusive);
        return BigDecimal.valueOf(v).setScale(scale, RoundingMode.DOWN).doubleValue();
    }

    public static long nextLong(long startInclusive, long endExclusive) {
        return RandomUtils.nextLong(startInclusive, endExclusive);
    }

    public static int nextInt(int startInclusive, int endExclusive) {
        return RandomUtils.nextInt(startInclusive, endExclusive);
    }

    public static float nextFloat(float startInclusive, float endInclusive) {
        return RandomUtils.nextFloat(startInclusive, endInclusive);
    }

    /**
     * Applies the same truncation as nextDoubleReserveScale to a float widened to double.
     */
    public static float nextFloat(float startInclusive, float endInclusive, int scale) {
        float v = nextFloat(startInclusive, endInclusive);
        return BigDecimal.valueOf(v).setScale(scale, RoundingMode.DOWN).floatValue();
    }

    /**
     * Picks from the whole character range, so the result can hold non-printable characters; a
     * negative count throws IllegalArgumentException.
     */
    public static String randomString(int count) {
        return RandomStringUtils.random(count);
    }

    public static String randomStringAlphanumeric(int count) {
        return RandomStringUtils.randomAlphanumeric(count);
    }

    public static String randomString(int count, char... chars) {
        return RandomStringUtils.random(count, chars);
    }

    public static String randomString(int count, int start, int end, boolean letters, boolean numbers) {
        return RandomStringUtils.random(count, start, end, letters, numbers);
    }

    public static String randomString(int count, int start, int end, boolean letters, boolean numbers, char[] chars, Random random) {
        return RandomStringUtils.random(count, start, end, letters, numbers, chars, random);
    }

    public static String randomStringAlphabetic(int count) {
        return RandomStringUtils.randomAlphabetic(count);
    }

    public static String randomString(int count, int start, int end, boolean letters, boolean numbers, char... chars) {
        return RandomStringUtils.random(count, start, end, letters, numbers, chars);
    }

    public static String randomString(int count, boolean letters, boolean numbers) {
        return RandomStringUtils.random(count, letters, numbers);
    }

    public static String randomStringAscii(int count) {
        return RandomStringUtils.randomAscii(count);
    }

    public static String randomStringNumeric(int count) {
        return RandomStringUtils.randomNumeric(count);
    }

    public static String randomString(int count, String chars) {
        return RandomStringUtils.random(count, chars);
    }

    /**
     * Chooses uniformly among the declared constants by drawing an index with nextInt(length).
     */
    public static <T extends Enum> T randomEnum(Class<T> enumClass) {
        T[] enumConstants = enumClass.getEnumConstants();

        int i = nextInt(enumConstants.length);

        return enumConstants[i];
    }

    /**
     * One offset is added and another subtracted, both drawn independently from the same range, so
     * the result falls on either side of the current time and most often near it.
     */
    public static Date randomDate() {
        long po = RandomGenerator.nextLong(0, 1000000000000L);
        long ne = RandomGenerator.nextLong(0, 1000000000000L);

        return new Date(System.currentTimeMillis() + po - ne);
    }

    /**
     * The offset is never negative, so the result is never before startDate.
     */
    public static Date randomDate(Date startDate) {
        long l = RandomGenerator.nextLong(0, 1000000000000L);
        return new Date(startDate.getTime() + l);
    }

    public static java.sql.Date randomSqlDate() {
        Date date = randomDate();

        // The random instant goes through SWDateUtils.truncateDayOfMonth, and only its millisecond
        // value is wrapped in java.sql.Date.
        long time = SWDateUtils.truncateDayOfMonth(date).getTime();

        return new java.sql.Date(time);
    }

    public static java.sql.Date randomSqlDate(java.sql.Date startDate) {
        Date date = randomDate(startDate);
        return new java.sql.Date(SWDateUtils.truncateDayOfMonth(date).getTime());
    }

    /**
     * Uses the same two-offset draw as randomDate; Joda's LocalDate(long) takes the calendar day
     * of that instant in the default time zone.
     */
    public static LocalDate randomLocalDate() {
        long po = RandomGenerator.nextLong(0, 1000000000000L);
        long ne = RandomGenerator.nextLong(0, 1000000000000L);

        return new LocalDate(System.currentTimeMillis() + po - ne);
    }

    public static LocalDate randomLocalDate(LocalDate startDate) {
        long l = RandomGenerator.nextLong(0, 1000000000000L);
        // The base is startDate converted with toDate(), and the non-negative offset moves it only
        // forward.
        return new LocalDate(startDate.toDate().getTime() + l);
    }

    public static LocalDateTime randomLocalDateTime() {
        long po = RandomGenerator.nextLong(0, 1000000000000L);
        long ne = RandomGenerator.nextLong(0, 1000000000000L);

        // withMillisOfSecond(0) drops the millisecond part, so results have whole-second
        // precision.
        return new LocalDateTime(System.currentTimeMillis() + po - ne).withMillisOfSecond(0);
    }

    public static LocalDateTime randomLocalDateTime(LocalDateTime startDate) {
        long l = RandomGenerator.nextLong(0, 1000000000000L);
        return new LocalDateTime(startDate.toDateTime().getMillis() + l).withMillisOfSecond(0);
    }

    /**
     * Yields a whole number of scale 0, drawn from the same range as the date offsets.
     */
    public static BigDecimal randomLongBigDecimal() {
        long l = RandomGenerator.nextLong(0, 1000000000000L);
        return BigDecimal.valueOf(l);
    }

    public static BigDecimal randomDoubleBigDecimal(int scale) {
        double d = RandomGenerator.nextDouble();

        // ROUND_CEILING rounds toward positive infinity, so 3.14159 at scale 2 gives 3.15, and
        // stripping then prints 3.10 as 3.1; the double itself comes from [0, Double.MAX_VALUE).
        return BigDecimalUtils.stripTrailingZerosOnlyDecimal(BigDecimal.valueOf(d).setScale(scale, BigDecimal.ROUND_CEILING));
    }

}
