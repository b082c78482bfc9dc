// Stand-in for Minecraft's SoundType: a block's sound set (here its place sound, volume and pitch).
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public final class SoundType {
    public static final SoundType STONE = new SoundType("stone", 1.0F, 1.0F);
    public static final SoundType WOOD = new SoundType("wood", 1.0F, 1.0F);
    public static final SoundType GRASS = new SoundType("grass", 1.0F, 1.0F);
    public static final SoundType METAL = new SoundType("metal", 1.0F, 1.5F);
    public static final SoundType GLASS = new SoundType("glass", 1.0F, 1.0F);
    public static final SoundType WOOL = new SoundType("wool", 1.0F, 1.0F);
    public static final SoundType SNOW = new SoundType("snow", 1.0F, 1.0F);
    public static final SoundType ANVIL = new SoundType("anvil", 0.3F, 1.0F);
    public static final SoundType SLIME_BLOCK = new SoundType("slime_block", 1.0F, 1.0F);
    public static final SoundType WET_GRASS = new SoundType("wet_grass", 1.0F, 1.0F);

    private final float volume;
    private final float pitch;
    /**
     * Holds only the place sound, while Minecraft's SoundType also carries break, step, hit and
     * fall sounds.
     */
    private final SoundEvent placeSound;

    private SoundType(String name, float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
        this.placeSound = SoundEvent.of("minecraft:block." + name + ".place");
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public SoundEvent getPlaceSound() {
        return placeSound;
    }
}
