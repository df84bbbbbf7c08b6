/*
 * Extends the networking library's multipart builder to collect content-URI parts, which build
 * passes along with the builder into a WixANRequest.
 */
package wix.com.mediamanager.network.util;

import android.content.Context;
import android.net.Uri;

import com.androidnetworking.common.ANRequest;

import java.util.ArrayList;
import java.util.List;

public class WixMultiPartBuilder extends ANRequest.MultiPartBuilder<WixMultiPartBuilder> {
    private List<WixPartContent> partsContent;

    public WixMultiPartBuilder(String baseUrl) {
        super(baseUrl);
    }

    public void addMultiPartRequestContentUri(String key, String value, Uri fileUri, Context context) {
        // The list stays null until the first URI part is added, so build can pass null.
        if (partsContent == null) {
            partsContent = new ArrayList<>();
        }

        WixPartContent wixPartContent = new WixPartContent(key, value, fileUri, context);
        partsContent.add(wixPartContent);
    }

    @Override
    public WixANRequest build() {
        return new WixANRequest(this, partsContent);
    }
}
