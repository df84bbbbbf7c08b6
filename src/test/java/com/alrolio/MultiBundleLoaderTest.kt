package com.alrolio

import android.content.res.ApkAssets
import android.content.res.AssetManager
import android.os.Looper
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.runtime.ReactHostImpl
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MultiBundleLoaderTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The app's assets/bundles as a built package would hold them. */
    private fun assetsWith(vararg bundles: String): AssetManager {
        val apk = File(app.cacheDir, "bundles.apk")
        ZipOutputStream(FileOutputStream(apk)).use { zip ->
            bundles.forEach {
                zip.putNextEntry(ZipEntry("assets/bundles/$it"))
                zip.write("// $it".toByteArray())
                zip.closeEntry()
            }
        }
        return AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.path)).build()
    }

    private fun file(path: String) = File(app.filesDir, path).apply {
        parentFile!!.mkdirs()
        writeText("// $path")
    }

    @Test
    fun picksDevOverrideThenNewerDownloadThenAsset() {
        val assets = assetsWith(
            "catalog@1.0.0@js.bundle", "profile@1.0.0@js.bundle", "store@2.0.0@js.bundle", "polyfill@1.0.0@js.bundle")
        val context = object : ReactApplicationContext(app) {
            override fun getAssets() = assets
        }
        val dev = file("bundles/dev/catalog@0.1.0@js.bundle")
        file("bundles/catalog@3.0.0@js.bundle")
        val newer = file("bundles/profile@1.2.0@js.bundle")
        file("bundles/store@1.5.0@js.bundle")
        val host = ReactHostImpl(ReactInstanceManager(app, emptyList(), null, "index"))
        host.start()
        shadowOf(Looper.getMainLooper()).idle()

        MultiBundleLoader.loadModuleBundles(context, host)

        assertEquals(
            setOf("file:${dev.path}", "file:${newer.path}", "asset:bundles/store@2.0.0@js.bundle"),
            host.reactInstanceManager.loadedBundles.map { it.toString() }.toSet())
    }
}
