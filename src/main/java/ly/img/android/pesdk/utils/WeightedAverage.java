package ly.img.android.pesdk.utils;

import androidx.annotation.NonNull;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Class to determine weighted average
 */

public final class WeightedAverage {
  private static final AtomicLong SAMPLE_IDS = new AtomicLong();

  public final class WeightedValue implements Comparable {
    private final long sampleId = SAMPLE_IDS.getAndIncrement();
    public BigDecimal value;
    public BigDecimal weight;

    @Override
    public final int hashCode() {
      // Every instance has the same hash; the TreeSet orders samples by creation order.
      return 0;
    }

    @Override
    public final boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      return o != null && WeightedValue.class == o.getClass();
    }

    @Override
    public final int compareTo(@NonNull Object o) {
      return Long.compare(sampleId, ((WeightedValue) o).sampleId);
    }
  }

  public static final MathContext MATH_CONTEXT = MathContext.DECIMAL32;
  public TreeSet<WeightedValue> samples;

  /**
   * Sums each sample value times its weight and divides the result by the sum of all weights.
   *
   * @return the weighted average.
   */
  public final synchronized BigDecimal getAverage() {
    BigDecimal sumWeights = BigDecimal.ZERO;
    BigDecimal averageValue = BigDecimal.ZERO;

    for (WeightedValue sample : samples) {
      // Each step adds the value times its weight; the total is divided by the sum of all weights.
      averageValue = averageValue.add(sample.value.multiply(sample.weight));
      sumWeights = sumWeights.add(sample.weight);
    }

    // With no samples this returns zero. A zero sum of weights otherwise makes the divisor
    // zero and causes an ArithmeticException.
    if (samples.isEmpty()) {
      return BigDecimal.ZERO;
    }
    return averageValue.divide(sumWeights, MATH_CONTEXT);
  }
}
