/*
 * Reloads animations when JSON files in the animations folder change. One daemon thread blocks on
 * a WatchService for create, modify and delete events. When a .json event arrives, it waits a
 * short debounce, drains any queued events, and schedules one reload of the registry followed by a
 * selection check. The reload runs on the Minecraft client thread when that can be reached
 * reflectively, and on the watcher thread otherwise. Errors rebuild the watch after a one-second
 * pause, and an interrupt ends the thread.
 */
package com.torrato.freshblocksanimation.animation.json;

import com.torrato.freshblocksanimation.FreshBlocksPaths;

import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/** Watches the animations folder and schedules reloads on the client thread. */
public final class AnimationHotReload {
    private static final AtomicBoolean STARTED = new AtomicBoolean(false);
    private static final long DEBOUNCE_MS = 140L;

    private AnimationHotReload() {}

    public static void initialize() {
        // Only the first call starts the watcher; later calls return at once.
        if (!STARTED.compareAndSet(false, true)) return;
        Thread watcher = new Thread(AnimationHotReload::watchLoop, "FBA-Animation-Watcher");
        // A daemon thread, so it never keeps the JVM alive on shutdown.
        watcher.setDaemon(true);
        watcher.start();
        System.out.println("[FBA] Animation JSON hot reload enabled");
    }

    private static void watchLoop() {
        // The outer loop builds a new WatchService and registration after an error or after the
        // key becomes invalid.
        while (true) {
            try {
                Path dir = FreshBlocksPaths.modDir().resolve("animations");
                Files.createDirectories(dir);
                try (WatchService service = FileSystems.getDefault().newWatchService()) {
                    dir.register(service,
                            StandardWatchEventKinds.ENTRY_CREATE,
                            StandardWatchEventKinds.ENTRY_MODIFY,
                            StandardWatchEventKinds.ENTRY_DELETE);
                    while (true) {
                        // Blocks until the directory has events.
                        WatchKey key = service.take();
                        boolean changed = hasAnimationJsonEvent(key);
                        // A key must be reset after its events are read or it delivers no more. A
                        // false result means the registration is gone, so the service is closed
                        // and rebuilt.
                        if (!key.reset()) break;
                        // Changes to non-JSON files, such as the defaults marker, trigger no
                        // reload.
                        if (!changed) continue;

                        // Collapse editor multi-save/rename bursts into one reload.
                        Thread.sleep(DEBOUNCE_MS);
                        WatchKey more;
                        // poll does not block, so this drains only events that are already queued
                        // after the debounce sleep.
                        while ((more = service.poll()) != null) {
                            // Drain burst events; a reload is already scheduled.
                            hasAnimationJsonEvent(more);
                            if (!more.reset()) break;
                        }
                        scheduleReload();
                    }
                }
            } catch (InterruptedException ex) {
                // Restores the interrupt flag and ends the thread for good.
                Thread.currentThread().interrupt();
                return;
            } catch (Throwable t) {
                // Keep the watcher alive and retry after a short pause.
                System.err.println("[FBA] Animation watcher error: " + t.getMessage());
                try { Thread.sleep(1000L); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); return; }
            }
        }
    }

    private static boolean hasAnimationJsonEvent(WatchKey key) {
        boolean changed = false;
        for (WatchEvent<?> event : key.pollEvents()) {
            // OVERFLOW means events were lost, so it is treated as a change to be safe.
            if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
                changed = true;
                continue;
            }
            // The context is the file name relative to the watched folder. The .json check ignores
            // case.
            if (event.context() instanceof Path p
                    && p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".json")) {
                changed = true;
            }
        }
        return changed;
    }

    private static void scheduleReload() {
        // The registry is reloaded first, so the selection check sees the current set of files.
        Runnable reload = () -> {
            try {
                ModularAnimationRegistry.reload();
                AnimationCatalog.ensureSelectionValid();
                System.out.println("[FBA] Animation JSON files reloaded");
            } catch (Throwable t) {
                System.err.println("[FBA] Animation hot reload failed: " + t.getMessage());
            }
        };

        try {
            // The client class and its methods are looked up by reflection. If any step throws,
            // the catch runs the reload directly instead.
            Class<?> mc = Class.forName("net.minecraft.client.Minecraft");
            Object client = mc.getMethod("getInstance").invoke(null);
            // Queues the reload onto the client's executor instead of running it on the watcher
            // thread.
            mc.getMethod("execute", Runnable.class).invoke(client, reload);
        } catch (Throwable ignored) {
            // No client available: reload on this thread.
            reload.run();
        }
    }
}
