/*
 * Callback pair used by HttpRpcClient.send: onResponse receives a non-empty successful reply body,
 * and onError signals failure.
 */
package com.belvomex.capture.rpc;

public interface ResponseListener {

    void onResponse(String res);

    void onError();
}
