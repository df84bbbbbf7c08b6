package ly.img.android.pesdk.utils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.TreeSet;

/**
 * Export progress data of {@link ly.img.android.pesdk.backend.model.state.ProgressState}: the progress entries
 * (max value {@link a#a}, value {@link a#b}) ordered by their ratio.
 */
public final class p {
  /** Precision of the ratio comparisons. */
  public static final MathContext b = MathContext.DECIMAL64;

  public TreeSet<a> a = new TreeSet<>();

  public static final class a implements Comparable<a> {
    public BigDecimal a;
    public BigDecimal b;

    @Override
    public int compareTo(a other) {
      return a.divide(b, p.b).compareTo(other.a.divide(other.b, p.b));
    }
  }
}
