// Stand-in for Minecraft's AABB: an axis-aligned box.
package net.minecraft.world.phys;

import java.util.Locale;

/**
 * Unlike Minecraft's AABB, this does not reorder swapped corners.
 */
public record AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    @Override
    public String toString() {
        return String.format(Locale.ROOT, "box[%s, %s, %s -> %s, %s, %s]", n(minX), n(minY), n(minZ), n(maxX), n(maxY), n(maxZ));
    }

    private static String n(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.4f", v).replaceAll("0+$", "");
    }
}
