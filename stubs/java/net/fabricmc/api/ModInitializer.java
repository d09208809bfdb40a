// Stand-in for the Fabric Loader API's ModInitializer: the main entrypoint type.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
