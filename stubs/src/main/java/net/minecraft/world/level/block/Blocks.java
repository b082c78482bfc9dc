// Stand-in for Minecraft's Blocks: the blocks of the stand-in world, registered with their ids (and an item each).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of()));
    /**
     * A plain Block here with no SNOWY property, whereas Minecraft uses GrassBlock.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().sound(SoundType.GRASS)));
    public static final Block BRICKS = register("bricks", new Block(Properties.of()));
    public static final Block GLASS = register("glass", new Block(Properties.of().noOcclusion().sound(SoundType.GLASS)));
    public static final Block BARRIER = register("barrier", new BarrierBlock(Properties.of().invisible()));
    public static final Block STRUCTURE_VOID = register("structure_void", new StructureVoidBlock(Properties.of().invisible().noCollision()));
    public static final Block WATER = register("water", new LiquidBlock(Properties.of().water().invisible()));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(Properties.of().noOcclusion().sound(SoundType.GRASS)));
    public static final Block TORCH = register("torch", new TorchBlock(Properties.of().noCollision().sound(SoundType.WOOD)));
    public static final Block WALL_TORCH = register("wall_torch", new WallTorchBlock(Properties.of().noCollision().sound(SoundType.WOOD)));
    public static final Block REDSTONE_TORCH = register("redstone_torch", new RedstoneTorchBlock(Properties.of().noCollision().sound(SoundType.WOOD)));
    public static final Block REDSTONE_WALL_TORCH = register("redstone_wall_torch", new RedstoneWallTorchBlock(Properties.of().noCollision().sound(SoundType.WOOD)));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(Properties.of().noOcclusion().sound(SoundType.WOOD)));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock(Properties.of().noOcclusion().sound(SoundType.WOOD)));
    public static final Block RED_BED = register("red_bed", new BedBlock(Properties.of().noOcclusion().sound(SoundType.WOOD)));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().noOcclusion().sound(SoundType.WOOD)));
    public static final Block OAK_FENCE = register("oak_fence", new FenceBlock(Properties.of().noOcclusion().sound(SoundType.WOOD)));
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall", new WallBlock(Properties.of().noOcclusion()));
    public static final Block WHITE_BANNER = register("white_banner", new BannerBlock(Properties.of().noCollision().sound(SoundType.WOOD)));
    public static final Block WHITE_WALL_BANNER = register("white_wall_banner", new WallBannerBlock(Properties.of().noCollision().sound(SoundType.WOOD)));
    public static final Block NOTE_BLOCK = register("note_block", new NoteBlock(Properties.of().sound(SoundType.WOOD)));
    public static final Block ANVIL = register("anvil", new AnvilBlock(Properties.of().noOcclusion().sound(SoundType.ANVIL)));
    public static final Block CHIPPED_ANVIL = register("chipped_anvil", new AnvilBlock(Properties.of().noOcclusion().sound(SoundType.ANVIL)));
    public static final Block DAMAGED_ANVIL = register("damaged_anvil", new AnvilBlock(Properties.of().noOcclusion().sound(SoundType.ANVIL)));
    public static final Block SLIME_BLOCK = register("slime_block", new SlimeBlock(Properties.of().noOcclusion().sound(SoundType.SLIME_BLOCK)));
    public static final Block JUKEBOX = register("jukebox", new JukeboxBlock(Properties.of().sound(SoundType.WOOD)));
    public static final Block FURNACE = register("furnace", new FurnaceBlock(Properties.of()));
    public static final Block SNOW = register("snow", new SnowLayerBlock(Properties.of().noOcclusion().sound(SoundType.SNOW)));
    public static final Block SHORT_GRASS = register("short_grass", new TallGrassBlock(Properties.of().noCollision().offsetXZ().sound(SoundType.GRASS)));
    public static final Block FERN = register("fern", new TallGrassBlock(Properties.of().noCollision().offsetXZ().sound(SoundType.GRASS)));
    public static final Block POPPY = register("poppy", new FlowerBlock(Properties.of().noCollision().offsetXZ().sound(SoundType.GRASS)));
    public static final Block SUNFLOWER = register("sunflower", new TallFlowerBlock(Properties.of().noCollision().offsetXZ().sound(SoundType.GRASS)));
    public static final Block LILAC = register("lilac", new TallFlowerBlock(Properties.of().noCollision().offsetXZ().sound(SoundType.GRASS)));
    public static final Block ROSE_BUSH = register("rose_bush", new TallFlowerBlock(Properties.of().noCollision().offsetXZ().sound(SoundType.GRASS)));
    public static final Block PEONY = register("peony", new TallFlowerBlock(Properties.of().noCollision().offsetXZ().sound(SoundType.GRASS)));
    public static final Block TALL_GRASS = register("tall_grass", new DoublePlantBlock(Properties.of().noCollision().offsetXZ().sound(SoundType.GRASS)));
    public static final Block LARGE_FERN = register("large_fern", new DoublePlantBlock(Properties.of().noCollision().offsetXZ().sound(SoundType.GRASS)));
    public static final Block BUSH = register("bush", new BushBlock(Properties.of().noCollision().sound(SoundType.GRASS)));
    public static final Block OAK_SAPLING = register("oak_sapling", new SaplingBlock(Properties.of().noCollision().sound(SoundType.GRASS)));
    public static final Block VINE = register("vine", new VineBlock(Properties.of().noCollision().sound(SoundType.GRASS)));
    public static final Block CACTUS = register("cactus", new CactusBlock(Properties.of().noOcclusion().sound(SoundType.WOOL)));
    public static final Block SUGAR_CANE = register("sugar_cane", new SugarCaneBlock(Properties.of().noCollision().sound(SoundType.GRASS)));
    public static final Block KELP = register("kelp", new KelpBlock(Properties.of().noCollision().water().sound(SoundType.WET_GRASS)));
    public static final Block KELP_PLANT = register("kelp_plant", new KelpPlantBlock(Properties.of().noCollision().water().sound(SoundType.WET_GRASS)));
    public static final Block SEAGRASS = register("seagrass", new SeagrassBlock(Properties.of().noCollision().water().sound(SoundType.WET_GRASS)));
    public static final Block TALL_SEAGRASS = register("tall_seagrass", new TallSeagrassBlock(Properties.of().noCollision().water().sound(SoundType.WET_GRASS)));
    public static final Block BAMBOO_SAPLING = register("bamboo_sapling", new BambooSaplingBlock(Properties.of().noCollision().sound(SoundType.WOOD)));
    public static final Block BAMBOO = register("bamboo", new BambooStalkBlock(Properties.of().noOcclusion().sound(SoundType.WOOD)));
    public static final Block RAIL = register("rail", new RailBlock(Properties.of().noCollision().sound(SoundType.METAL)));
    public static final Block STONE_BUTTON = register("stone_button", new ButtonBlock(Properties.of().noCollision()));
    public static final Block LEVER = register("lever", new LeverBlock(Properties.of().noCollision()));
    public static final Block LADDER = register("ladder", new LadderBlock(Properties.of().noOcclusion().sound(SoundType.WOOD)));
    public static final Block OAK_SIGN = register("oak_sign", new StandingSignBlock(Properties.of().noCollision().sound(SoundType.WOOD)));
    public static final Block OAK_WALL_SIGN = register("oak_wall_sign", new WallSignBlock(Properties.of().noCollision().sound(SoundType.WOOD)));
    public static final Block OAK_HANGING_SIGN = register("oak_hanging_sign", new CeilingHangingSignBlock(Properties.of().noCollision().sound(SoundType.WOOD)));
    public static final Block OAK_WALL_HANGING_SIGN = register("oak_wall_hanging_sign", new WallHangingSignBlock(Properties.of().noCollision().sound(SoundType.WOOD)));
    public static final Block STONE_PRESSURE_PLATE = register("stone_pressure_plate", new PressurePlateBlock(Properties.of().noCollision()));
    public static final Block MOSS_CARPET = register("moss_carpet", new CarpetBlock(Properties.of().noOcclusion().sound(SoundType.GRASS)));
    public static final Block FLOWER_POT = register("flower_pot", new FlowerPotBlock(Properties.of().noOcclusion()));
    public static final Block LANTERN = register("lantern", new LanternBlock(Properties.of().noOcclusion().sound(SoundType.METAL)));
    public static final Block CANDLE = register("candle", new CandleBlock(Properties.of().noOcclusion().sound(SoundType.WOOL)));
    public static final Block IRON_CHAIN = register("iron_chain", new ChainBlock(Properties.of().noOcclusion().sound(SoundType.METAL)));
    public static final Block IRON_BARS = register("iron_bars", new IronBarsBlock(Properties.of().noOcclusion().sound(SoundType.METAL)));

    private Blocks() {
    }

    /**
     * Unlike Minecraft, whose Blocks class registers only blocks and leaves items to Items, this
     * stub also registers a BlockItem under the same id for each block whose default state is not
     * air. So wall_torch, redstone_wall_torch, white_wall_banner, oak_wall_sign,
     * oak_wall_hanging_sign, water, kelp_plant, tall_seagrass and bamboo_sapling get items here,
     * though Minecraft gives them none. The BlockItem is built with no block or item properties.
     */
    private static Block register(String path, Block block) {
        Identifier id = Identifier.withDefaultNamespace(path);
        BuiltInRegistries.BLOCK.register(id, block);
        if (!block.defaultBlockState().isAir()) {
            BuiltInRegistries.ITEM.register(id, new BlockItem());
        }
        return block;
    }
}
