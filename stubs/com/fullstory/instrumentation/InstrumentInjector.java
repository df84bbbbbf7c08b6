// Stand-in for FullStory's com.fullstory.instrumentation.InstrumentInjector (its build plugin routes log calls through it); here each call is the plain Android log.
package com.fullstory.instrumentation;

import android.util.Log;

public final class InstrumentInjector {
    private InstrumentInjector() {
    }

    public static int log_d(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int log_e(String tag, String msg) {
        return Log.e(tag, msg);
    }
}
