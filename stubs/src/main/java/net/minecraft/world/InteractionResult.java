// Stand-in for Minecraft's InteractionResult: what an interaction handler answers; PASS lets the next one decide.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, FAIL, PASS
}
