// Stand-in for Minecraft's ClientLevel: the client's world; block states in a map (air where nothing is set), light, entities, and printed particles and sounds.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<BlockPos, int[]> light = new HashMap<>();
    private final Map<Integer, BlockPos> destroyingPositions = new HashMap<>();
    private final Map<Integer, Integer> destroyingProgress = new HashMap<>();
    /** Every entity ever added, removed ones included, in order of adding. */
    private final List<Entity> entities = new ArrayList<>();

    /** Stores the state; true when it differs from the one there before. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(key);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                blockEntities.put(key, entityBlock.newBlockEntity());
            }
        }
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Sky light 15 and block light 0 unless set. */
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        int[] levels = light.get(pos);
        if (levels == null) {
            return layer == LightLayer.SKY ? 15 : 0;
        }
        return layer == LightLayer.BLOCK ? levels[0] : levels[1];
    }

    public void setLight(BlockPos pos, int block, int sky) {
        light.put(pos.immutable(), new int[] {block, sky});
    }

    /** Adds the entity, replacing one with the same id. */
    public void addEntity(Entity entity) {
        entities.removeIf(existing -> existing.getId() == entity.getId() && existing != entity);
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    /** The entities not removed. */
    public Iterable<Entity> entitiesForRendering() {
        return entities.stream().filter(entity -> !entity.isRemoved()).toList();
    }

    /** Every entity added so far, removed ones included. */
    public List<Entity> allEntities() {
        return List.copyOf(entities);
    }

    /** Records a block's break progress (0..9); any other value clears that breaker's entry. */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        if (progress < 0 || progress >= 10) {
            destroyingPositions.remove(breakerId);
            destroyingProgress.remove(breakerId);
        } else {
            destroyingPositions.put(breakerId, pos.immutable());
            destroyingProgress.put(breakerId, progress);
        }
    }

    /** Plays a level event (sounds and effects the server asks for); printed here. */
    public void levelEvent(Entity source, int type, BlockPos pos, int data) {
        System.out.println("level event " + type + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " data " + data);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
        System.out.println(String.format(Locale.ROOT, "particle %s at %.2f %.2f %.2f speed %.3f %.3f %.3f", particle, x, y, z, xd, yd, zd));
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
        System.out.println(String.format(Locale.ROOT, "sound %s %s at %.2f %.2f %.2f volume %.2f pitch %.2f", sound, source.getName(),
                x, y, z, volume, pitch));
    }
}
