// Stand-in for Fabric Loader's launcher: reads the mods, sets up Mixin and the game class loader, and starts the client.
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.loader.api.FabricLoader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;

public final class Launcher {
    private record Mod(Path path, String id, String version, List<String> clientEntrypoints, List<String> mixinConfigs) {
    }

    private Launcher() {
    }

    public static void main(String[] args) throws Throwable {
        // Mods come only from the arguments, in that order, with no dependency checks, unlike
        // Fabric Loader, which discovers and resolves mods itself.
        List<Mod> mods = new ArrayList<>();
        for (String arg : args) {
            mods.add(readMod(Path.of(arg).toAbsolutePath().normalize()));
        }

        List<URL> urls = new ArrayList<>();
        urls.add(Launcher.class.getProtectionDomain().getCodeSource().getLocation());
        for (Mod mod : mods) {
            urls.add(mod.path().toUri().toURL());
        }
        GameClassLoader gameLoader = new GameClassLoader(urls.toArray(URL[]::new), Launcher.class.getClassLoader());
        MixinServiceStandin.setGameLoader(gameLoader);
        Thread.currentThread().setContextClassLoader(gameLoader);

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        System.out.println("Loading " + mods.size() + " mod" + (mods.size() == 1 ? "" : "s") + ":");
        List<String> entrypoints = new ArrayList<>();
        for (Mod mod : mods) {
            System.out.println("\t- " + mod.id() + " " + mod.version());
            FabricLoader.getInstance().addMod(mod.id());
            entrypoints.addAll(mod.clientEntrypoints());
        }
        System.out.flush();
        for (Mod mod : mods) {
            for (String name : mod.mixinConfigs()) {
                Mixins.addConfiguration(name);
                for (Config config : Mixins.getConfigs()) {
                    if (config.getName().equals(name) && !config.getConfig().hasDecoration(FabricUtil.KEY_MOD_ID)) {
                        config.getConfig().decorate(FabricUtil.KEY_MOD_ID, mod.id());
                    }
                }
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        Method run = Class.forName("standin.game.StandinClient", true, gameLoader).getMethod("run", List.class);
        try {
            run.invoke(null, entrypoints);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // The game's background threads (such as a file watcher) end with the client.
        System.exit(0);
    }

    private static Mod readMod(Path path) throws IOException {
        JsonObject json;
        if (Files.isDirectory(path)) {
            try (Reader reader = Files.newBufferedReader(path.resolve("fabric.mod.json"), StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            }
        } else {
            try (ZipFile zip = new ZipFile(path.toFile())) {
                if (zip.getEntry("fabric.mod.json") == null) {
                    throw new IOException(path + " holds no fabric.mod.json");
                }
                try (InputStream in = zip.getInputStream(zip.getEntry("fabric.mod.json"));
                     Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    json = JsonParser.parseReader(reader).getAsJsonObject();
                }
            }
        }
        List<String> client = new ArrayList<>();
        // Only client entrypoints are read, and an entry's adapter is ignored; Fabric Loader also
        // runs main entrypoints first, each through its named language adapter.
        if (json.has("entrypoints") && json.getAsJsonObject("entrypoints").has("client")) {
            for (JsonElement entry : json.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                client.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
            }
        }
        List<String> mixins = new ArrayList<>();
        JsonArray mixinArray = json.has("mixins") ? json.getAsJsonArray("mixins") : new JsonArray();
        for (JsonElement entry : mixinArray) {
            // An entry's environment is ignored, so server-only configs are added too, unlike in
            // Fabric Loader.
            mixins.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
        }
        // Fabric Loader rejects a missing version; here it becomes an empty string.
        String version = json.has("version") ? json.get("version").getAsString() : "";
        return new Mod(path, json.get("id").getAsString(), version, client, mixins);
    }
}
