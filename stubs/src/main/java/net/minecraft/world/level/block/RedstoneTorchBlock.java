// Stand-in for Minecraft's RedstoneTorchBlock: a standing redstone torch.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class RedstoneTorchBlock extends BaseTorchBlock {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public RedstoneTorchBlock(Properties properties) {
        super(properties, LIT);
    }

    protected RedstoneTorchBlock(Properties properties, Property<?>... stateProperties) {
        super(properties, stateProperties);
    }
}
