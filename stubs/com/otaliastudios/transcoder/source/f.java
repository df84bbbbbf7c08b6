// Stand-in for the otaliastudios Transcoder's FilePathDataSource (shrunk to source.f): a source read from a file path.
package com.otaliastudios.transcoder.source;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class f {
    public final String path;

    public f(String path) {
        this.path = path;
    }

    public InputStream open() throws IOException {
        return new FileInputStream(path);
    }
}
