/*
 * Classifies client block states by their Java block type and by substrings of their lowercased
 * text, and turns those classes into animation and hiding decisions. resolve walks the predicates
 * in a fixed priority order and returns the first matching AnimationMode, with SCALE as the
 * fallback. canAnimatePlacement, shouldAnimateStateChange and shouldSkipMod decide whether a
 * change animates at all. shouldUseBarrier and shouldUseNoCollisionHide split placed blocks into
 * two groups using the same seven predicates. All methods are static and keep no state, so every
 * result depends only on the states passed in.
 */
package com.torrato.freshblocksanimation;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.BambooSaplingBlock;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.BasePressurePlateBlock;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.BaseTorchBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.KelpBlock;
import net.minecraft.world.level.block.KelpPlantBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.RedstoneWallTorchBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SeagrassBlock;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.TallFlowerBlock;
import net.minecraft.world.level.block.TallSeagrassBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;

public class BlockAnimationResolver {

    /**
     * Order settles overlaps, because several predicates can match one block. A detector rail is a
     * BaseRailBlock, so it returns RAIL_DROP before the redstone check, which also names
     * detector_rail. A red bed is a BedBlock, so it returns SECONDARY before isSoftLike can match
     * its bed substring. A deepslate_brick_wall returns SECONDARY through wall before isBrickLike
     * is reached.
     */
    public static AnimationMode resolve(BlockState state) {
        Block block = state.getBlock();

        if (state.isAir()) {
            return AnimationMode.SCALE;
        }

        // A waterlogged block has a non-empty fluid state, so it gets SCALE here even if it would
        // also pass the plant test below.
        if (isFluidLike(state, block)) {
            return AnimationMode.SCALE;
        }

        if (isPlantLike(state, block)) {
            return AnimationMode.GROW_UP;
        }

        if (isRailLike(block)) {
            return AnimationMode.RAIL_DROP;
        }

        // Repeaters, comparators, tripwire and daylight detectors share ATTACHED with torches,
        // signs, buttons and levers. This check matches by name, and the next one matches by type.
        if (isRedstoneThinLike(block)) {
            return AnimationMode.ATTACHED;
        }

        if (isAttachedLike(block)) {
            return AnimationMode.ATTACHED;
        }

        if (isSecondaryMultiBlockLike(block)) {
            return AnimationMode.SECONDARY;
        }

        // Only blocks that are not plants, rails, attached or multi-block get this far. Examples
        // are polished_andesite, stone_bricks, quartz_block and deepslate ores, which all become
        // BRICK_LAY.
        if (isBrickLike(state, block)) {
            return AnimationMode.BRICK_LAY;
        }

        // Wool, slime and sponge names end here. mossy_stone_bricks contains both moss and brick,
        // but it stops at BRICK_LAY first.
        if (isSoftLike(state, block)) {
            return AnimationMode.SOFT_POP;
        }

        return AnimationMode.SCALE;
    }

    /**
     * True only when the new block is not skipped and the spot held air, a fluid (including a
     * waterlogged state) or a replaceable visual such as short_grass, a snow layer, vines or fire.
     * Replacing any other block, e.g. stone with dirt, returns false.
     */
    public static boolean canAnimatePlacement(BlockState oldState, BlockState newState) {
        if (oldState == null || newState == null || shouldSkipMod(newState)) {
            return false;
        }
        if (oldState.isAir()) {
            return true;
        }

        Block oldBlock = oldState.getBlock();
        return isFluidLike(oldState, oldBlock) || isReplaceableVisual(oldState, oldBlock);
    }

    /**
     * For any state that shouldSkipMod lets through, this is the exact negation of
     * shouldUseNoCollisionHide, because both test the same seven predicates. A skipped state makes
     * both false. Doors and trapdoors match both isNoBarrierDecor and isSecondaryMultiBlockLike,
     * so either test alone would exclude them.
     */
    public static boolean shouldUseBarrier(BlockState state) {
        Block block = state.getBlock();
        if (shouldSkipMod(state)) {
            return false;
        }
        return !isPlantLike(state, block)
                && !isRailLike(block)
                && !isRedstoneThinLike(block)
                && !isAttachedLike(block)
                && !isNoBarrierDecor(block)
                && !isThinOrSpecialNoCollision(state, block)
                && !isSecondaryMultiBlockLike(block);
    }

    /**
     * Keep this predicate list in step with shouldUseBarrier. Changing only one list would give
     * some blocks both treatments or neither.
     */
    public static boolean shouldUseNoCollisionHide(BlockState state) {
        Block block = state.getBlock();
        if (shouldSkipMod(state)) {
            return false;
        }
        return isPlantLike(state, block)
                || isRailLike(block)
                || isRedstoneThinLike(block)
                || isAttachedLike(block)
                || isNoBarrierDecor(block)
                || isThinOrSpecialNoCollision(state, block)
                || isSecondaryMultiBlockLike(block);
    }

