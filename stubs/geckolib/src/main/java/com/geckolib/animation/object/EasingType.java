// Stand-in for GeckoLib's EasingType: named easing curves that build a value transformer.
package com.geckolib.animation.object;

import it.unimi.dsi.fastutil.doubles.Double2DoubleFunction;

public enum EasingType {
    EASE_OUT_CUBIC,
    EASE_OUT_BACK;

    /** The argument is the curve's optional parameter (the overshoot of EASE_OUT_BACK); null takes the default. */
    public Double2DoubleFunction buildTransformer(Double value) {
        return switch (this) {
            case EASE_OUT_CUBIC -> t -> 1.0 - Math.pow(1.0 - t, 3.0);
            case EASE_OUT_BACK -> {
                double c1 = value == null ? 1.70158 : value;
                double c3 = c1 + 1.0;
                yield t -> 1.0 + c3 * Math.pow(t - 1.0, 3.0) + c1 * Math.pow(t - 1.0, 2.0);
            }
        };
    }
}
