package ly.img.android.pesdk.utils;

import androidx.annotation.NonNull;

/**
 * Raw access to the destination width of the given {@link TransformedVector}.
 */
public final class DestinationWidthRawVector extends TransformedVector.FloatProperty {
    public final TransformedVector owner;

    /**
     * Constructor for a new {@link DestinationWidthRawVector}
     *
     * @param transformedVector the owner of this accessor.
     * @param property          the delegated property.
     */
    public DestinationWidthRawVector(@NonNull TransformedVector transformedVector,
                                     TransformedVector$destinationWidthRaw$2 property) {
        // Binds the inner FloatProperty to its enclosing vector and keeps that vector as the
        // owner.
        transformedVector.super(property);

        owner = transformedVector;
    }

}
