/*
 * Empty class with no fields or methods, so instances carry no behavior.
 */
package com.belvomex.capture.socketcam.client;

public final class NoOpSetPropertyCallback {
}
