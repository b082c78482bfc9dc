// Stand-in for Minecraft's DisplayEntityRenderState: what a frame draws for a display entity: position, transformation, brightness and light.
package net.minecraft.client.renderer.entity.state;

import com.mojang.math.Transformation;

import net.minecraft.util.Brightness;
import net.minecraft.world.phys.Vec3;

public abstract class DisplayEntityRenderState {
    public Vec3 position;
    public Transformation transformation;
    /** Null: lit by the world. */
    public Brightness brightnessOverride;
    public int lightCoords;
}
