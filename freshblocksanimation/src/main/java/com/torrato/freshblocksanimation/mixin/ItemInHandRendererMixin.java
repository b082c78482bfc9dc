/*
 * Shifts and enlarges a held block in first person by hooking the start of the vanilla hand-item
 * render. When a client player holds a non-empty block item in the first-person right hand, the
 * offhand is empty and both config switches are on, the hook translates and scales the pose stack.
 * The vanilla code then draws with that stack.
 */
package com.torrato.freshblocksanimation.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.torrato.freshblocksanimation.FreshBlocksConfig;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {

    /**
     * Injecting at HEAD without cancelling means the translate and scale below apply to all
     * drawing that follows in renderItem.
     */
    @Inject(
            method = "renderItem(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V",
            at = @At("HEAD")
    )
    private void freshBlocks$twoHandsBlockPose(
            LivingEntity entity,
            ItemStack stack,
            ItemDisplayContext displayContext,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int light,
            CallbackInfo ci
    ) {
        // Any error here is caught and printed, so the vanilla render still runs, just without
        // this adjustment.
        try {
            // Other living entities pass through this render path too and are left untouched.
            if (!(entity instanceof AbstractClientPlayer player)) {
                return;
            }

            if (!shouldUseTwoHands(player, stack)) {
                return;
            }

            // Left-hand, third-person and other display contexts keep the vanilla pose.
            if (displayContext != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND) {
                return;
            }

            // Только позиция руки для блока.
            // Не трогаем текст, карты, еду, инструменты.
            poseStack.translate(-0.55F, 0.0F, -0.1F);

            // Немного увеличиваем блок.
            poseStack.scale(1.08F, 1.08F, 1.08F);
        } catch (Throwable throwable) {
            // This prints once per failing call, which can mean once per frame.
            System.out.println(
                    "[Fresh Blocks Animation] Two Hands transform error: "
                            + throwable
            );
        }
    }

    /**
     * Returns true only when both config flags are on, the stack is a non-empty BlockItem, and the
     * offhand is empty.
     */
    private static boolean shouldUseTwoHands(AbstractClientPlayer player, ItemStack stack) {
        if (!FreshBlocksConfig.INSTANCE.enabled) {
            return false;
        }

        if (!FreshBlocksConfig.INSTANCE.twoHandsEnabled) {
            return false;
        }

        if (player == null || stack == null || stack.isEmpty()) {
            return false;
        }

        // Обычные блоки - это BlockItem.
        if (!(stack.getItem() instanceof BlockItem)) {
            return false;
        }

        // An empty offhand is what lets the block be shown as if held in both hands.
        return player.getOffhandItem().isEmpty();
    }
}
