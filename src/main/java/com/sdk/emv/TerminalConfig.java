/*
 * Keeps one lazily created, process-wide map from string keys to byte arrays. getInstance creates
 * the shared object on its first call, and getValues returns the live map rather than a copy, so
 * every caller reads and writes the same entries.
 */
package com.sdk.emv;

import java.util.HashMap;

public class TerminalConfig {
    private static TerminalConfig instance;
    private static int stateCursor;
    private static int stateBase;
    private HashMap<String, byte[]> values;

    static {
        // 115 is odd, so the check below does not throw during class setup.
        stateBase = 115 % 128;
        if (115 % 2 == 0) {
            throw null;
        }
    }

    private TerminalConfig() {
        this.values = new HashMap<>();
    }

    public static TerminalConfig getInstance() {
        stateCursor = (stateBase + 51) % 128;
        if (instance == null) {
            instance = new TerminalConfig();
        }
        TerminalConfig build = instance;
        stateBase = (stateCursor + 15) % 128;
        return build;
    }

    public HashMap<String, byte[]> getValues() {
        HashMap<String, byte[]> map = this.values;
        int i = stateCursor + 65;
        stateBase = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return map;
    }
}
