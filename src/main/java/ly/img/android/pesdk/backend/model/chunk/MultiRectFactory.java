/*
 * Supplies a fresh MultiRect each time it is invoked, which lets a pool fill itself.
 */
package ly.img.android.pesdk.backend.model.chunk;

import kotlin.jvm.functions.Function0;

/**
 * Creates new {@link MultiRect} instances for the {@link MultiRect#pool}.
 */
public final class MultiRectFactory implements Function0<MultiRect> {
  @Override
  public MultiRect invoke() {
    return new MultiRect();
  }
}
