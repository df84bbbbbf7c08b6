// Stand-in for react-native-gesture-handler's GestureHandlerOrchestrator: its test for a handler that has finished.
package com.swmansion.gesturehandler.core

class GestureHandlerOrchestrator {
    companion object {
        fun isFinished(state: Int) =
            state == GestureHandler.STATE_CANCELLED || state == GestureHandler.STATE_FAILED || state == GestureHandler.STATE_END
    }
}
