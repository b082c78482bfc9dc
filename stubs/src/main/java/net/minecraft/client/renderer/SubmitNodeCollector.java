// Stand-in for Minecraft's SubmitNodeCollector: collects what a frame submits for drawing (here held items with their pose).
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class SubmitNodeCollector {
    private final List<SubmittedItem> items = new ArrayList<>();

    public void submitItem(PoseStack poseStack, ItemStack stack, ItemDisplayContext context, int lightCoords) {
        items.add(new SubmittedItem(stack, context, new Matrix4f(poseStack.last()), lightCoords));
    }

    public List<SubmittedItem> items() {
        return List.copyOf(items);
    }

    /** The pose is a copy taken when the item was submitted. */
    public record SubmittedItem(ItemStack stack, ItemDisplayContext context, Matrix4f pose, int lightCoords) {
    }
}
