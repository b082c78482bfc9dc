// Stand-in for Minecraft's EntityType: an entity kind with its id, factory and eye height.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = register("block_display", Display.BlockDisplay::new, 0.0F);
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = register("item_display", Display.ItemDisplay::new, 0.0F);
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", ArmorStand::new, 1.7775F);
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = register("player", null, 1.62F);

    private final EntityFactory<T> factory;
    private final float eyeHeight;

    private EntityType(EntityFactory<T> factory, float eyeHeight) {
        this.factory = factory;
        this.eyeHeight = eyeHeight;
    }

    private static <T extends Entity> EntityType<T> register(String path, EntityFactory<T> factory, float eyeHeight) {
        return BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(path), new EntityType<>(factory, eyeHeight));
    }

    /** A new entity of this type, not yet in the level; null for types that cannot be made this way (players). */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ENTITY_TYPE.getKey(this).toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
