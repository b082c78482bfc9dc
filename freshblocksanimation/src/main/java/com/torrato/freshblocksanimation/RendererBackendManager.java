/*
 * Chooses whether block animations render through the built-in legacy path or a GeckoLib bridge,
 * and stores that choice in renderer.json. The first call to any accessor runs initialize once. It
 * probes for GeckoLib, starts GeckoVanillaBridge only when the probe succeeds, and then loads the
 * saved choice. effectiveBackend falls back to legacy unless GeckoLib is present and the bridge is
 * ready, and cycle and buttonLabel read the same static flags.
 */
package com.torrato.freshblocksanimation;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

public final class RendererBackendManager {
    public static final String LEGACY = "legacy";
    public static final String GECKOLIB = "geckolib";

    private static final Path DIR = Path.of("config", "fresh-blocks-animation");
    private static final Path FILE = DIR.resolve("renderer.json");

    /**
     * The stored user choice; it may read GECKOLIB while effectiveBackend still returns LEGACY.
     */
    private static volatile String requestedBackend = LEGACY;
    /**
     * Set before probing, so a nested call made during probing or loading returns at once.
     */
    private static volatile boolean initialized;
    private static volatile boolean geckoPresent;
    private static volatile boolean geckoBridgeReady;
    private static volatile String geckoApiClass = "";
    private static volatile String geckoStatus = "not checked";

    private RendererBackendManager() {
    }

    /**
     * Synchronized with save and cycle, so one thread finishes probing and loading before the
     * others read the flags.
     */
    public static synchronized void initialize() {
        if (initialized)
            return;
        initialized = true;
        geckoPresent = probeGeckoLib();
        if (geckoPresent) {
            geckoBridgeReady = GeckoVanillaBridge.initialize();
            geckoStatus = GeckoVanillaBridge.status();
        } else {
            geckoBridgeReady = false;
            // The probe has already written a specific reason before returning false, so this
            // default applies only while the status is blank or still its initial text.
            if (geckoStatus == null || geckoStatus.isBlank() || geckoStatus.equals("not checked")) {
                geckoStatus = "GeckoLib is not loaded";
            }
        }
        load();
        System.out.println("[FBA backend] GeckoLib present=" + geckoPresent + "; integration=" + geckoBridgeReady
                + "; status=" + geckoStatus + "; requested=" + requestedBackend
                + "; effective=" + effectiveBackend());
    }

    /**
     * Reflection keeps Fabric Loader optional. If Fabric reports that the geckolib mod id is
     * absent, this returns false without trying the classpath fallback. The fallback runs only
     * when the loader lookup or a class lookup throws. Passing false as the initialize argument
     * means no static initializers run.
     */
    private static boolean probeGeckoLib() {
        ClassLoader loader = RendererBackendManager.class.getClassLoader();
        try {
            Class<?> loaderClass = Class.forName("net.fabricmc.loader.api.FabricLoader", false, loader);
            Object api = loaderClass.getMethod("getInstance").invoke(null);
            Method isModLoaded = loaderClass.getMethod("isModLoaded", String.class);
            if (!Boolean.TRUE.equals(isModLoaded.invoke(api, "geckolib"))) {
                geckoStatus = "Fabric Loader: geckolib mod id not loaded";
                return false;
            }
            // If the mod id is loaded but these packages are absent, ClassNotFoundException sends
            // control to the classpath fallback below.
            Class.forName("com.geckolib.animatable.GeoAnimatable", false, loader);
            Class.forName("com.geckolib.renderer.GeoObjectRenderer", false, loader);
            Class.forName("com.geckolib.model.GeoModel", false, loader);
            geckoApiClass = "fabric.mod:geckolib/com.geckolib";
            geckoStatus = "GeckoLib mod loaded";
            return true;
        } catch (ClassNotFoundException e) {
            geckoStatus = "Loader/API class missing: " + e.getMessage();
        } catch (Throwable e) {
            Throwable root = rootCause(e);
            geckoStatus = "Fabric Loader probe failed: " + root.getClass().getSimpleName() + (root.getMessage() == null ? "" : ": " + root.getMessage());
        }

        // Fallback when the Fabric Loader probe fails: look for the GeckoLib 5 classes
        // directly on the classpath.
        String[] candidates = new String[]{
                "com.geckolib.animatable.GeoAnimatable",
                "com.geckolib.renderer.GeoObjectRenderer",
                "com.geckolib.renderer.base.GeoRenderer",
                "com.geckolib.model.GeoModel",
                "com.geckolib.util.GeckoLibUtil"
        };
        try {
            // All five classes must resolve; the first missing one ends the loop and the probe
            // reports false.
            for (String c : candidates) Class.forName(c, false, loader);
            geckoApiClass = "classpath:com.geckolib";
            geckoStatus = "GeckoLib 5 classes detected";
            return true;
        } catch (Throwable e) {
            Throwable root = rootCause(e);
            geckoStatus = "GeckoLib 5 classes unavailable: " + root.getClass().getSimpleName() + (root.getMessage() == null ? "" : ": " + root.getMessage());
            return false;
        }
    }

