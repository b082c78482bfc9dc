// Stand-in for Minecraft's BedPart: the two parts of a bed (first constant is the default).
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum BedPart implements StringRepresentable {
    FOOT, HEAD;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return getSerializedName();
    }
}
