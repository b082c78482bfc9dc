// Stand-in for Minecraft's Entity: something in the world with an id, a UUID, a position, a facing and motion.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    protected Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean noGravity;
    private boolean removed;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 position) {
        setPos(position.x, position.y, position.z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    /** Degrees; 0 faces south, 90 west, 180 north, 270 east. */
    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getEyeHeight() {
        return type.getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return position.add(0.0, getEyeHeight(), 0.0);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        // Only sets a flag, while Minecraft's discard also takes the entity out of its level.
        removed = true;
    }

    /** The item that stands for this entity (picking it with the middle button); null when there is none. */
    public ItemStack getPickResult() {
        return null;
    }

    /** Whether a camera at x, y, z is close enough to draw this entity (64 blocks). */
    public boolean shouldRender(double x, double y, double z) {
        // The base here is a flat 64 blocks, while Minecraft scales it by the size of the bounding
        // box.
        double range = 64.0 * getViewScale();
        return position.distanceToSqr(new Vec3(x, y, z)) < range * range;
    }

    protected double getViewScale() {
        return 1.0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + ", id=" + id + ", " + position + (removed ? ", removed" : "") + "]";
    }
}
