// Stand-in for the otaliastudios Transcoder's transcode job (shrunk to transcoder.a). There is no MediaCodec on the
// JVM, so the stand-in passes the first video source through to the sink unchanged.
package com.otaliastudios.transcoder;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

public class a implements Callable<Void> {
    private final b options;

    public a(b options) {
        this.options = options;
    }

    @Override
    public Void call() throws Exception {
        com.otaliastudios.transcoder.source.f source = (com.otaliastudios.transcoder.source.f) options.c.get(0);
        try (InputStream in = source.open(); OutputStream out = new FileOutputStream(options.a.path)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return null;
    }
}
