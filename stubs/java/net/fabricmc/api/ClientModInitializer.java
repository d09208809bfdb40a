// Stand-in for the Fabric Loader API's ClientModInitializer: the client entrypoint type.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
