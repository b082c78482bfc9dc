// Stand-in for Minecraft's ParticleTypes: the particle kinds the mod spawns.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType SMOKE = new SimpleParticleType("minecraft:smoke");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = new SimpleParticleType("minecraft:campfire_cosy_smoke");
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>("minecraft:block");

    private ParticleTypes() {
    }
}
