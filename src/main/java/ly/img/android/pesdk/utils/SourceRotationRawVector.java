package ly.img.android.pesdk.utils;

import androidx.annotation.NonNull;

/**
 * Raw access to the source rotation of the given {@link TransformedVector}.
 */
public final class SourceRotationRawVector extends TransformedVector.FloatProperty {
    public final TransformedVector owner;

    /**
     * Constructor for a new {@link SourceRotationRawVector}
     *
     * @param transformedVector the owner of this accessor.
     * @param property          the delegated property.
     */
    public SourceRotationRawVector(@NonNull TransformedVector transformedVector,
                                   TransformedVector$sourceRotationRaw$2 property) {
        // Binds the inner FloatProperty to the given enclosing vector, which is kept as the owner.
        transformedVector.super(property);

        owner = transformedVector;
    }

}
