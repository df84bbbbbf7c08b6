/*
 * Holds a mutable width and height pair with value-based equality, hashing and a readable string
 * form.
 */
package ly.img.android.pesdk.backend.text_design.model

public class SizeValue public constructor(public var width: Float, public var height: Float) {
    public constructor() : this(0f, 0f)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as SizeValue

        return width == other.width && height == other.height
    }

    /**
     * Both fields are mutable, so changing one while the object is a hash key changes its hash;
     * for (2, 3) the hash is 31 * 2f.hashCode() + 3f.hashCode().
     */
    override fun hashCode(): Int {
        return 31 * width.hashCode() + height.hashCode()
    }

    override fun toString(): String {
        return "SizeValue{ width=$width, height=$height }"
    }
}
