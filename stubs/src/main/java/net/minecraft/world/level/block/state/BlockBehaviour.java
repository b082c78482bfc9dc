// Stand-in for Minecraft's BlockBehaviour: a block's shapes, sound and look, and the block state base with its property values.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** The outline shape; a full cube unless the block says otherwise. */
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.air ? Shapes.empty() : Shapes.block();
    }

    /** The outline shape for blocks that collide, empty for the others. */
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? state.getShape(level, pos, context) : Shapes.empty();
    }

    protected FluidState getFluidState(BlockState state) {
        return properties.fluid;
    }

    public static final class Properties {
        private boolean hasCollision = true;
        private boolean canOcclude = true;
        private boolean air;
        private boolean invisible;
        private boolean offsetXZ;
        private FluidState fluid = FluidState.EMPTY;
        private SoundType soundType = SoundType.STONE;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        public Properties noCollision() {
            hasCollision = false;
            canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            canOcclude = false;
            return this;
        }

        public Properties air() {
            air = true;
            invisible = true;
            return noCollision();
        }

        /** Not drawn (barrier, structure void). */
        public Properties invisible() {
            invisible = true;
            return noOcclusion();
        }

        /** Drawn shifted sideways by a per-position offset (small plants). */
        public Properties offsetXZ() {
            offsetXZ = true;
            return this;
        }

        public Properties water() {
            fluid = FluidState.WATER;
            return noCollision();
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }
    }

    public abstract static class BlockStateBase {
        private final Block owner;
        private final Map<Property<?>, Comparable<?>> values;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            this.owner = owner;
            this.values = values;
        }

        public Block getBlock() {
            return owner;
        }

        public boolean is(Block block) {
            return owner == block;
        }

        public boolean is(TagKey<Block> tag) {
            return tag.contains(BuiltInRegistries.BLOCK.getKey(owner));
        }

        public boolean isAir() {
            return owner.properties.air;
        }

        public boolean canOcclude() {
            return owner.properties.canOcclude;
        }

        public SoundType getSoundType() {
            return owner.properties.soundType;
        }

        public RenderShape getRenderShape() {
            return owner.properties.invisible ? RenderShape.INVISIBLE : RenderShape.MODEL;
        }

        public FluidState getFluidState() {
            return owner.getFluidState(asState());
        }

        /** A number fixed per position, used to vary models. */
        public long getSeed(BlockPos pos) {
            // The multiply by x is done in long arithmetic here, while Minecraft multiplies x as
            // an int first, so seeds differ from |x| = 687 upward, where 687 * 3129871 overflows
            // an int.
            long seed = pos.getX() * 3_129_871L ^ pos.getZ() * 116_129_781L ^ pos.getY();
            seed = seed * seed * 42_317_861L + seed * 11L;
            return seed >> 16;
        }

        /** The sideways model offset of small plants (up to a quarter block), zero for other blocks. */
        public Vec3 getOffset(BlockPos pos) {
            if (!owner.properties.offsetXZ) {
                return Vec3.ZERO;
            }
            long seed = getSeed(new BlockPos(pos.getX(), 0, pos.getZ()));
            double x = ((seed & 15L) / 15.0 - 0.5) * 0.5;
            double z = ((seed >> 8 & 15L) / 15.0 - 0.5) * 0.5;
            return new Vec3(x, 0.0, z);
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) {
            return getShape(level, pos, CollisionContext.empty());
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.getShape(asState(), level, pos, context);
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return owner.getCollisionShape(asState(), level, pos, CollisionContext.empty());
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner.getCollisionShape(asState(), level, pos, context);
        }

        /**
         * Compares by reference with Shapes.block(), while Minecraft compares the shape's extent,
         * so there an equal cube built another way still counts as full.
         */
        public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
            return getCollisionShape(level, pos) == Shapes.block();
        }

        public Collection<Property<?>> getProperties() {
            return values.keySet();
        }

        public boolean hasProperty(Property<?> property) {
            return values.containsKey(property);
        }

        public <T extends Comparable<T>> T getValue(Property<T> property) {
            Comparable<?> value = values.get(property);
            if (value == null) {
                throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + owner);
            }
            return property.getValueClass().cast(value);
        }

        public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
            if (!values.containsKey(property)) {
                throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + owner);
            }
            return owner.stateWith(values, property, value);
        }

        /** Property values in name order. */
        public Map<Property<?>, Comparable<?>> getValues() {
            return values;
        }

        private BlockState asState() {
            return (BlockState) this;
        }

        /** {@code minecraft:oak_door[facing=north,half=lower,...]}. */
        @Override
        public String toString() {
            // Starts with the bare registry id, while Minecraft's state text starts with the
            // block's own toString, which wraps the id as Block{...}.
            StringBuilder text = new StringBuilder(BuiltInRegistries.BLOCK.getKey(owner).toString());
            if (!values.isEmpty()) {
                text.append('[');
                boolean first = true;
                for (Map.Entry<Property<?>, Comparable<?>> entry : values.entrySet()) {
                    if (!first) {
                        text.append(',');
                    }
                    first = false;
                    text.append(entry.getKey().getName()).append('=').append(valueName(entry.getKey(), entry.getValue()));
                }
                text.append(']');
            }
            return text.toString();
        }

        @SuppressWarnings("unchecked")
        private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
            return property.getName((T) value);
        }
    }
}
