/*
 * Builds BigDecimals from doubles and normalises their scale, so trailing fractional zeros
 * disappear without whole numbers turning into exponent notation. Every convert overload and
 * toCleanString go through stripTrailingZerosOnlyDecimal, and the Double overloads return null for
 * null input.
 */
package com.mirario.infras.lang.number;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.builder.CompareToBuilder;

public abstract class BigDecimalUtils {

    private BigDecimalUtils() {
    }

    /**
     * BigDecimal.valueOf goes through Double.toString, so 0.1 becomes exactly 0.1 rather than its
     * binary expansion.
     */
    public static BigDecimal convert(double number) {
        return stripTrailingZerosOnlyDecimal(BigDecimal.valueOf(number));
    }

    /**
     * Rounding happens before stripping: 2.345 at scale 2 with HALF_UP gives 2.35, while 2.0 at
     * scale 2 becomes 2.00 and then 2.
     */
    public static BigDecimal convert(double number, int scale, RoundingMode roundingMode) {
        return stripTrailingZerosOnlyDecimal(BigDecimal.valueOf(number).setScale(scale, roundingMode));
    }

    public static BigDecimal convert(Double number) {
        if (number == null) {
            return null;
        }
        return stripTrailingZerosOnlyDecimal(BigDecimal.valueOf(number.doubleValue()));
    }

    public static BigDecimal convert(Double number, int scale, RoundingMode roundingMode) {
        if (number == null) {
            return null;
        }
        return stripTrailingZerosOnlyDecimal(BigDecimal.valueOf(number.doubleValue()).setScale(scale, roundingMode));
    }

    public static BigDecimal stripTrailingZerosOnlyDecimal(BigDecimal bigDecimal) {
        if (bigDecimal == null) {
            return bigDecimal;
        }

        // stripTrailingZeros alone turns 1200.00 into 1.2E+3 with scale -3, which the line below
        // resets to scale 0 as 1200; 1.500 keeps its positive scale as 1.5. UNNECESSARY never
        // throws there, because raising the scale adds no digits.
        BigDecimal result = bigDecimal.stripTrailingZeros();
        if (result.scale() > 0) {
            return result;
        }

        return result.setScale(0, RoundingMode.UNNECESSARY);
    }

    public static String toCleanString(BigDecimal bigDecimal) {
        if (null == bigDecimal) {
            return null;
        }

        return stripTrailingZerosOnlyDecimal(bigDecimal).toString();
    }

    /**
     * CompareToBuilder compares by compareTo, so 2.0 and 2.00 are equal; two nulls are equal, and
     * a single null is not.
     */
    public static boolean mathematicallyEquals(BigDecimal b1, BigDecimal b2) {
        return new CompareToBuilder().append(b1, b2).build() == 0;
    }

}
