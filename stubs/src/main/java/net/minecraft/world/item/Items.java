// Stand-in for Minecraft's Items: the items that are not blocks (block items are registered with their blocks).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item ARMOR_STAND = register("armor_stand", new Item());
    public static final Item STICK = register("stick", new Item());

    private Items() {
    }

    private static Item register(String path, Item item) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(path), item);
    }
}
