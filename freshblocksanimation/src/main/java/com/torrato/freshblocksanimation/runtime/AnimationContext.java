/*
 * Snapshot of the rendering inputs for one position. The position and placement direction are
 * fixed at construction, and every other field is replaced together by refresh, which also
 * restamps the capture time. Those fields are volatile and the getters read them without the lock,
 * so each getter returns the latest value written to that one field.
 */
package com.torrato.freshblocksanimation.runtime;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AnimationContext {
    private final Object position;
    private volatile Object blockState;
    private final Object placementDirection;
    private volatile Object basePosition;
    private volatile Object lighting;
    private volatile long randomSeed;
    private volatile String renderShape;
    private volatile Object compositeInfo;
    private volatile Map<String, Object> environment;
    private volatile long capturedAtNanos;

    public AnimationContext(
            Object position,
            Object blockState,
            Object placementDirection,
            Object basePosition,
            Object lighting,
            long randomSeed,
            String renderShape,
            Object compositeInfo,
            Map<String, Object> environment
    ) {
        this.position = position;
        this.blockState = blockState;
        this.placementDirection = placementDirection;
        this.basePosition = basePosition;
        this.lighting = lighting;
        this.randomSeed = randomSeed;
        // A null render shape is stored as "unknown", so renderShape never returns null.
        this.renderShape = renderShape == null ? "unknown" : renderShape;
        this.compositeInfo = compositeInfo;
        // The environment is copied into a LinkedHashMap, which keeps the caller's iteration
        // order, and wrapped unmodifiable. Later changes to the caller's map are not seen, and a
        // null map becomes an empty map.
        this.environment = environment == null
                ? Map.of()
                : Collections.unmodifiableMap(new LinkedHashMap<>(environment));
        // A System.nanoTime reading is meaningful only as a difference from other nanoTime
        // readings in the same JVM.
        this.capturedAtNanos = System.nanoTime();
    }

    /**
     * synchronized serialises concurrent refresh calls; it applies the same null defaults as the
     * constructor.
     */
    public synchronized void refresh(
            Object blockState,
            Object basePosition,
            Object lighting,
            long randomSeed,
            String renderShape,
            Object compositeInfo,
            Map<String, Object> environment
    ) {
        this.blockState = blockState;
        this.basePosition = basePosition;
        this.lighting = lighting;
        this.randomSeed = randomSeed;
        this.renderShape = renderShape == null ? "unknown" : renderShape;
        this.compositeInfo = compositeInfo;
        this.environment = environment == null
                ? Map.of()
                : Collections.unmodifiableMap(new LinkedHashMap<>(environment));
        this.capturedAtNanos = System.nanoTime();
    }

    public Object position() {
        return position;
    }

    public Object blockState() {
        return blockState;
    }

    public Object placementDirection() {
        return placementDirection;
    }

    public Object basePosition() {
        return basePosition;
    }

    public Object lighting() {
        return lighting;
    }

    public long randomSeed() {
        return randomSeed;
    }

    public String renderShape() {
        return renderShape;
    }

    public Object compositeInfo() {
        return compositeInfo;
    }

    /**
     * The returned map is unmodifiable, so put or remove throws UnsupportedOperationException.
     */
    public Map<String, Object> environment() {
        return environment;
    }

    public long capturedAtNanos() {
        return capturedAtNanos;
    }
}
