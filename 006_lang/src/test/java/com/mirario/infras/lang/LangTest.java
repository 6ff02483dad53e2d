/*
 * Tests the lang module's helpers: classpath resources, segmented consumption of collections,
 * BigDecimal handling, decimal ranges and random values.
 */
package com.mirario.infras.lang;

import static org.assertj.core.api.Assertions.assertThat;

import com.mirario.infras.lang.io.ClasspathResourceUtils;
import com.mirario.infras.lang.lambda.CollectionConsumer;
import com.mirario.infras.lang.number.BigDecimalUtils;
import com.mirario.infras.lang.number.DecimalRange;
import com.mirario.infras.lang.random.RandomGenerator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class LangTest {

    @Test
    void classpathResources() throws Exception {
        assertThat(ClasspathResourceUtils.getContent("lang-test/a.txt")).isEqualTo("hello");
        // The safe variant gives null for a missing resource where getContent would not.
        assertThat(ClasspathResourceUtils.getContentSafely("lang-test/missing.txt")).isNull();
        // Two text files must sit under lang-test on the test classpath for this count.
        assertThat(ClasspathResourceUtils.getResources("lang-test/*.txt")).hasSize(2);
    }

    @Test
    void consumesInSegments() {
        List<Integer> list = IntStream.range(0, 2500).boxed().collect(Collectors.toList());
        List<Integer> sizes = new ArrayList<>();
        // 2500 items in segments of 1000 give 1000, 1000 and a final 500.
        CollectionConsumer.consume1000Each(list, segment -> sizes.add(segment.size()));
        assertThat(sizes).containsExactly(1000, 1000, 500);

        // For an empty list the consumer is never called, so sizes keeps its three entries.
        CollectionConsumer.consumeEach(10, Collections.emptyList(), segment -> sizes.add(-1));
        assertThat(sizes).hasSize(3);
    }

    @Test
    void bigDecimals() {
        // "100" keeps its zeros and is not written in scientific notation.
        assertThat(BigDecimalUtils.toCleanString(new BigDecimal("100"))).isEqualTo("100");
        assertThat(BigDecimalUtils.toCleanString(new BigDecimal("1.500"))).isEqualTo("1.5");
        // 2.0 at scale 2 gives "2", so trailing zeros are removed after rounding.
        assertThat(BigDecimalUtils.convert(2.0, 2, RoundingMode.HALF_UP).toPlainString()).isEqualTo("2");
        // 1.2345 rounded HALF_UP to 2 places gives 1.23.
        assertThat(BigDecimalUtils.convert(1.2345, 2, RoundingMode.HALF_UP).toPlainString()).isEqualTo("1.23");
        assertThat(BigDecimalUtils.convert((Double) null)).isNull();
        // Equality by value ignores scale, and a null argument gives false.
        assertThat(BigDecimalUtils.mathematicallyEquals(new BigDecimal("1.0"), new BigDecimal("1.00"))).isTrue();
        assertThat(BigDecimalUtils.mathematicallyEquals(null, BigDecimal.ONE)).isFalse();
    }

    @Test
    void decimalRanges() {
        DecimalRange closed = new DecimalRange(1, 3, true, true);
        DecimalRange open = new DecimalRange(3, 5, false, true);
        // [1, 3] and [3, 5] share the point 3, so they overlap.
        assertThat(closed.isOverlappedWith(new DecimalRange(3, 5, true, true))).isTrue();
        // (3, 5] leaves out 3, so it does not overlap [1, 3].
        assertThat(closed.isOverlappedWith(open)).isFalse();
        assertThat(new DecimalRange(1, 4, true, true).isOverlappedWith(open)).isTrue();
        // (3, 3] contains no number.
        assertThat(new DecimalRange(3, 3, false, true).isEmpty()).isTrue();
        assertThat(new DecimalRange(3, 3, true, true).isIncludeNumber(3)).isTrue();
        assertThat(new DecimalRange(1, 3, true, false).isIncludeNumber(3)).isFalse();
        assertThat(closed.isIncludeNumber(1.0)).isTrue();
        // Range equality ignores scale: 1.0 equals 1.00 and 2.0 equals 2.
        assertThat(new DecimalRange(1.0, 2.0, true, true)).isEqualTo(new DecimalRange(new BigDecimal("1.00"), new BigDecimal("2"), true, true));
        // With equal bounds, a range with an open upper end sorts before one with a closed upper
        // end.
        assertThat(new DecimalRange(1, 2, true, false).compareTo(new DecimalRange(1, 2, true, true))).isNegative();
        assertThat(closed.toString()).isEqualTo("BigDecimalRange[1, 3]");
    }

    @Test
    void randomSqlDateStartsAtMidnight() {
        java.sql.Date date = RandomGenerator.randomSqlDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The sum of the time fields is zero only if every field is zero, that is, the date is at
        // local midnight.
        assertThat(calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE)
                + calendar.get(Calendar.SECOND) + calendar.get(Calendar.MILLISECOND)).isZero();

        java.sql.Date start = new java.sql.Date(System.currentTimeMillis());
        // A date drawn from start is expected to be no more than one day (86400000 ms) before
        // start.
        assertThat(RandomGenerator.randomSqlDate(start)).isAfterOrEqualTo(new java.sql.Date(start.getTime() - 86400000L));
        // The bound is exclusive: nextInt(5) gives 0 to 4.
        assertThat(RandomGenerator.nextInt(5)).isBetween(0, 4);
        assertThat(RandomGenerator.randomDoubleBigDecimal(2).scale()).isLessThanOrEqualTo(2);
    }
}
