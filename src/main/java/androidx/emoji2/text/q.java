/*
 * Turns the text of a JSON-RPC reply into an RpcMessage and never throws. Missing members fall
 * back to defaults. Text that is not a JSON object becomes a message that carries only a parse
 * error.
 */
package androidx.emoji2.text;

import com.belvomex.capture.jrpc.RpcError;
import com.belvomex.capture.jrpc.RpcMessage;
import com.belvomex.helpers.JsonHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON-RPC reply parser of the SocketCam client. The fields of RpcMessage are filled as the
 * callers read them: requestId holds the "jsonrpc" version, result the "id", params the "result"
 * object and error the "error" object.
 */
public final class q {

    public static RpcMessage d(String json) {
        RpcMessage message = new RpcMessage();
        try {
            JSONObject reply = new JSONObject(json);
            message.requestId = reply.optString("jsonrpc", "2.0");
            Object id = reply.opt("id");
            // Only a numeric id is kept. A string id or JSON null leaves the field null, and a
            // fractional id is truncated, so 7.9 gives 7.
            message.result = id instanceof Number ? Integer.valueOf(((Number) id).intValue()) : null;
            message.params = reply.optJSONObject("result");
            JSONObject error = reply.optJSONObject("error");
            if (error != null) {
                // A missing or non-numeric code reads as 0.
                int code = error.optInt("code");
                // The reply's own message wins. Without one, the stored text for the code is used,
                // or "" for a code with no entry.
                String text = error.optString("message",
                        RpcError.errorMessages.containsKey(code) ? RpcError.errorMessages.get(code) : "");
                JSONObject data = error.optJSONObject("data");
                message.error = new RpcError(code, text, data != null ? new JsonHolder(data) : null);
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor throws here, so no reply field has been read yet and
            // the id stays null; -32700 is the JSON-RPC parse-error code.
            message.requestId = "2.0";
            message.error = new RpcError(-32700, RpcError.errorMessages.get(-32700), null);
        }
        return message;
    }
}
