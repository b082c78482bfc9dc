// Stand-in for Minecraft's BuiltInRegistries: the block, item and entity type registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>("minecraft:air");
    public static final Registry<Item> ITEM = new Registry<>("minecraft:air");
    /**
     * Unknown ids give null; Minecraft's default is pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(null);

    private BuiltInRegistries() {
    }
}
