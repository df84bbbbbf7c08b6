// Stand-in for the otaliastudios Transcoder's AtMostResizer (shrunk to resize.a): caps the longer side.
package com.otaliastudios.transcoder.resize;

public class a {
    public final int atMost;

    public a(int atMost) {
        this.atMost = atMost;
    }
}
