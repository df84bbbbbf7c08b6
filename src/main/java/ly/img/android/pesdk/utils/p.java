/*
 * Keeps pairs of BigDecimals in a TreeSet ordered by a divided by b at DECIMAL64 precision, which
 * is 16 significant digits.
 */
package ly.img.android.pesdk.utils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.TreeSet;

/**
 * The export progress samples of ProgressState: each sample is a maximum and a value, kept ordered
 * by their ratio.
 */
public final class p {
  /** Precision of the ratio computations. */
  public static final MathContext b = MathContext.DECIMAL64;

  /** The samples, ordered by ratio. */
  public TreeSet<a> a = new TreeSet<>();

  /**
   * One progress sample: [a] is the maximum, [b] the value reached.
   */
  public static final class a implements Comparable<a> {
    public BigDecimal a;
    public BigDecimal b;

    @Override
    public int compareTo(a other) {
      // a = 50 and b = 100 give 0.5. Two samples with equal ratios compare as 0, so the TreeSet
      // keeps only the first of them.
      return a.divide(b, p.b).compareTo(other.a.divide(other.b, p.b));
    }
  }
}
