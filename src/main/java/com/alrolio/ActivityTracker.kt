package com.alrolio

import com.facebook.react.ReactHost
import com.reactnativenavigation.NavigationActivity
import com.reactnativenavigation.react.ReactGateway

class ActivityTracker(reactHost: ReactHost?) :
    ReactGateway(reactHost) {

    /**
     * Volatile makes updates visible across threads, but ++ and -- are not atomic, so the count
     * assumes callbacks come from one thread.
     */
    @Volatile
    private var activitiesCounter = 0

    fun activitiesExist(): Boolean {
        return activitiesCounter > 0
    }

    override fun onActivityCreated(activity: NavigationActivity) {
        super.onActivityCreated(activity)
        // The count rises only after the super call returns, so it stays unchanged if that call
        // throws.
        activitiesCounter++
    }

    override fun onActivityDestroyed(activity: NavigationActivity) {
        super.onActivityDestroyed(activity)
        activitiesCounter--
    }

}
