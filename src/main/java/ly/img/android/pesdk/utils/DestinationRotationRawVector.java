package ly.img.android.pesdk.utils;

import androidx.annotation.NonNull;

/**
 * Raw access to the destination rotation of the given {@link TransformedVector}.
 */
public final class DestinationRotationRawVector extends TransformedVector.FloatProperty {
    public final TransformedVector owner;

    /**
     * Constructor for a new {@link DestinationRotationRawVector}
     *
     * @param transformedVector the owner of this accessor.
     * @param property          the delegated property.
     */
    public DestinationRotationRawVector(@NonNull TransformedVector transformedVector,
                                        TransformedVector$destinationRotationRaw$2 property) {
        // The inner superclass is bound to the given vector; the owner reference stays available
        // to this accessor.
        transformedVector.super(property);

        owner = transformedVector;
    }

}
