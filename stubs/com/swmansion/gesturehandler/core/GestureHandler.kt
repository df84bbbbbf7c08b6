// Stand-in for react-native-gesture-handler's GestureHandler (an RN library shipped only as npm sources): its state and orchestration flag.
package com.swmansion.gesturehandler.core

open class GestureHandler {
    var state = STATE_UNDETERMINED
    var isAwaiting = false

    companion object {
        const val STATE_UNDETERMINED = 0
        const val STATE_FAILED = 1
        const val STATE_BEGAN = 2
        const val STATE_CANCELLED = 3
        const val STATE_ACTIVE = 4
        const val STATE_END = 5
    }
}
