/*
 * Unit checks of AnimationMode: how fromId turns loosely written ids into modes, and which modes
 * report themselves as internal auto modes.
 */
package com.torrato.freshblocksanimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AnimationModeTest {
    @Test
    void fromIdIgnoresCaseSpacesAndPrefix() {
        // Surrounding spaces, mixed case and the Fba: prefix are all accepted, so this resolves to
        // GROW_UP.
        assertEquals(AnimationMode.GROW_UP, AnimationMode.fromId(" Fba:GROW_UP "));
        assertEquals(AnimationMode.TOP_WOBBLE, AnimationMode.fromId("top_wobble"));
        // An id with another namespace, a blank string and null each fall back to AUTO instead of
        // failing.
        assertEquals(AnimationMode.AUTO, AnimationMode.fromId("mypack:wave"));
        assertEquals(AnimationMode.AUTO, AnimationMode.fromId("  "));
        assertEquals(AnimationMode.AUTO, AnimationMode.fromId(null));
    }

    @Test
    void onlyAutoPickedModesAreInternal() {
        // FLOW and BRICK_LAY count as internal; SCALE and AUTO do not.
        assertTrue(AnimationMode.FLOW.isInternalAutoMode());
        assertTrue(AnimationMode.BRICK_LAY.isInternalAutoMode());
        assertFalse(AnimationMode.SCALE.isInternalAutoMode());
        assertFalse(AnimationMode.AUTO.isInternalAutoMode());
    }
}
