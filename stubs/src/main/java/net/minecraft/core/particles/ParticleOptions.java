// Stand-in for Minecraft's ParticleOptions: a particle to spawn (its kind and options; printed by its toString).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
