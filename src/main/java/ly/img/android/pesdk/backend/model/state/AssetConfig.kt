/*
 * Holds the editor's assets, with one AssetLinker per asset type in a map guarded by the object's
 * monitor. Assets enter through addAsset, which files each one under its configType. When
 * unparcelled they come back as one flat list and go through that same path. writeToParcel
 * collects every linker's ConfigAssets into one list under the lock and writes it after the lock
 * is released. Lookups create an empty linker for an unknown type rather than returning null.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.model.config.ConfigAsset
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.linker.AssetLinker

/**
 * The assets (fonts, stickers, filters, frames ...) the editor knows, one [AssetLinker] per asset type.
 * The assets travel with the settings list in its parcel.
 */
class AssetConfig @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * A LinkedHashMap keeps the types in first-use order, so the parcel lists assets grouped by
     * type in that order.
     */
    private val assetMap = LinkedHashMap<Class<*>, AssetLinker<*>>()

    init {
        if (parcel != null) {
            val assets = ArrayList<ConfigAsset>()
            parcel.readList(assets, ConfigAsset::class.java.classLoader)
            // Assets read back are refiled through addAsset, so each one lands in the linker of
            // its own configType.
            addAsset(*assets.toTypedArray())
        }
    }

    /**
     * The linker of the given asset type; created empty on first use.
     */
    @Synchronized
    fun <T : Any> getAssetLinker(type: Class<T>): AssetLinker<T> {
        // The cast holds because each linker is created with the same type it is stored under.
        @Suppress("UNCHECKED_CAST")
        return assetMap.getOrPut(type) { AssetLinker(type) } as AssetLinker<T>
    }

    fun <T : Any> getAssetMap(type: Class<T>): AssetLinker<T> = getAssetLinker(type)

    /**
     * Adds assets, each to the linker of its [ConfigAsset.configType].
     */
    fun addAsset(vararg assets: ConfigAsset) {
        // Assets are added in argument order, and each addAsset call locks the map once per asset.
        for (asset in assets) {
            @Suppress("UNCHECKED_CAST")
            (getAssetLinker(asset.configType) as AssetLinker<ConfigAsset>).add(asset)
        }
    }

    fun <T : Any> getAssetById(type: Class<T>, id: String?): T? = getAssetLinker(type).findById(id)

    fun <T : Any> getAssetById(type: KClass<T>, id: String?): T? = getAssetById(type.java, id)

    /**
     * Like [getAssetById], but the asset must exist.
     */
    fun <T : Any> getAssetOf(type: KClass<T>, id: String): T =
        getAssetById(type.java, id) ?: throw NoSuchElementException("No ${type.java.simpleName} with id $id")

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        val assets = ArrayList<ConfigAsset>()
        synchronized(this) {
            // Only ConfigAsset instances are collected, so other objects in a linker are not
            // written to the parcel.
            for (linker in assetMap.values) for (asset in linker) if (asset is ConfigAsset) assets.add(asset)
        }
        // Writing happens outside the lock, using the list copied while the lock was held.
        dest.writeList(assets)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AssetConfig> = object : Parcelable.Creator<AssetConfig> {
            override fun createFromParcel(source: Parcel) = AssetConfig(source)
            override fun newArray(size: Int): Array<AssetConfig?> = arrayOfNulls(size)
        }
    }

    /**
     * The assets of one type, in the order they were added.
     */
    fun <T : Any> getAssetsOfType(type: Class<T>): List<T> = getAssetLinker(type).toList()
}
