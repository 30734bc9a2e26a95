/*
 * Declares no methods, so implementing it requires no behavior.
 */
package org.quatelor.stellarrtp.platform;

public interface CommandRegistrationAdapter {
}
