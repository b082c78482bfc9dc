// Stand-in for Minecraft's AbstractBannerBlock: the base of standing and wall banners, which hold a banner block entity.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class AbstractBannerBlock extends Block implements EntityBlock {
    protected AbstractBannerBlock(Properties properties, Property<?>... stateProperties) {
        super(properties, stateProperties);
    }

    @Override
    public BlockEntity newBlockEntity() {
        return new BannerBlockEntity();
    }
}
