/*
 * Keeps one process-wide StellarRtpContext in a static field; context() returns null until init
 * has run.
 */
package org.quatelor.stellarrtp;

import java.nio.file.Path;

public final class Stellarrtp {
    public static final String MOD_ID = "stellarrtp";
    public static final String MOD_DISPLAY_NAME = "StellarRTP";

    private static boolean initialized;
    private static StellarRtpContext context;

    private Stellarrtp() {
    }

    public static void init(Path configDirectory) {
        // Only the first call builds the context; later calls ignore their directory argument.
        if (initialized) {
            return;
        }

        initialized = true;
        context = new StellarRtpContext(configDirectory);
    }

    public static StellarRtpContext context() {
        return context;
    }
}
