// Stand-in for Minecraft's JukeboxBlock: the jukebox.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Extends Block here; Minecraft's jukebox extends BaseEntityBlock.
 */
public class JukeboxBlock extends Block {
    public static final BooleanProperty HAS_RECORD = BlockStateProperties.HAS_RECORD;

    public JukeboxBlock(Properties properties) {
        super(properties, HAS_RECORD);
    }
}
