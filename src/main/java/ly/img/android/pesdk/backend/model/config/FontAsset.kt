/*
 * Describes a font that can come from an app asset path, a local file or a remote URI, and turns
 * it into a Typeface. loadTypeface resolves the source in order: remote URIs are first copied into
 * a temp file by cacheExternalAsset, file URIs are used in place, and an asset path wins over any
 * file. Results are shared through TypefaceCache. The lock guards sourceUri and cachedFile between
 * a caching worker thread, isLocal and parcel writing.
 */
package ly.img.android.pesdk.backend.model.config

import android.graphics.Typeface
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.fullstory.FS
import io.sentry.android.core.SentryLogcatAdapter
import java.io.File
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.SdkUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TypefaceCache
import ly.img.android.pesdk.utils.UriHelper

open class FontAsset : ConfigAsset {

  var spacing = 0f

  var scale = 1f

  constructor(id: String, assetsPath: String) : super(id) {
    this.assetsPath = assetsPath
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them: assetsPath, cachedFile,
   * sourceUri, the cached flag as a byte, spacing, scale.
   */
  constructor(parcel: Parcel) : super(parcel) {
    assetsPath = parcel.readString()
    cachedFile = parcel.readSerializable() as File?
    sourceUri = parcel.readParcelable(Uri::class.java.classLoader)
    cached = parcel.readByte().toInt() != 0
    spacing = parcel.readFloat()
    scale = parcel.readFloat()
  }

  val assetsPath: String?

  var cachedFile: File? = null

  var sourceUri: Uri? = null

  val lock = ReentrantLock()

  var cached: Boolean = false

  /**
   * A null URI counts as local, so fonts backed only by an asset path or an already cached file
   * never trigger a download.
   */
  fun isLocal(): Boolean {
    lock.withLock {
      val sourceUri = sourceUri
      return sourceUri == null || sourceUri.scheme == "file"
    }
  }

  final override val configType: Class<out ConfigAsset> get() = FontAsset::class.java


  /**
   * Copies a non-file URI into a new temp file, points cachedFile at it and clears sourceUri.
   * Afterwards isLocal returns true and later calls return false. Returns true only when a copy
   * was made; the return false inside the inline lock block exits the whole method.
   */
  fun cacheExternalAsset(): Boolean {
    if (sourceUri != null && !isLocal()) {
      lock.withLock {
        // Another thread may have cached the asset since the check above.
        val sourceUri = sourceUri ?: return false
        val newCachedFile: File = File.createTempFile("uriCache", ".tmp")
        UriHelper.copyToFile(sourceUri, newCachedFile)
        cachedFile = newCachedFile
        this.sourceUri = null
      }
      return true
    }
    return false
  }


  /**
   * On the UI thread a remote font is not downloaded. Instead a worker task, named after this
   * object's identity hash, starts the copy and Typeface.DEFAULT comes back at once, so a later
   * call can use the cached file. Off the UI thread the copy runs inline before the font is read.
   */
  @Suppress("TooGenericExceptionCaught", "NestedBlockDepth")
  open fun loadTypeface(): Typeface {
    var typeface: Typeface? = null

    // handle content for external and custom fonts
    val sourceUri = sourceUri
    if (!isLocal()) {
      if (ThreadUtils.thisIsUiThread()) {
        SentryLogcatAdapter.w("ImgLySdk", "Please call FontAsset cacheExternalAsset() before you use external asset in main thread.")
        ThreadUtils.worker.addTask(object : ThreadUtils.DelayedTask("font_loader${System.identityHashCode(this)}") {
          override fun run() {
            SentryLogcatAdapter.w("ImgLySdk", "Preload FontAsset")
            cacheExternalAsset()
          }
        })
        return Typeface.DEFAULT
      }

      cacheExternalAsset()
    } else if (sourceUri != null && sourceUri.scheme == "file") {

      // a local file uri can be read directly
      sourceUri.path?.also {
        // A file URI needs no copy, so its path becomes the cached file directly.
        cachedFile = File(it)
      }
    }


    // handle font from assets
    assetsPath?.also { assetPath ->

      typeface = TypefaceCache.CACHE.get(assetPath.split("/").last()) ?: run {
        // Asset fonts are cached under the last path segment only, so two asset paths ending in
        // the same file name share one cache entry.
        FS.typefaceCreateFromAsset(SdkUtils.context.assets, assetPath)
            .also {
              TypefaceCache.CACHE.put(assetPath.split("/").last(), it)
            }
      }

    } ?: cachedFile?.also { file ->

      try {
        // look up for the cached typeface
        typeface = TypefaceCache.CACHE.get(file.name) ?: Typeface.createFromFile(file).also {
          // File fonts are keyed by file name; any failure while creating the typeface is
          // swallowed and falls through to the default below.
          TypefaceCache.CACHE.put(file.name, it)
        }
      } catch (ignored: Exception) {
      }
    }

    // if the typeface can't be found load the default then
    if (typeface == null) {
      // Reached when no asset path is set and there is no cached file, or when reading the file
      // failed.
      typeface = Typeface.DEFAULT
      SentryLogcatAdapter.w("IMGLY", "Font loading error for asset with id: $id")
    }

    return typeface!!
  }

  final override fun describeContents(): Int {
    return 0
  }

  final override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)

    dest.writeString(assetsPath)

    // Locked so the file and URI are written as a matching pair while another thread may be
    // caching.
    lock.withLock {
      dest.writeSerializable(this.cachedFile)
      dest.writeParcelable(this.sourceUri, flags)
    }

    dest.writeByte((if (cached) 1 else 0).toByte())
    dest.writeFloat(spacing)
    dest.writeFloat(scale)
  }


  companion object {
    @JvmField
    val DEFAULT: DefaultFontAsset = DefaultFontAsset("DEFAULT", "")

    @JvmField
    val CREATOR: Parcelable.Creator<FontAsset> = object : Parcelable.Creator<FontAsset> {
      override fun createFromParcel(parcel: Parcel): FontAsset {
        return FontAsset(parcel)
      }

      override fun newArray(size: Int): Array<FontAsset?> {
        return arrayOfNulls(size)
      }
    }

    @JvmField
    var TORLog: String? = null
  }


  /**
   * Skips all source handling: loadTypeface always returns Typeface.DEFAULT, so the asset path
   * given to DEFAULT is never read.
   */
  class DefaultFontAsset(id: String, assetsPath: String) : FontAsset(id, assetsPath) {
    override fun loadTypeface(): Typeface {
      return Typeface.DEFAULT
    }

  }
}
