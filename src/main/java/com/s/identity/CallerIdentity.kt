package com.s.identity

import android.content.Context
import android.os.Binder

class CallerIdentity {

    companion object {
        // Resolves the calling app's name first, then runs the action with the caller's identity cleared
        fun withCallerName(context: Context, action: (String?) -> Unit) {
            val packageName = context.packageManager.getNameForUid(Binder.getCallingUid())
            val identity = Binder.clearCallingIdentity()
            try {
                action(packageName)
            } finally {
                Binder.restoreCallingIdentity(identity)
            }
        }
    }
}
