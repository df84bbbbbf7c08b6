/*
 * Holds one immutable int taken from the constructor argument, or 0 when the no-argument
 * constructor is used.
 */
package com.belvomex.capture.client;

import java.util.logging.Logger;

public final class ClientDefaults {

    public static final Logger logger = Logger.getLogger(ClientDefaults.class.getName());
    public final int value;

    public ClientDefaults() {
        this(0);
    }

    public ClientDefaults(int defaultDelayBetweenConnections) {
        super();
        this.value = defaultDelayBetweenConnections;
    }

}
