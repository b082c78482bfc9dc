// Stand-in for GeckoLib's GeoRenderer: the base contract of every GeckoLib renderer.
package com.geckolib.renderer.base;

import com.geckolib.animatable.GeoAnimatable;

public interface GeoRenderer<T extends GeoAnimatable> {
    void performRenderPass(T animatable, float partialTick);
}
