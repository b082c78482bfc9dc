// Stand-in for Minecraft's Brightness: a block and sky light pair (0..15 each), e.g. a display's brightness override.
package net.minecraft.util;

public record Brightness(int block, int sky) {
    public int pack() {
        return LightCoordsUtil.pack(block, sky);
    }
}
