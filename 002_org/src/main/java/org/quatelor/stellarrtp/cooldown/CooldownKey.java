/*
 * Lists the cooldown kinds with their default lengths in milliseconds; both accessors return that
 * same value, and TP_COMMAND's zero makes CooldownManager record nothing for it.
 */
package org.quatelor.stellarrtp.cooldown;

public enum CooldownKey {
    TPA_REQUEST(5000L),
    HOME(60000L),
    BACK(120000L),
    TPR(300000L),
    TP_COMMAND(0L);

    private final long defaultDurationMillis;

    CooldownKey(long defaultDurationMillis) {
        this.defaultDurationMillis = defaultDurationMillis;
    }

    public long defaultDurationMillis() {
        return this.defaultDurationMillis;
    }

    public long durationMillis() {
        return this.defaultDurationMillis;
    }
}
