// Stand-in for the otaliastudios Transcoder's UriDataSource (shrunk to source.g): a source read through a content resolver.
package com.otaliastudios.transcoder.source;

import android.content.Context;
import android.net.Uri;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class g extends f {
    private final Context context;
    private final Uri uri;

    public g(Context context, Uri uri) {
        super(uri.toString());
        this.context = context;
        this.uri = uri;
    }

    @Override
    public InputStream open() throws FileNotFoundException {
        return context.getContentResolver().openInputStream(uri);
    }
}
