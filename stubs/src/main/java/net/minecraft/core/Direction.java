// Stand-in for Minecraft's Direction: the six block faces with their horizontal steps and axis.
package net.minecraft.core;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    /**
     * No vertical step is kept, unlike Minecraft's Direction, where DOWN steps -1 and UP +1 on Y.
     */
    DOWN(0, 0, Axis.Y),
    UP(0, 0, Axis.Y),
    NORTH(0, -1, Axis.Z),
    SOUTH(0, 1, Axis.Z),
    WEST(-1, 0, Axis.X),
    EAST(1, 0, Axis.X);

    private final int stepX;
    private final int stepZ;
    private final Axis axis;

    Direction(int stepX, int stepZ, Axis axis) {
        this.stepX = stepX;
        this.stepZ = stepZ;
        this.axis = axis;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepZ() {
        return stepZ;
    }

    public Axis getAxis() {
        return axis;
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return getSerializedName();
    }

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }

        @Override
        public String toString() {
            return getSerializedName();
        }
    }
}
