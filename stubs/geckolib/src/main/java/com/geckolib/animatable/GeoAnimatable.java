// Stand-in for GeckoLib's GeoAnimatable: the interface an animated object implements.
package com.geckolib.animatable;

public interface GeoAnimatable {
}
