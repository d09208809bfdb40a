// Stand-in for the Fabric Loader API's FabricLoader: only the game directory, which the
// stand-in launcher (standin.Launcher) takes from --gameDir, else the working directory.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return () -> standin.Launcher.gameDir;
    }

    Path getGameDir();
}
