/*
 * Kotlin Function0 that builds a new Transformation2 on every invoke, never reusing an instance.
 */
package ly.img.android.pesdk.backend.model.chunk;

import kotlin.jvm.functions.Function0;

/**
 * Creates new {@link Transformation2} instances.
 */
public final class ItemFactory implements Function0<Transformation2> {

    @Override
    public Transformation2 invoke() {
        return new Transformation2();
    }
}
