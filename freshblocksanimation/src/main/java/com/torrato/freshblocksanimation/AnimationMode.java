package com.torrato.freshblocksanimation;

import java.util.Locale;

/**
 * Built-in placement animation modes. The id is what the config stores; the JSON animation of the
 * same id gives the motion.
 */
public enum AnimationMode {
    AUTO("auto", "Auto"),
    SCALE("scale", "Scale"),
    GROW_UP("grow_up", "Grow Up"),
    POP("pop", "Pop"),
    DIRECTIONAL("directional", "Directional"),
    FALL("fall", "Fall"),
    HAND("hand", "Hand"),
    PUSH("push", "Push"),
    CARTOON("cartoon", "Cartoon"),
    TOP_WOBBLE("top_wobble", "Top Wobble"),
    BRICK_LAY("brick_lay", "Brick Lay"),
    SOFT_POP("soft_pop", "Soft Pop"),
    RAIL_DROP("rail_drop", "Rail Drop"),
    ATTACHED("attached", "Attached"),
    SECONDARY("secondary", "Secondary"),
    FLOW("flow", "Flow");

    public final String id;
    public final String label;

    AnimationMode(String id, String label) {
        this.id = id;
        this.label = label;
    }

    /**
     * Case, spaces and an "fba:" prefix are ignored. Blank or unknown ids give AUTO.
     */
    public static AnimationMode fromId(String id) {
        if (id == null) return AUTO;
        String value = id.trim().toLowerCase(Locale.ROOT).replace(" ", "");
        if (value.startsWith("fba:")) value = value.substring(4);
        for (AnimationMode mode : values()) {
            if (mode.id.equals(value)) return mode;
        }
        return AUTO;
    }

    /** Modes that only AUTO picks per block; the config stores them as "auto". */
    public boolean isInternalAutoMode() {
        return switch (this) {
            case BRICK_LAY, SOFT_POP, RAIL_DROP, ATTACHED, SECONDARY, FLOW -> true;
            default -> false;
        };
    }
}
