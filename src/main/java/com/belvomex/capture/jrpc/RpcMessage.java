/*
 * A mutable JSON-RPC message holding a request id together with an error, a result and params.
 * Equality and hashing cover all four fields.
 */
package com.belvomex.capture.jrpc;

import org.json.JSONObject;

public final class RpcMessage {

    public String requestId;
    public RpcError error;
    public Object result;
    public JSONObject params;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        else if (o == null || getClass() != o.getClass())
            return false;

        RpcMessage that = (RpcMessage) o;

        // requestId is dereferenced without a null check in both equals and hashCode, so it must
        // be set before either is called.
        if (!requestId.equals(that.requestId))
            return false;
        if (error != null ? !error.equals(that.error) : that.error != null)
            return false;
        if (result != null ? !result.equals(that.result) : that.result != null)
            return false;
        // The double negation returns true when both params are null or when they are equal.
        return !(params != null ? !params.equals(that.params) : that.params != null);
    }

    @Override
    public int hashCode() {
        int result1 = requestId.hashCode();
        result1 = 31 * result1 + (error != null ? error.hashCode() : 0);
        result1 = 31 * result1 + (result != null ? result.hashCode() : 0);
        result1 = 31 * result1 + (params != null ? params.hashCode() : 0);
        return result1;
    }
}
