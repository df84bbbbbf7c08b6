/*
 * Checked exception for RPC failures, carrying a message and, optionally, the underlying cause.
 */
package com.app.rpc;

import org.jetbrains.annotations.NotNull;

public final class RpcException extends Exception {
    public RpcException(@NotNull String message) {
        super(message);
    }

    public RpcException(@NotNull String message, @NotNull Throwable cause) {
        super(message, cause);
    }
}
