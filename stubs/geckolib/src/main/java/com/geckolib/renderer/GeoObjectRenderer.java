// Stand-in for GeckoLib's GeoObjectRenderer: renders a plain (non-entity) animatable with a GeoModel.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderer;

public class GeoObjectRenderer<T extends GeoAnimatable> implements GeoRenderer<T> {
    private final GeoModel<T> model;

    public GeoObjectRenderer(GeoModel<T> model) {
        this.model = model;
    }

    /** Nothing is drawn here; the pass is printed, as the stand-in client prints its rendering. */
    @Override
    public void performRenderPass(T animatable, float partialTick) {
        System.out.println("[GeckoLib] render pass: " + animatable + " with " + model.getClass().getName() + " at " + partialTick);
    }
}
