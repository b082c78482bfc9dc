// Stand-in for Minecraft's TorchBlock: a standing torch.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class TorchBlock extends BaseTorchBlock {
    /**
     * Takes no flame particle, unlike Minecraft's.
     */
    public TorchBlock(Properties properties) {
        super(properties);
    }

    protected TorchBlock(Properties properties, Property<?>... stateProperties) {
        super(properties, stateProperties);
    }
}
