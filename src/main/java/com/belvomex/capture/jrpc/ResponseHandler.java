/*
 * Callback contract that receives one RpcMessage reply for each call to handle.
 */
package com.belvomex.capture.jrpc;

public interface ResponseHandler {

  void handle(RpcMessage res);
}
