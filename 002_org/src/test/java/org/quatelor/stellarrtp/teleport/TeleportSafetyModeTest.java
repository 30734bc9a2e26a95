/*
 * Checks TeleportSafetyMode.resolveFor: an explicit SAFE or UNSAFE is returned as given, while
 * CONFIG_DEFAULT or null takes the answer from the config setting for the use case.
 */
package org.quatelor.stellarrtp.teleport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.quatelor.stellarrtp.config.StellarRtpConfig;

class TeleportSafetyModeTest {
    @Test
    void anExplicitModeWinsOverTheConfig() {
        StellarRtpConfig config = new StellarRtpConfig();
        // HOME is SAFE under the default config, yet the explicit UNSAFE wins; likewise SAFE wins
        // for TPA after its setting is turned off.
        assertEquals(TeleportSafetyMode.UNSAFE, TeleportSafetyMode.resolveFor(TeleportUseCase.HOME, TeleportSafetyMode.UNSAFE, config));
        config.tpaUsesSafeLocation = false;
        assertEquals(TeleportSafetyMode.SAFE, TeleportSafetyMode.resolveFor(TeleportUseCase.TPA, TeleportSafetyMode.SAFE, config));
    }

    @Test
    void theDefaultComesFromEachUseCasesSetting() {
        StellarRtpConfig config = new StellarRtpConfig();
        // tprUnsafe reads the other way round from the two other settings: true makes TPR unsafe.
        // MAP_TP follows tpCommandUsesSafeLocation, and HOME and BACK, left at their defaults,
        // stay SAFE.
        config.tpaUsesSafeLocation = false;
        config.tprUnsafe = true;
        config.tpCommandUsesSafeLocation = false;

        assertEquals(TeleportSafetyMode.UNSAFE, TeleportSafetyMode.resolveFor(TeleportUseCase.TPA, TeleportSafetyMode.CONFIG_DEFAULT, config));
        assertEquals(TeleportSafetyMode.UNSAFE, TeleportSafetyMode.resolveFor(TeleportUseCase.TPR, null, config));
        assertEquals(TeleportSafetyMode.UNSAFE, TeleportSafetyMode.resolveFor(TeleportUseCase.MAP_TP, TeleportSafetyMode.CONFIG_DEFAULT, config));
        assertEquals(TeleportSafetyMode.SAFE, TeleportSafetyMode.resolveFor(TeleportUseCase.HOME, TeleportSafetyMode.CONFIG_DEFAULT, config));
        assertEquals(TeleportSafetyMode.SAFE, TeleportSafetyMode.resolveFor(TeleportUseCase.BACK, TeleportSafetyMode.CONFIG_DEFAULT, config));

        // Turning tprUnsafe back off makes TPR safe again.
        config.tprUnsafe = false;
        assertEquals(TeleportSafetyMode.SAFE, TeleportSafetyMode.resolveFor(TeleportUseCase.TPR, TeleportSafetyMode.CONFIG_DEFAULT, config));
    }
}
