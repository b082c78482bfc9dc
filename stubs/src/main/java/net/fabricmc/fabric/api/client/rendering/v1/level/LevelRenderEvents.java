// Stand-in for Fabric API's LevelRenderEvents: the event fired when the main level pass of a frame starts.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    public static final Event<StartMain> START_MAIN = new Event<>(listeners -> () -> {
        for (StartMain listener : listeners) {
            listener.startMain();
        }
    });

    private LevelRenderEvents() {
    }

    @FunctionalInterface
    public interface StartMain {
        void startMain();
    }
}
