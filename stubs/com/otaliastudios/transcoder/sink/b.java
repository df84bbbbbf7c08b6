// Stand-in for the otaliastudios Transcoder's DefaultDataSink (shrunk to sink.b): the output file.
package com.otaliastudios.transcoder.sink;

public class b {
    public final String path;

    public b(String path) {
        this.path = path;
    }
}
