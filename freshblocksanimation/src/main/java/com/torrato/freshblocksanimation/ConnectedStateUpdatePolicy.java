/*
 * Decides from a block's class name and string form whether it belongs to the connecting families
 * matched below (fences, walls, panes, bars, grates); null gives false.
 */
package com.torrato.freshblocksanimation;

import java.util.Locale;

public final class ConnectedStateUpdatePolicy {
    private ConnectedStateUpdatePolicy() {
    }

    public static boolean suppressNeighborStateAnimation(final Object block) {
        if (block == null) {
            return false;
        }

        // Underscores, hyphens and spaces are stripped after lowercasing, so iron_bars and
        // IronBarsBlock both reduce to text containing ironbars.
        final String text = (block.getClass().getName() + " " + block)
                .toLowerCase(Locale.ROOT)
                .replace("_", "")
                .replace("-", "")
                .replace(" ", "");

        return text.contains("fence")
                || text.contains("wallblock")
                || text.contains("glasspane")
                || text.contains("paneblock")
                || text.contains("ironbars")
                || text.contains("copperbars")
                || text.contains("barsblock")
                || text.contains("coppergrate")
                || text.contains("grateblock");
    }
}
