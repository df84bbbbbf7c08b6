/*
 * An immutable JSON-RPC error made of a code, a message and optional JSON data, plus a read-only
 * table that maps known codes to default messages. The no-argument constructor builds the -32500
 * connection error from that table.
 */
package com.belvomex.capture.jrpc;

import com.belvomex.helpers.JsonHolder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Represents an error
 */
public final class RpcError {

    public final int code;
    public final String message;
    public final JSONObject data;

    /**
     * Unmodifiable once the static block finishes, so any put on it throws
     * UnsupportedOperationException.
     */
    public static final Map<Integer, String> errorMessages;

    static {
        Map<Integer, String> map = new HashMap<>();
        // Code 1 lies outside the reserved JSON-RPC range; HttpRpcClient.EventStream.handleEvent
        // skips event errors with this code and reports none of them.
        map.put(1, "Wait timeout");
        map.put(-32700, "Parse error");
        map.put(-32600, "Invalid request");
        map.put(-32601, "Method not found");
        map.put(-32602, "Invalid method parameter(s)");
        map.put(-32603, "Internal error");
        map.put(-32500, "Connection error");
        errorMessages = Collections.unmodifiableMap(map);
    }

    public RpcError() {
        // -32500 is in the table, so the message resolves to "Connection error"; the empty-string
        // fallback applies only if the table has no such entry.
        this(-32500, errorMessages.containsKey(-32500) ? errorMessages.get(-32500) : "", null);
    }

    public RpcError(int code, String message, @Nullable final JsonHolder jsonHolder) {
        super();
        this.code = code;
        this.message = message;
        // Only the holder's json field is kept, and a null holder leaves data null.
        this.data = jsonHolder != null ? jsonHolder.json : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        else if (o == null || getClass() != o.getClass())
            return false;

        RpcError rpcError = (RpcError) o;

        // Two errors are equal when their codes match, whatever their message or data.
        return  code == rpcError.code;
    }

    @Override
    public int hashCode() {
        int result = code;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }
}
