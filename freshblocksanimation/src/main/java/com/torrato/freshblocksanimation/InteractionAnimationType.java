/*
 * Names the five block effects an interaction animation can play.
 */
package com.torrato.freshblocksanimation;

public enum InteractionAnimationType {
    NOTE_BLOCK_PULSE,
    BREAK_SHAKE,
    JUKEBOX_PULSE,
    ANVIL_PRESS,
    SLIME_BOUNCE
}
