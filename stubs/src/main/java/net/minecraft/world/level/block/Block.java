// Stand-in for Minecraft's Block: a block type with its state properties and every state it can be in.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour {
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;

    /** Builds every combination of the given properties; the default state takes each property's first value. */
    public Block(Properties properties, Property<?>... stateProperties) {
        super(properties);
        List<Property<?>> sorted = new ArrayList<>(List.of(stateProperties));
        sorted.sort(Comparator.comparing(Property::getName));
        List<Map<Property<?>, Comparable<?>>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        for (Property<?> property : sorted) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> partial : combinations) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>(partial);
                    values.put(property, value);
                    next.add(values);
                }
            }
            combinations = next;
        }
        BlockState first = null;
        for (Map<Property<?>, Comparable<?>> values : combinations) {
            BlockState state = new BlockState(this, Collections.unmodifiableMap(values));
            states.put(values, state);
            if (first == null) {
                first = state;
            }
        }
        // The default is always the first combination here, while Minecraft's blocks set theirs
        // with registerDefaultState.
        this.defaultState = first;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    /** The state with the same values as {@code values} except {@code property}. */
    public BlockState stateWith(Map<Property<?>, Comparable<?>> values, Property<?> property, Comparable<?> value) {
        Map<Property<?>, Comparable<?>> key = new LinkedHashMap<>(values);
        key.put(property, value);
        BlockState state = states.get(key);
        if (state == null) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value + " on " + this);
        }
        return state;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
