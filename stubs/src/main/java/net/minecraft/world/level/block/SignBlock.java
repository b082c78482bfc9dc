// Stand-in for Minecraft's SignBlock: the base of signs.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class SignBlock extends Block {
    protected SignBlock(Properties properties, Property<?>... stateProperties) {
        super(properties, stateProperties);
    }
}
