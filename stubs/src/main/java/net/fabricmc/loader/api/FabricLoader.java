// Stand-in for Fabric Loader's FabricLoader: answers which mods the launcher loaded.
package net.fabricmc.loader.api;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Set<String> modIds = new CopyOnWriteArraySet<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        return modIds.contains(id);
    }

    /** Called by the launcher for each mod it read. */
    public void addMod(String id) {
        modIds.add(id);
    }
}
