// Stand-in for the otaliastudios Transcoder's executor holder (shrunk to internal.utils.f).
package com.otaliastudios.transcoder.internal.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class f {
    public static final ExecutorService a = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Transcoder");
        thread.setDaemon(true);
        return thread;
    });

    private f() {
    }
}