    /**
     * Follows getCause to the innermost throwable and stops at a self-referencing cause, so
     * wrapped reflection errors report the underlying exception.
     */
    private static Throwable rootCause(Throwable error) {
        Throwable current = error;
        while (current.getCause() != null && current.getCause() != current) current = current.getCause();
        return current;
    }

    /**
     * The file is not parsed as JSON. Its lower-cased text is searched, so any occurrence of
     * geckolib, e.g. "backend": "GeckoLib", selects GECKOLIB, and anything else, including a read
     * failure, selects LEGACY. A missing file is written with the current value.
     */
    private static void load() {
        try {
            Files.createDirectories(DIR);
            if (!Files.exists(FILE)) {
                save();
                return;
            }
            String body = Files.readString(FILE, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
            requestedBackend = body.contains(GECKOLIB) ? GECKOLIB : LEGACY;
        } catch (Throwable ignored) {
            requestedBackend = LEGACY;
        }
    }

    /**
     * Writes renderer.json.tmp and moves it over the target, retrying without ATOMIC_MOVE if the
     * filesystem rejects that option. Errors are only logged, so cycle carries on after a failed
     * write.
     */
    public static synchronized void save() {
        try {
            Files.createDirectories(DIR);
            String body = "{\n  \"backend\": \"" + requestedBackend + "\"\n}\n";
            Path tmp = FILE.resolveSibling(FILE.getFileName() + ".tmp");
            Files.writeString(tmp, body, StandardCharsets.UTF_8);
            try {
                Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicUnsupported) {
                Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Throwable e) {
            System.out.println("[FBA backend] Failed to save renderer.json: " + e.getMessage());
        }
    }

    public static boolean isGeckoLibAvailable() { initialize(); return geckoPresent; }
    public static String requestedBackend() { initialize(); return requestedBackend; }
    public static boolean isGeckoBridgeReady() { initialize(); return geckoBridgeReady; }
    public static String detectedApiClass() { initialize(); return geckoApiClass; }
    public static String status() { initialize(); return geckoStatus; }

    /**
     * Does not call initialize; before it has run, geckoPresent is false and this returns LEGACY.
     */
    public static String effectiveBackend() {
        if (GECKOLIB.equals(requestedBackend) && geckoPresent && geckoBridgeReady) return GECKOLIB;
        return LEGACY;
    }

    public static boolean isGeckoBridgeActive() { return GECKOLIB.equals(effectiveBackend()); }

    /**
     * When GeckoLib is usable, flips legacy to geckolib and back; otherwise it forces legacy. In
     * every case the result is saved at once.
     */
    public static synchronized void cycle() {
        initialize();
        if (!geckoPresent || !geckoBridgeReady) {
            // GeckoLib can only be selected once the mod is present and the bridge is ready.
            requestedBackend = LEGACY;
        } else {
            requestedBackend = GECKOLIB.equals(requestedBackend) ? LEGACY : GECKOLIB;
        }
        save();
        System.out.println("[FBA backend] Backend selected: " + requestedBackend + " (effective=" + effectiveBackend() + ")");
    }

    /**
     * The Renderer: GeckoLib and Renderer: Legacy prefixes are what UiTooltipSupport matches to
     * choose a tooltip.
     */
    public static String buttonLabel() {
        initialize();
        if (!geckoPresent) return "Renderer: Legacy (GeckoLib missing)";
        if (!geckoBridgeReady) return "Renderer: Legacy (GeckoLib incompatible)";
        return GECKOLIB.equals(requestedBackend) ? "Renderer: GeckoLib Motion" : "Renderer: Legacy";
    }
}
