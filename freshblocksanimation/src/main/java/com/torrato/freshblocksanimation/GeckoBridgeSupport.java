package com.torrato.freshblocksanimation;

/**
 * Pass-through hooks for the Gecko bridge.
 */
public final class GeckoBridgeSupport {
    private GeckoBridgeSupport() {}

    /**
     * Returns the state unchanged.
     */
    public static Object displayState(Object state) {
        return state;
    }
}
