// Stand-in for the otaliastudios Transcoder's DefaultVideoStrategy (shrunk to strategy.b) and its options (b.a).
package com.otaliastudios.transcoder.strategy;

public class b {
    public final a options;

    public b(a options) {
        this.options = options;
    }

    public static class a {
        /** Resizer, bit rate, frame rate, key frame interval (s), MIME type. */
        public com.otaliastudios.transcoder.resize.b a;
        public long b;
        public int c;
        public float d;
        public String e;
    }
}
