// Stand-in for Minecraft's BannerPatternLayers: the pattern layers on a banner (pattern ids, bottom first).
package net.minecraft.world.level.block.entity;

import java.util.List;

public record BannerPatternLayers(List<String> layers) {
    public static final BannerPatternLayers EMPTY = new BannerPatternLayers(List.of());

    public BannerPatternLayers {
        layers = List.copyOf(layers);
    }
}
