package ly.img.android.pesdk.utils;

import androidx.annotation.NonNull;

/**
 * Raw access to the destination height of the given {@link TransformedVector}.
 */
public final class DestinationHeightRawVector extends TransformedVector.FloatProperty {
    public final TransformedVector owner;

    /**
     * Constructor for a new {@link DestinationHeightRawVector}
     *
     * @param transformedVector the owner of this accessor.
     * @param property          the delegated property.
     */
    public DestinationHeightRawVector(@NonNull TransformedVector transformedVector,
                                      TransformedVector$destinationHeightRaw$2 property) {
        // Qualified super call, needed because FloatProperty is an inner class of
        // TransformedVector; the owner is kept for access.
        transformedVector.super(property);

        owner = transformedVector;
    }

}
