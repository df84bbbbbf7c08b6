/*
 * An empty final class with no fields or methods.
 */
package com.belvomex.capture.socketcam.view;

public final class PlaceholderView {}
