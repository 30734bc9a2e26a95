/*
 * Holds the schema version written into saved teleport data.
 */
package org.quatelor.stellarrtp.data;

public final class TeleportDataVersion {
    public static final int CURRENT = 2;

    private TeleportDataVersion() {
    }
}
