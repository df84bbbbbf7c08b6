/*
 * Builds the preview operation chain. initOperations empties the list, then takes each class in
 * argument order and creates an instance. It binds the state handler, copies the manager's size,
 * registers the operation as a state listener and moves it to the list's end.
 */
package ly.img.android.pesdk.backend.operator.preview

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

class OperationManager(val stateHandler: StateHandler, val mWidth: Int, val mHeight: Int) {
    val operations = OperationList()


    fun initOperations(vararg glOperations: Class<out PreviewOperation>) {
        val operations = operations
        operations.clear()
        for (operationClass in glOperations) {
            val operation: PreviewOperation
            try {
                // Needs an accessible no-argument constructor; reflection failures are rethrown as
                // RuntimeException.
                operation = operationClass.newInstance()
            } catch (e: InstantiationException) {
                throw RuntimeException(e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException(e)
            }

            operation.bindStateHandler(stateHandler)
            operation.width = mWidth
            operation.height = mHeight
            operation.outputTexture = this
            stateHandler.registerListener(operation)
            operations.moveToEnd(operation)
        }
    }
}
