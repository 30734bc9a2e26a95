/*
 * Enumerates three back usage modes: CONSUME, KEEP and SWAP.
 */
package org.quatelor.stellarrtp.back;

public enum BackUseMode {
    CONSUME,
    KEEP,
    SWAP;
}
