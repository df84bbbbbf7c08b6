/*
 * Owns the operations keyed by class, creates each on first use, links them into separate preview
 * and export chains, and renders from the head of the requested chain. Since one instance serves
 * every chain that names its class, an operation can sit in both chains at once. As every
 * operation's callback it turns a dirty operation into a redraw request on ground, and it
 * registers operations with stateHandler on creation and again on rebound.
 */
package ly.img.android.pesdk.backend.operator.graphics

import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.egl.GlThread
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.GlGround
import ly.img.android.pesdk.utils.ThreadUtils

class RoxOperator @JvmOverloads constructor(
        val stateHandler: StateHandler,
        val headlessRendered: Boolean = false
) : GlObject(), RoxOperation.OperationCallback {

    var ground: GlGround? = null
    val operations = mutableMapOf<Class<out RoxOperation>, RoxOperation>()
    var previewOperation: RoxOperation? = null
    var exportOperation: RoxOperation? = null

    override fun onOperationDirty(operation: RoxOperation) {
        ground?.requestRedraw(false)
    }

    @SafeVarargs
    fun chainOperations(operationClasses: Array<out Class<out RoxOperation>>, isExport: Boolean) {
        if (isExport) {
            exportOperation = null
        } else {
            previewOperation = null
        }

        operationClasses.forEach {
            var operation = operations[it]

            if (operation == null) {
                operation = it.newInstance().apply {
                    bindStateHandler(this@RoxOperator.stateHandler)
                    this.setCallback(this@RoxOperator)
                    this.isHeadlessRendered = headlessRendered

                    this@RoxOperator.stateHandler.register(this)
                    operations[it] = this
                }
            }

            if (isExport) {
                operation.nextExportOperation = null
                val pointer = exportOperation

                if (pointer != null) {
                    pointer.lastAtExport().nextExportOperation = operation
                    operation = pointer
                }
                exportOperation = operation
            } else {
                operation.nextOperation = null
                val pointer = previewOperation

                if (pointer != null) {
                    pointer.last().nextOperation = operation
                    operation = pointer
                }
                previewOperation = operation
            }
        }
    }

    override fun onRebound() {
        super.onRebound()
        operations.forEach {
            stateHandler.register(it.value)
        }
    }


    override fun onRelease() {
        // GL resources are freed directly when already on a GL thread, otherwise posted to it;
        // without a GL thread the safe call skips this step.
        val isGlRelease = Thread.currentThread() is GlThread
        if (isGlRelease) {
            operations.values.forEach {
                try {
                    it.releaseGlContext()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else ThreadUtils.getGlThread()?.post {
            // GL resources must be released on the GL thread.
            operations.values.forEach {
                try {
                    it.releaseGlContext()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Runs at once on the calling thread, so it may finish before a posted GL release.
        operations.values.forEach {
            try {
                it.onOperatorReleased()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            stateHandler.unregister(it)
        }
    }

    /**
     * Throws when the chain for the requested mode has not been built.
     */
    fun render(isPreview: Boolean) {
        if (isPreview) {
            previewOperation?.render(true)
        } else {
            exportOperation?.render(false)
        } ?: throw RuntimeException("Operator can't render, because it has no Operations")
    }
}
