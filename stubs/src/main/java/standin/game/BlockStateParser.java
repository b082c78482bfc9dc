// Stand-in for the block state argument parser: reads ID[k=v,...] (e.g. minecraft:oak_door[facing=east,half=upper]).
package standin.game;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockStateParser {
    private BlockStateParser() {
    }

    /** The block's default state with the given properties set; unknown blocks, properties or values throw. */
    public static BlockState parse(String text) {
        int bracket = text.indexOf('[');
        Identifier id = Identifier.parse(bracket < 0 ? text : text.substring(0, bracket));
        if (!BuiltInRegistries.BLOCK.containsKey(id)) {
            // Bad input here throws IllegalArgumentException rather than the
            // CommandSyntaxException that Minecraft's block state parser throws.
            throw new IllegalArgumentException("unknown block " + id);
        }
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        BlockState state = block.defaultBlockState();
        if (bracket < 0) {
            return state;
        }
        if (!text.endsWith("]")) {
            throw new IllegalArgumentException("missing ] in " + text);
        }
        String body = text.substring(bracket + 1, text.length() - 1).trim();
        if (body.isEmpty()) {
            return state;
        }
        // A property given twice takes its last value in this stub, whereas Minecraft's block
        // state parser rejects a repeated property with a syntax error.
        for (String pair : body.split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("expected key=value, got " + pair);
            }
            state = with(state, pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
        return state;
    }

    private static BlockState with(BlockState state, String name, String value) {
        for (Property<?> property : state.getProperties()) {
            if (property.getName().equals(name)) {
                return withValue(state, property, value);
            }
        }
        throw new IllegalArgumentException(state.getBlock() + " has no property " + name);
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        T parsed = property.getValue(value).orElseThrow(
                () -> new IllegalArgumentException("property " + property.getName() + " cannot be " + value));
        return state.setValue(property, parsed);
    }
}
