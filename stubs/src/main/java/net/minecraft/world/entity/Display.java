// Stand-in for Minecraft's Display: display entities (block and item) with a transformation, brightness override and view range.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import net.minecraft.util.Brightness;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Display extends Entity {
    /**
     * Plain fields here; Minecraft keeps these in synced entity data.
     */
    private Transformation transformation = Transformation.identity();
    private Brightness brightnessOverride;
    private float viewRange = 1.0F;
    private float shadowRadius;
    private float shadowStrength = 1.0F;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public Transformation getTransformation() {
        return transformation;
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    /** Null: lit by the world at its position. */
    public Brightness getBrightnessOverride() {
        return brightnessOverride;
    }

    private void setBrightnessOverride(Brightness brightness) {
        this.brightnessOverride = brightness;
    }

    /** A factor of the normal entity draw distance. */
    public float getViewRange() {
        return viewRange;
    }

    public void setViewRange(float viewRange) {
        this.viewRange = viewRange;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setShadowStrength(float shadowStrength) {
        this.shadowStrength = shadowStrength;
    }

    @Override
    protected double getViewScale() {
        return viewRange;
    }

    public static class BlockDisplay extends Display {
        private BlockState blockState = Blocks.AIR.defaultBlockState();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public BlockState getBlockState() {
            return blockState;
        }

        public void setBlockState(BlockState blockState) {
            this.blockState = blockState;
        }
    }

    public static class ItemDisplay extends Display {
        private ItemStack itemStack = ItemStack.EMPTY;

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public ItemStack getItemStack() {
            return itemStack;
        }

        public void setItemStack(ItemStack itemStack) {
            this.itemStack = itemStack;
        }
    }
}
