/*
 * Forwards RPC replies to a ResponseHandler, logging each reply as a rebuilt JSON object before
 * passing the message returned by q.d along unchanged. On a transport error it builds a message
 * carrying a new RpcError and hands that on instead, so the responder gets exactly one RpcMessage
 * per callback.
 */
package com.belvomex.capture.socketcam.rpc;

import androidx.emoji2.text.q;

import com.fullstory.FS;
import com.belvomex.capture.jrpc.ResponseHandler;
import com.belvomex.capture.jrpc.RpcError;
import com.belvomex.capture.jrpc.RpcMessage;
import com.belvomex.capture.rpc.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonRpcWrapResponseHandler implements ResponseListener {
    public final SocketCamSession session;
    public final ResponseHandler responder;

    public JsonRpcWrapResponseHandler(SocketCamSession socketCamSession, ResponseHandler responseHandler) {
        this.session = socketCamSession;
        this.responder = responseHandler;
    }

    @Override
    public final void onError() {
        RpcError rpcError = new RpcError();
        RpcMessage rpcMessage = new RpcMessage();
        // requestId holds "2.0" here; it is the same field that onResponse writes under the
        // "jsonrpc" key.
        rpcMessage.requestId = "2.0";
        rpcMessage.result = null;
        rpcMessage.error = rpcError;
        rpcMessage.params = null;
        this.responder.handle(rpcMessage);
    }

    @Override
    public final void onResponse(String str) {
        String json = null;
        RpcMessage response = q.d(str);
        StringBuilder sb = new StringBuilder("SocketCam: wrap : onResponse : ");
        try {
            // Fields map across by position: requestId goes under "jsonrpc", result under "id" and
            // params under "result". This object is built only for the log line.
            JSONObject jsonObject = new JSONObject().put("jsonrpc", response.requestId).put("id", response.result).put("result", response.params);
            RpcError rpcError = response.error;
            if (rpcError != null) {
                rpcError.getClass();
                JSONObject errorJson;
                try {
                    errorJson = new JSONObject().put("code", rpcError.code).put("message", rpcError.message).put("data", rpcError.data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A failure building the error object logs the trace and stores a null "error"
                    // entry instead of dropping the whole log line.
                    errorJson = null;
                }
                jsonObject.put("error", errorJson);
            }
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If an outer put failed, json stays null and the log shows "null", but the response is
        // still delivered below.
        FS.log_d("e", sb.append(json).toString());
        this.responder.handle(response);
    }
}
