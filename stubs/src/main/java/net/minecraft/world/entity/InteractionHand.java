// Stand-in for Minecraft's InteractionHand: the main hand or the off hand.
package net.minecraft.world.entity;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
