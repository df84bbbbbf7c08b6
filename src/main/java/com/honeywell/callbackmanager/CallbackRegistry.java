/*
 * Holds one shared, synchronized list of callbacks that any code may append to.
 */
package com.honeywell.callbackmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CallbackRegistry {

    public static final List<Object> callbacks = Collections.synchronizedList(new ArrayList<>());
}
