// Stand-in for Minecraft's BaseRailBlock: the base of rails.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class BaseRailBlock extends Block {
    protected BaseRailBlock(Properties properties, Property<?>... stateProperties) {
        super(properties, stateProperties);
    }
}
