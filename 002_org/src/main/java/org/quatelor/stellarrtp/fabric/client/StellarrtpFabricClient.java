/*
 * Fabric client entry point whose initializer performs no client-side setup.
 */
package org.quatelor.stellarrtp.fabric.client;

import net.fabricmc.api.ClientModInitializer;

public final class StellarrtpFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
    }
}
