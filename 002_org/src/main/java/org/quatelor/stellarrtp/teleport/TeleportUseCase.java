/*
 * Fixed set of five teleport kinds that declares no behaviour of its own.
 */
package org.quatelor.stellarrtp.teleport;

public enum TeleportUseCase {
    TPA,
    HOME,
    BACK,
    TPR,
    MAP_TP
}
