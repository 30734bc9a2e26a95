/*
 * Decides whether a teleport runs the safety search: an explicit SAFE or UNSAFE request wins,
 * while null or CONFIG_DEFAULT falls back to a per-use-case rule.
 */
package org.quatelor.stellarrtp.teleport;

import org.quatelor.stellarrtp.config.StellarRtpConfig;

public enum TeleportSafetyMode {
    SAFE,
    UNSAFE,
    CONFIG_DEFAULT;

    public static TeleportSafetyMode resolveFor(
            TeleportUseCase useCase,
            TeleportSafetyMode requestedMode,
            StellarRtpConfig config
    ) {
        if (requestedMode != null && requestedMode != CONFIG_DEFAULT) {
            return requestedMode;
        }
        return switch (useCase) {
            case TPA -> config.tpaUsesSafeLocation ? SAFE : UNSAFE;
            // The TPR flag has the inverse sense: true means unsafe.
            case TPR -> config.tprUnsafe ? UNSAFE : SAFE;
            case MAP_TP -> config.tpCommandUsesSafeLocation ? SAFE : UNSAFE;
            case HOME, BACK -> SAFE;
        };
    }
}
