// Stand-in for the otaliastudios Transcoder's TranscoderOptions (shrunk to transcoder.b).
package com.otaliastudios.transcoder;

import android.os.Handler;
import java.util.List;

public class b {
    public com.otaliastudios.transcoder.sink.b a;
    public List b;
    public List c;
    public com.otaliastudios.transcoder.strategy.a d;
    public com.otaliastudios.transcoder.strategy.b e;
    public com.facebook.imagepipeline.cache.q f;
    public com.otaliastudios.transcoder.time.a g;
    public com.otaliastudios.transcoder.stretch.c h;
    public com.otaliastudios.transcoder.resample.b i;
    /** The listener. */
    public TranscoderListener j;
    public Handler k;
}
