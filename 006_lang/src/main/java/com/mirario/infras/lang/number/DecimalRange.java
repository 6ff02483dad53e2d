/*
 * Models an interval of BigDecimals whose ends are each open or closed, and answers questions
 * about emptiness, membership and overlap. isEmpty guards both isOverlappedWith and
 * isIncludeNumber, so an empty range contains nothing and overlaps nothing. Equality and hashing
 * go by numeric value, so endpoints of 1.0 and 1.00 count as the same. The numeric constructors
 * all delegate to the BigDecimal one, which rejects null ends, and because the fields are final an
 * instance never changes after construction.
 */
package com.mirario.infras.lang.number;

import java.math.BigDecimal;

import org.apache.commons.lang3.builder.CompareToBuilder;

/**
 * Number, Decimal, Range, Between
 */
public class DecimalRange implements Comparable<DecimalRange> {

    private final BigDecimal lower;
    private final BigDecimal upper;
    private final boolean lowerInclude;//是否包含前一个端点
    private final boolean upperInclude;//是否包含后一个端点

    /**
     * lower <= upper is not required; a reversed range is accepted and reported as empty.
     */
    public DecimalRange(BigDecimal lower, BigDecimal upper, boolean lowerInclude, boolean upperInclude) {
        if (lower == null) {
            throw new IllegalArgumentException("lower cannot be null");
        }
        if (upper == null) {
            throw new IllegalArgumentException("upper cannot be null");
        }

        this.lower = lower;
        this.upper = upper;
        this.lowerInclude = lowerInclude;
        this.upperInclude = upperInclude;
    }

    public DecimalRange(int lower, int upper, boolean lowerInclude, boolean upperInclude) {
        this(new BigDecimal(lower), new BigDecimal(upper), lowerInclude, upperInclude);
    }

    public DecimalRange(double lower, double upper, boolean lowerInclude, boolean upperInclude) {
        // BigDecimal.valueOf uses the double's shortest decimal string, so 0.1 is stored as 0.1.
        this(BigDecimal.valueOf(lower), BigDecimal.valueOf(upper), lowerInclude, upperInclude);
    }

    public DecimalRange(long lower, long upper, boolean lowerInclude, boolean upperInclude) {
        this(BigDecimal.valueOf(lower), BigDecimal.valueOf(upper), lowerInclude, upperInclude);
    }

    /**
     * Touching ends count as overlap only when both of them are closed: [1,3] and [3,5] overlap,
     * but [1,3) and [3,5] do not, because the first test needs 3 > 3 and the last needs
     * upperInclude.
     */
    public boolean isOverlappedWith(DecimalRange another) {
        if (this.isEmpty() || another.isEmpty()) {
            return false;
        }

        // 内部有交叠，例如 (1,3) 与 (2,4)
        if (lower.compareTo(another.getUpper()) < 0
            && upper.compareTo(another.getLower()) > 0) {
            return true;
        }

        // 本区间下端点与另一区间上端点重合且都包含，例如 [4,5] 与 [1,4]
        if (lower.compareTo(another.getUpper()) == 0 && lowerInclude && another.isUpperInclude()) {
            return true;
        }
        // 本区间上端点与另一区间下端点重合且都包含，例如 [1,4] 与 [4,5]
        if (upper.compareTo(another.getLower()) == 0 && upperInclude && another.isLowerInclude()) {
            return true;
        }

        return false;
    }

    public boolean isEmpty() {
        // [2,2] holds the single number 2, while [2,2), (2,2] and (2,2) are empty.
        if (lower.compareTo(upper) > 0) {
            return true;
        }
        if (lower.compareTo(upper) == 0 && !(lowerInclude && upperInclude)) {
            return true;
        }
        return false;
    }

    public boolean isIncludeNumber(int number) {
        return isIncludeNumber(new BigDecimal(number));
    }

    public boolean isIncludeNumber(long number) {
        return isIncludeNumber(BigDecimal.valueOf(number));
    }

    public boolean isIncludeNumber(double number) {
        return isIncludeNumber(BigDecimal.valueOf(number));
    }

    /**
     * The lower bound is checked first and returns early; for (1,3], 1 fails at the lower end, 3
     * passes both ends and 3.5 fails at the upper end.
     */
    public boolean isIncludeNumber(BigDecimal number) {
        if (number == null) {
            return false;
        }
        if (isEmpty()) {
            return false;
        }

        boolean res = true;

        if (lowerInclude) {
            res = res && (lower.compareTo(number) <= 0);
        } else {
            res = res && (lower.compareTo(number) < 0);
        }
        if (!res) {
            return false;
        }

        if (upperInclude) {
            res = res && (upper.compareTo(number) >= 0);
        } else {
            res = res && (upper.compareTo(number) > 0);
        }

        return res;
    }

    /**
     * Sorts by lower end ascending, and at equal lower ends a closed lower end comes first because
     * those flags are appended in reverse order. It then sorts by upper end ascending, with an
     * open upper end before a closed one. So [1,2) < [1,2] < (1,2).
     */
    @Override
    public int compareTo(DecimalRange o) {
        return new CompareToBuilder()
            .append(this.lower, o.lower)
            .append(o.lowerInclude, this.lowerInclude)
            .append(this.upper, o.upper)
            .append(this.upperInclude, o.upperInclude)
            .toComparison();
    }

    public BigDecimal getLower() {
        return lower;
    }

    public BigDecimal getUpper() {
        return upper;
    }

    public boolean isLowerInclude() {
        return lowerInclude;
    }

    public boolean isUpperInclude() {
        return upperInclude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DecimalRange that = (DecimalRange) o;

        if (lowerInclude != that.lowerInclude) {
            return false;
        }
        if (upperInclude != that.upperInclude) {
            return false;
        }
        // Endpoints are compared with compareTo rather than BigDecimal.equals, which would also
        // compare scale and make 1.0 differ from 1.00.
        if (lower != null ? lower.compareTo(that.lower) != 0 : that.lower != null) {
            return false;
        }
        return upper != null ? upper.compareTo(that.upper) == 0 : that.upper == null;

    }

    @Override
    public int hashCode() {
        // 与 equals 一致：按数值而非 scale 计算
        int result = lower != null ? lower.stripTrailingZeros().hashCode() : 0;
        result = 31 * result + (upper != null ? upper.stripTrailingZeros().hashCode() : 0);
        result = 31 * result + (lowerInclude ? 1 : 0);
        result = 31 * result + (upperInclude ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // A range closed at 1 and open at 3 prints as BigDecimalRange[1, 3).
        final StringBuilder sb = new StringBuilder("BigDecimalRange");

        sb.append(lowerInclude ? '[' : '(');
        sb.append(lower.toString());
        sb.append(", ");
        sb.append(upper.toString());
        sb.append(upperInclude ? ']' : ')');

        return sb.toString();
    }
}
