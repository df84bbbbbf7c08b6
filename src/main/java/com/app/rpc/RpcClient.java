/*
 * Contract for an RPC transport: call sends a method name, request metadata and payload bytes and
 * returns an RpcResponse, while log accepts a nullable message.
 */
package com.app.rpc;

import com.stripe.proto.net.rpc.base.RpcResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RpcClient {
    public void log(@Nullable String message);

    public @NotNull RpcResponse call(@NotNull String method, @NotNull RequestMetadata metadata, @NotNull byte[] data);

    interface Listener {
    }
}
