// Stand-in for Minecraft's SimpleParticleType: a particle kind without options.
package net.minecraft.core.particles;

public final class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    SimpleParticleType(String id) {
        super(id);
    }
}