    /**
     * Matches on the registry id, not the toString text, so any id from any namespace that
     * contains piston counts, including the head and the moving piston.
     */
    private static boolean isPistonLike(Block block) {
        String id = BuiltInRegistries.BLOCK.getKey(block).toString().toLowerCase();
        return id.equals("minecraft:piston")
                || id.equals("minecraft:sticky_piston")
                || id.equals("minecraft:piston_head")
                || id.equals("minecraft:moving_piston")
                || id.contains("piston");
    }

    private static boolean isBannerLike(Block block) {
        String name = block.toString().toLowerCase();
        return block instanceof BannerBlock
                || block instanceof WallBannerBlock
                || name.contains("banner");
    }

    /**
     * The snow test accepts every name containing snow except snow_block, so snow layers and
     * powder snow both land here. The redstone_wire test puts dust in the no-collision group,
     * alongside its match in isRedstoneThinLike.
     */
    private static boolean isThinOrSpecialNoCollision(BlockState state, Block block) {
        String name = block.toString().toLowerCase();
        return block instanceof SnowLayerBlock
                || name.contains("snow_layer")
                || (name.contains("snow") && !name.contains("snow_block"))
                || name.contains("leaf_litter")
                || name.contains("dry_leaf")
                || name.contains("fallen_leaf")
                || name.contains("redstone_wire")
                || name.contains("redstone_dust");
    }

    /**
     * Any non-empty fluid state counts, so a waterlogged slab or stair is fluid-like, as are water
     * and lava themselves.
     */
    private static boolean isFluidLike(BlockState state, Block block) {
        return block instanceof LiquidBlock || !state.getFluidState().isEmpty();
    }

    /**
     * Called only for the state being replaced. Short grass, snow layers, carpet, cobweb (via
     * web), fire, sculk veins and glow lichen let a placement over them animate as if the spot had
     * been air.
     */
    private static boolean isReplaceableVisual(BlockState state, Block block) {
        String name = block.toString().toLowerCase();
        return isPlantLike(state, block)
                || isNoBarrierDecor(block)
                || (name.contains("snow") && !name.contains("snow_block"))
                || (name.contains("grass") && !name.contains("grass_block"))
                || name.contains("fern")
                || name.contains("vine")
                || name.contains("web")
                || name.contains("carpet")
                || name.contains("fire")
                || name.contains("powder_snow")
                || name.contains("sculk_vein")
                || name.contains("glow_lichen");
    }

    /**
     * The name tests run first, so a block whose type is none of those listed still counts when
     * its text matches. Leaves count three ways: by LeavesBlock, by the leaves tag and by the
     * leaves substring.
     */
    private static boolean isPlantLike(BlockState state, Block block) {
        String name = block.toString().toLowerCase();

        return isCoralPlantLike(name)
                || isPlantNameLike(name)
                || block instanceof BushBlock
                || block instanceof SaplingBlock
                || block instanceof FlowerBlock
                || block instanceof TallFlowerBlock
                || block instanceof VineBlock
                || block instanceof LeavesBlock
                || block instanceof BambooSaplingBlock
                || block instanceof BambooStalkBlock
                || block instanceof CactusBlock
                || block instanceof SugarCaneBlock
                || block instanceof KelpBlock
                || block instanceof KelpPlantBlock
                || block instanceof SeagrassBlock
                || block instanceof TallSeagrassBlock
                || state.is(BlockTags.FLOWERS)
                || state.is(BlockTags.LEAVES);
    }

    /**
     * A substring anywhere in the text counts. stem passes only if the name lacks crimson, warped
     * and mushroom, which keeps crimson_stem and mushroom_stem out. melon_stem still matches both
     * the generic stem test and its own explicit test.
     */
    private static boolean isPlantNameLike(String name) {
        return name.contains("crop")
                || name.contains("wheat")
                || name.contains("carrot")
                || name.contains("potato")
                || name.contains("beetroot")
                || (name.contains("stem") && !name.contains("crimson") && !name.contains("warped") && !name.contains("mushroom"))
                || name.contains("melon_stem")
                || name.contains("pumpkin_stem")
                || name.contains("sweet_berry")
                || name.contains("torchflower")
                || name.contains("pitcher")
                || name.contains("nether_wart")
                || (name.contains("grass") && !name.contains("grass_block"))
                || name.contains("fern")
                || name.contains("bush")
                || name.contains("flower")
                || name.contains("sapling")
                || name.contains("roots")
                || name.contains("fungus")
                || name.contains("sprouts")
                || name.contains("petals")
                || name.contains("moss_carpet")
                || name.contains("vine")
                || name.contains("leaves")
                || name.contains("seagrass")
                || name.contains("kelp")
                || name.contains("cactus")
                || name.contains("sugar_cane")
                || name.contains("leaf_litter")
                || name.contains("dry_leaf")
                || name.contains("fallen_leaf");
    }

