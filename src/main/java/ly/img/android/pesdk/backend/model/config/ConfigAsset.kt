package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.ConfigParcelable

/**
 * Base class of an asset. Every asset is identified by a string id.
 * This class is extended to create specific assets for different purposes.
 */
abstract class ConfigAsset : Parcelable {
    /**
     * Equality and hashCode ignore this field.
     */
    var parentId: String? = null
    /**
     * Equality and hashing use only this value, so assets whose ids differ only by version compare
     * as equal.
     */
    val idWithoutVersion: String
    /**
     * If an asset is a temporary asset.
     *
     * @return true if it is only temporary registered
     */
    var isTemporary = false
        private set
    /**
     * The resolver of this asset.
     *
     * @return The resolver of this asset.
     */
    var resolver: ConfigParcelable<*>? = null
        private set

    /**
     * Creates a new asset
     *
     * @param id The id of this asset
     */
    constructor(id: String) {
        this.idWithoutVersion = id
    }

    /**
     * Returns the class type of the asset.
     *
     * @return The asset type that identifies this asset.
     */
    abstract val configType: Class<out ConfigAsset>

    /**
     * Flags this asset as temporary and stores the resolver that holds it.
     */
    @JvmOverloads
    fun flagAsTemporary(assetsResolver: ConfigParcelable<*>? = null) {
        resolver = assetsResolver
        isTemporary = true
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(parentId)
        dest.writeString(idWithoutVersion)
        // The boolean is stored as one byte, 1 or 0, because it is read back with readByte.
        dest.writeByte((if (isTemporary) 1 else 0).toByte())
        // Subclasses add their own fields after these four, so this order is the prefix for every
        // subclass parcel.
        dest.writeParcelable(resolver, flags)
    }

    constructor(parcel: Parcel) {
        parentId = parcel.readString()
        // Fails if the id was written as null. Non-null construction normally ensures that cannot
        // happen.
        idWithoutVersion = parcel.readString()!!
        isTemporary = parcel.readByte().toInt() == 1
        resolver = parcel.readParcelable(ConfigParcelable::class.java.classLoader!!)
    }

    override fun equals(other: Any?): Boolean {
        // Assets are equal only if they have the same concrete class and the same
        // idWithoutVersion.
        return if (this === other) true else !(other == null || javaClass != other.javaClass) && idWithoutVersion == (other as ConfigAsset).idWithoutVersion
    }

    /**
     * Returns the legacy version of this asset, if set
     *
     * @return the version of the asset
     */
    open val legacyVersion: SemVersion?
        get() = null
    /**
     * A constructed id of the asset. It depends on the [idWithoutVersion] and the legacyVersion.
     *
     * @return The id of this asset
     */
    val id: String
        get() {
            val modVersion: SemVersion? = legacyVersion
            // The patch number is always written as 0. For example, id "blend" at version 1.2.x
            // becomes "blend-v1_2_0".
            return if (modVersion != null) idWithoutVersion + "-v" + modVersion.major + '_' + modVersion.minor + "_0"
            else idWithoutVersion
        }

    override fun hashCode(): Int {
        return idWithoutVersion.hashCode()
    }

    /**
     * StickerAsset provider is a simple interface to expose a list of stickers.
     */
    interface ImageStickerProvider {
        /**
         * Returns a ImageStickerAsset on position.
         *
         * @param index position of the sticker to return
         * @return Requested ImageStickerAsset
         */
        fun getStickerAsset(index: Int): ImageStickerAsset?

        /**
         * Returns the number of provided sticker assets.
         *
         * @return The number of provided sticker assets
         */
        fun count(): Int
    }
}
