// Stand-in for React Native's ImageSource: an image's source string and the Uri made from it.
package com.facebook.react.views.imagehelper;

import android.content.Context;
import android.net.Uri;

public class ImageSource {
    private final String mSource;
    private final Uri mUri;

    public ImageSource(Context context, String source) {
        mSource = source;
        // Parses the string as is, unlike React Native, which falls back to a drawable resource
        // Uri for plain names.
        mUri = Uri.parse(source);
    }

    public String getSource() {
        return mSource;
    }

    public Uri getUri() {
        return mUri;
    }
}
