// Stand-in for Minecraft's EntityRenderDispatcher: decides which entities a frame draws.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class EntityRenderDispatcher {
    /** Not removed, close enough to the camera and in view. */
    public boolean shouldRender(Entity entity, Frustum frustum, double camX, double camY, double camZ) {
        if (entity.isRemoved() || !entity.shouldRender(camX, camY, camZ)) {
            return false;
        }
        return frustum.isVisible(new AABB(entity.getX() - 0.5, entity.getY(), entity.getZ() - 0.5,
                entity.getX() + 0.5, entity.getY() + 1.0, entity.getZ() + 0.5));
    }
}
