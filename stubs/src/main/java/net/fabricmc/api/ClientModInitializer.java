// Stand-in for Fabric's ClientModInitializer: the "client" entry point, which a server never runs.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
