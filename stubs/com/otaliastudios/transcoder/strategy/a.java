// Stand-in for the otaliastudios Transcoder's DefaultAudioStrategy (shrunk to strategy.a) and its options (a_2).
package com.otaliastudios.transcoder.strategy;

public class a {
    public a_2 a;

    public static class a_2 {
        /** Audio bit rate. */
        public long a;
    }
}
