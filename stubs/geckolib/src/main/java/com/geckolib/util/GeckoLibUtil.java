// Stand-in for GeckoLib's GeckoLibUtil: GeckoLib's static helper class (only its presence is checked).
package com.geckolib.util;

public final class GeckoLibUtil {
    private GeckoLibUtil() {
    }
}