    /**
     * coral, brain_coral_fan and dead_brain_coral_wall_fan match. brain_coral_block and names with
     * a space before block do not.
     */
    private static boolean isCoralPlantLike(String name) {
        return name.contains("coral") && !name.contains("coral_block") && !name.contains("coral block");
    }

    private static boolean isRailLike(Block block) {
        return block instanceof BaseRailBlock;
    }

    private static boolean isFenceConnectionLike(Block block) {
        return ConnectedStateUpdatePolicy.suppressNeighborStateAnimation(block);
    }

    /**
     * Type-only checks, so a sign, torch, button or ladder counts only if its class extends one of
     * these.
     */
    private static boolean isAttachedLike(Block block) {
        return block instanceof ButtonBlock
                || block instanceof LeverBlock
                || block instanceof LadderBlock
                || block instanceof SignBlock
                || block instanceof WallSignBlock
                || block instanceof CeilingHangingSignBlock
                || block instanceof WallHangingSignBlock
                || block instanceof BaseTorchBlock
                || block instanceof TorchBlock
                || block instanceof WallTorchBlock
                || block instanceof RedstoneTorchBlock
                || block instanceof RedstoneWallTorchBlock;
    }

    private static boolean isRedstoneThinLike(Block block) {
        String name = block.toString().toLowerCase();
        return name.contains("redstone_wire")
                || name.contains("redstone dust")
                || name.contains("repeater")
                || name.contains("comparator")
                || name.contains("tripwire")
                || name.contains("trip_wire")
                || name.contains("daylight_detector")
                || name.contains("detector_rail")
                || name.contains("activator_rail");
    }

    /**
     * resolve never calls this, so it affects only the two collision checks and
     * isReplaceableVisual.
     */
    private static boolean isNoBarrierDecor(Block block) {
        return block instanceof BasePressurePlateBlock
                || block instanceof CarpetBlock
                || block instanceof FlowerPotBlock
                || block instanceof LanternBlock
                || block instanceof CandleBlock
                || block instanceof ChainBlock
                || block instanceof IronBarsBlock
                || block instanceof DoorBlock
                || block instanceof TrapDoorBlock;
    }

    /**
     * bed excludes bedrock, but fence, wall and door are bare substrings. Any block whose text
     * contains wall lands here unless an earlier check in resolve has already claimed it.
     */
    private static boolean isSecondaryMultiBlockLike(Block block) {
        String name = block.toString().toLowerCase();
        return block instanceof DoorBlock
                || block instanceof BedBlock
                || block instanceof ChestBlock
                || isFenceConnectionLike(block)
                || (name.contains("bed") && !name.contains("bedrock"))
                || name.contains("chest")
                || name.contains("fence")
                || name.contains("wall")
                || name.contains("door");
    }

    /**
     * The state is not read. Only the name is tested, so smooth_stone and deepslate_diamond_ore
     * both count.
     */
    private static boolean isBrickLike(BlockState state, Block block) {
        String name = block.toString().toLowerCase();
        return name.contains("brick")
                || name.contains("tile")
                || name.contains("terracotta")
                || name.contains("deepslate")
                || name.contains("polished")
                || name.contains("smooth")
                || name.contains("quartz");
    }

    /**
     * In resolve, several of these names are claimed earlier: moss_carpet as a plant, and BedBlock
     * types as SECONDARY.
     */
    private static boolean isSoftLike(BlockState state, Block block) {
        String name = block.toString().toLowerCase();
        return name.contains("wool")
                || name.contains("carpet")
                || name.contains("bed")
                || name.contains("snow")
                || name.contains("slime")
                || name.contains("honey")
                || name.contains("sponge")
                || name.contains("moss");
    }

    /**
     * Doors, beds and trapdoors are tested before the fluid check, so a waterlogged trapdoor is
     * not skipped. Any other waterlogged block, any fluid, air, null and any piston part is
     * skipped.
     */
    public static boolean shouldSkipMod(BlockState state) {
        if (state == null || state.isAir()) return true;
        Block block = state.getBlock();
        if (block instanceof DoorBlock || block instanceof BedBlock || block instanceof TrapDoorBlock) return false;
        if (isFluidLike(state, block)) return true;
        if (isPistonLike(block)) return true;
        if (isBannerLike(block)) return false;
        return false;
    }

    /**
     * Only a change between two states of the same chest block animates. The secondary test always
     * holds for a ChestBlock, so that branch returns true. A block swap, a change to or from air,
     * and every non-chest block return false.
     */
    public static boolean shouldAnimateStateChange(BlockState oldState, BlockState newState) {
        if (oldState == null || newState == null || shouldSkipMod(newState)) {
            return false;
        }
        if (oldState.isAir() || newState.isAir()) {
            return false;
        }
        Block oldBlock = oldState.getBlock();
        Block newBlock = newState.getBlock();
        if (oldBlock != newBlock) {
            return false;
        }
        if (newBlock instanceof ChestBlock) {
            return isSecondaryMultiBlockLike(newBlock);
        }
        return false;
    }
}
