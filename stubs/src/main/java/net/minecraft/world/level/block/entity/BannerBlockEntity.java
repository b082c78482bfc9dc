// Stand-in for Minecraft's BannerBlockEntity: a banner's pattern layers.
package net.minecraft.world.level.block.entity;

public class BannerBlockEntity extends BlockEntity {
    private BannerPatternLayers patterns = BannerPatternLayers.EMPTY;

    public BannerPatternLayers getPatterns() {
        return patterns;
    }

    public void setPatterns(BannerPatternLayers patterns) {
        this.patterns = patterns;
    }
}
