/*
 * Writes a blank 64x48 PNG and points a new photo editor state handler at it before each test.
 * operator() builds a headless RoxOperator and chains it twice, once from the preview stack array
 * and once from the export stack array, each loaded as RoxOperation classes. chain() walks either
 * set of links from its head. The tests compare the walked chains with the arrays, render the load
 * operation once, and render the filter operation with no filter and with a LUT filter to see
 * whether it passes its source texture through.
 */
package ly.img.android.pesdk.backend.operator.graphics

import android.graphics.Bitmap
import android.net.Uri
import com.alrolio.android.R
import java.io.File
import java.io.FileOutputStream
import ly.img.android.SdkUtils
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.filter.LutFilterAsset
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Request2
import ly.img.android.pesdk.utils.ClassArrayLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The editor's render chain as the preview (GlGround) and the export build it: operators made
 * from the operator stack arrays, bound to the editor's state handler. GL runs as Robolectric
 * gives it (no pixels); the operators' own logic runs.
 */
@RunWith(RobolectricTestRunner::class)
class RoxOperatorTest {

    private lateinit var stateHandler: StateHandler

    @Before
    fun openPhoto() {
        // The SDK context is set before the state handler is built.
        SdkUtils.context = RuntimeEnvironment.getApplication()
        val photo = File.createTempFile("photo", ".png")
        FileOutputStream(photo).use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        stateHandler = StateHandler(RuntimeEnvironment.getApplication(), PhotoEditorSettingsList())
        stateHandler.getStateModel(LoadSettings::class.java).sourceSetting.set(Uri.fromFile(photo))
    }

    /**
     * Follows nextExportOperation or nextOperation from first until a null link and collects the
     * operations in chain order; a null first gives an empty list.
     */
    private fun chain(first: RoxOperation?, export: Boolean): List<RoxOperation> {
        val list = ArrayList<RoxOperation>()
        var pointer = first
        while (pointer != null) {
            list.add(pointer)
            pointer = if (export) pointer.nextExportOperation else pointer.nextOperation
        }
        return list
    }

    /**
     * The false call builds the preview chain and the true call builds the export chain; both fill
     * the one operations map, which is keyed by class.
     */
    private fun operator() = RoxOperator(stateHandler, headlessRendered = true).apply {
        chainOperations(ClassArrayLoader.recursiveClassArrayLoad(R.array.imgly_operator_stack, RoxOperation::class.java), false)
        chainOperations(ClassArrayLoader.recursiveClassArrayLoad(R.array.imgly_operator_export_stack, RoxOperation::class.java), true)
    }

    @Test
    fun operatorsAreChainedFromTheStackArraysInOrder() {
        val operator = operator()
        val resources = RuntimeEnvironment.getApplication().resources
        val preview = chain(operator.previewOperation, false)
        val export = chain(operator.exportOperation, true)

        // The chains are compared as lists, so both order and repeated entries count.
        assertEquals(resources.getStringArray(R.array.imgly_operator_stack).toList(), preview.map { it.javaClass.name })
        assertEquals(resources.getStringArray(R.array.imgly_operator_export_stack).toList(), export.map { it.javaClass.name })
        // One operation per class, shared by both chains, bound to the editor's state.
        assertSame(preview[0], export[0])
        // The map holds the distinct preview classes plus the export classes the preview lacks,
        // which is the size of the union; for example, preview {A, B, C} and export {A, D} give 3
        // + 1 = 4.
        assertEquals(preview.toSet().size + export.toSet().minus(preview.toSet()).size, operator.operations.size)
        for (operation in operator.operations.values) {
            assertSame(stateHandler, operation.stateHandler)
            assertTrue(operation.isHeadlessRendered)
        }
        // The tail renders: its requests walk back the chain to the loaded photo.
        assertSame(preview.last(), preview.first().last())
    }

    @Test
    fun loadedPhotoStaysCachedAfterItsRender() {
        val load = operator().operations[RoxLoadOperation::class.java] as RoxLoadOperation
        // A pooled request in preview mode, with a region that covers the whole 64x48 photo.
        val request = Request2.requestPool.obtain()
        request.previewMode = true
        request.setRegion(MultiRect.obtainWithInts(0, 0, 64, 48))
        // The result is recycled at once and the request after it, so only the dirty flag is
        // checked afterwards.
        load.render(request).recycle()
        request.recycle()
        // The head of the chain caches its result, so it does not ask to be rendered again.
        assertFalse(load.isDirty)
    }

    @Test
    fun chosenFilterReachesTheFilterOperation() {
        val operator = operator()
        val filterOperation = operator.operations[RoxFilterOperation::class.java] as RoxFilterOperation
        val filterSettings = stateHandler.getStateModel(FilterSettings::class.java)

        // Renders the filter operation over the whole photo and returns the texture it was given
        // as source together with the one it produced; the source comes from a request derived
        // from the same request through obtainFrom.
        fun render(): Pair<Any?, Any?> {
            val request = Request2.requestPool.obtain()
            request.previewMode = true
            request.setRegion(MultiRect.obtainWithInts(0, 0, 64, 48))
            val source = filterOperation.requestSourceAsTexture(Request2.requestPool.obtainFrom(request))
            val result = filterOperation.render(request).result.getTexture()
            request.recycle()
            return source to result
        }

        // No filter: the operation hands its source on.
        filterSettings.filterValue = FilterAsset.NONE
        val (plainSource, plainResult) = render()
        assertSame(plainSource, plainResult)

        // A LUT filter: the operation draws the source through the LUT into its own texture.
        val lutFile = File.createTempFile("lut", ".png")
        FileOutputStream(lutFile).use {
            // A blank 64x64 PNG is the LUT image; the check below only asks that the result is a
            // new texture, not what is in it.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        filterSettings.filterValue = LutFilterAsset("imgly_lut_test", ImageSource.create(Uri.fromFile(lutFile)), 8, 8, 64)
        val (source, result) = render()
        assertNotSame(source, result)
    }
}
