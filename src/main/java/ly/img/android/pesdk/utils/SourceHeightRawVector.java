package ly.img.android.pesdk.utils;

import androidx.annotation.NonNull;

/**
 * Raw access to the source height of the given {@link TransformedVector}.
 */
public final class SourceHeightRawVector extends TransformedVector.FloatProperty {
    public final TransformedVector owner;

    /**
     * Constructor for a new {@link SourceHeightRawVector}
     *
     * @param transformedVector the owner of this accessor.
     * @param property          the delegated property.
     */
    public SourceHeightRawVector(@NonNull TransformedVector transformedVector,
                                 TransformedVector$sourceHeightRaw$2 property) {
        // Binds the inner FloatProperty to the vector it belongs to, which is kept as the owner.
        transformedVector.super(property);

        owner = transformedVector;
    }

}
