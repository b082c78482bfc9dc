// Stand-in for Minecraft's NoteBlock: the note block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class NoteBlock extends Block {
    public static final IntegerProperty NOTE = BlockStateProperties.NOTE;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public NoteBlock(Properties properties) {
        // Lacks Minecraft's INSTRUMENT property; only NOTE and POWERED.
        super(properties, NOTE, POWERED);
    }
}
