/*
 * Handles an RPC reply to a property request. When the reply has no error, it reads the "property"
 * object from the params through Settings2.fromJson and logs success through FullStory; when it
 * has an error, it logs that error's code. A JSONException raised while reading the params is
 * logged at severe level, with its stack trace only if no UnknownHostException appears in the
 * exception's cause chain.
 */
package com.belvomex.capture.client;

import com.fullstory.FS;
import com.belvomex.capture.Settings2;
import com.belvomex.capture.jrpc.ResponseHandler;
import com.belvomex.capture.jrpc.RpcMessage;
import com.belvomex.capture.socketcam.client.NoOpSetPropertyCallback;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class PropertyCallbackAdapter implements ResponseHandler {

    public static final Logger logger = Logger.getLogger(PropertyCallbackAdapter.class.getName());

    public final NoOpSetPropertyCallback extension;

    public PropertyCallbackAdapter(NoOpSetPropertyCallback extension) {
        super();
        this.extension = extension;
    }

    @Override
    public void handle(RpcMessage res) {
        // A null error counts as success, so params must then be non-null, because getJSONObject
        // is called on it directly.
        if (res.error == null) {
            JSONObject result = res.params;
            try {
                logger.fine("PropertyCallbackAdapter onResponse " + res.error);
                Settings2.fromJson(result.getJSONObject("property"));
                FS.log_d("a", "Upgrade time set successfully!");
            } catch (JSONException e) {
                // the stack trace is left out when the failure comes from an unknown host
                String trace = "";
                Throwable cause = e;
                // Follows getCause links until an UnknownHostException is found or the chain runs
                // out, so cause ends up null only when none was found.
                while (cause != null && !(cause instanceof UnknownHostException)) {
                    cause = cause.getCause();
                }
                if (cause == null) {
                    StringWriter writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer, false);
                    e.printStackTrace(printWriter);
                    printWriter.flush();
                    trace = writer.toString();
                }
                // When an unknown host was found in the chain, this logs an empty string at severe
                // level.
                logger.severe(trace);
                e.getMessage();
                FS.log_d("a", "Setting upgrade time failed with error code " + 123);
            }
        } else {
            // The code comes from the reply's RpcError; for example, a reply carrying -32601 is
            // logged with -32601.
            FS.log_d("a", "Setting upgrade time failed with error code " + res.error.code);
        }
    }

}
