// Stand-in for GeckoLib's GeoModel: the model an animatable is drawn with.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;

public abstract class GeoModel<T extends GeoAnimatable> {
}
