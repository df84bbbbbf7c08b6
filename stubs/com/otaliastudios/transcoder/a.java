// Stand-in for the otaliastudios Transcoder's transcode job (shrunk to transcoder.a). There is no MediaCodec on the
// JVM, so the stand-in passes the first video source (a file or a content URI) through to the sink unchanged, then
// tells the listener on the options' handler: completed, cancelled (the job's thread was interrupted) or failed.
package com.otaliastudios.transcoder;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

public class a implements Callable<Void> {
    private final b options;

    public a(b options) {
        this.options = options;
    }

    @Override
    public Void call() {
        // Any further sources in the list are ignored, where Transcoder concatenates them in
        // order.
        com.otaliastudios.transcoder.source.f source = (com.otaliastudios.transcoder.source.f) options.c.get(0);
        try (InputStream in = source.open(); OutputStream out = new FileOutputStream(options.a.path)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (Thread.interrupted()) {
                    throw new InterruptedIOException("transcode cancelled");
                }
                out.write(buffer, 0, n);
            }
        } catch (InterruptedIOException e) {
            options.k.post(options.j::onTranscodeCanceled);
            return null;
        } catch (Exception e) {
            options.k.post(() -> options.j.onTranscodeFailed(e));
            return null;
        }
        options.k.post(() -> options.j.onTranscodeCompleted(0));
        return null;
    }
}
