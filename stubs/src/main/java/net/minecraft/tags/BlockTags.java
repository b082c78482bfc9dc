// Stand-in for Minecraft's BlockTags: the block tags the mod tests, with their members.
package net.minecraft.tags;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    /**
     * Fixed and shorter member lists than Minecraft's data-pack tags.
     */
    public static final TagKey<Block> FLOWERS = create("flowers",
            "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip", "oxeye_daisy", "cornflower",
            "lily_of_the_valley", "sunflower", "lilac", "rose_bush", "peony");
    public static final TagKey<Block> LEAVES = create("leaves",
            "oak_leaves", "spruce_leaves", "birch_leaves", "jungle_leaves", "acacia_leaves", "dark_oak_leaves");

    private BlockTags() {
    }

    private static TagKey<Block> create(String name, String... members) {
        return new TagKey<>(Identifier.withDefaultNamespace(name),
                Arrays.stream(members).map(Identifier::withDefaultNamespace).collect(Collectors.toSet()));
    }
}
