package ly.img.android.pesdk.utils;

import androidx.annotation.NonNull;

/**
 * Raw access to the source width of the given {@link TransformedVector}.
 */
public final class SourceWidthRawVector extends TransformedVector.FloatProperty {
    public final TransformedVector owner;

    /**
     * Constructor for a new {@link SourceWidthRawVector}
     *
     * @param transformedVector the owner of this accessor.
     * @param property          the delegated property.
     */
    public SourceWidthRawVector(@NonNull TransformedVector transformedVector,
                                TransformedVector$sourceWidthRaw$2 property) {
        // Binds the inner FloatProperty to the enclosing vector, which is also kept as the owner.
        transformedVector.super(property);

        owner = transformedVector;
    }

}
