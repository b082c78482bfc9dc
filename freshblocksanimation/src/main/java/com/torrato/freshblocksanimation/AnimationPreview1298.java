/*
 * Draws small block-growth previews as filled rectangles. hasPreview lists the ids that have a
 * preview, and modeForPreview maps an id to an AnimationMode, sending shake and spring to CARTOON.
 * drawCartoonOrSpecial then picks the shake, spring or generic cartoon drawer. Each drawer turns
 * progress into scale factors of a 56-pixel square plus an offset and hands the rectangle to
 * drawBlock. Every entry point normalizes the id first.
 */
package com.torrato.freshblocksanimation;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class AnimationPreview1298 {
    private AnimationPreview1298() {
    }

    public static boolean hasPreview(String id) {
        String value = normalize(id);
        return switch (value) {
            // After normalize, a null id or one in another namespace becomes "" and falls into
            // default.
            case "auto", "scale", "grow_up", "pop", "directional", "fall", "hand", "push", "cartoon", "top_wobble", "shake", "spring" -> true;
            default -> false;
        };
    }

    public static AnimationMode modeForPreview(String id) {
        String value = normalize(id);
        if (value.equals("shake") || value.equals("spring")) {
            return AnimationMode.CARTOON;
        }
        return AnimationMode.fromId(value);
    }

    public static void drawCartoonOrSpecial(GuiGraphicsExtractor graphics, int centerX, int bottomY, float eased, float progress, String id) {
        String value = normalize(id);
        if (value.equals("shake")) {
            drawShake(graphics, centerX, bottomY, progress);
            return;
        }
        if (value.equals("spring")) {
            drawSpring(graphics, centerX, bottomY, progress);
            return;
        }
        // Any id other than shake or spring, including "", gets the generic cartoon drawing.
        drawCartoon(graphics, centerX, bottomY, eased, progress);
    }

    private static void drawShake(GuiGraphicsExtractor graphics, int centerX, int bottomY, float progress) {
        float settle = easeOutQuint(progress);
        // Quadratic decay, so wobble amplitudes shrink toward the end; at progress 0.5 fade is
        // 0.25.
        float fade = (1.0F - progress) * (1.0F - progress);
        // Taking the absolute value of sin(5πp) gives five positive humps across progress 0 to 1.
        float impact = Math.abs((float) Math.sin(progress * Math.PI * 5.0D));
        // Width swells while height shrinks on each impact. At progress 0, settle is 0, so the
        // scale is 0.74 and the width is (int) 41.44 = 41; at progress 1 it is exactly 56.
        float scaleX = 0.74F + settle * 0.26F + impact * fade * 0.055F;
        float scaleY = 0.74F + settle * 0.26F - impact * fade * 0.035F;
        int width = Math.max(10, (int) (56.0F * scaleX));
        int height = Math.max(10, (int) (56.0F * scaleY));
        // Five full side-to-side swings of up to 9 px, fading out; the int cast truncates toward
        // zero.
        int drift = (int) (Math.sin(progress * Math.PI * 10.0D) * fade * 9.0D);
        int hop = (int) (Math.sin(progress * Math.PI * 6.0D) * fade * 3.0D);
        // The block's base sits on bottomY, and subtracting hop lifts it on the y-down screen.
        drawBlock(graphics, centerX - width / 2 + drift, bottomY - height - hop, width, height, -9066148, -6633096, -12754380);
    }

    private static void drawSpring(GuiGraphicsExtractor graphics, int centerX, int bottomY, float progress) {
        float pop = easeOutCubic(progress);
        float rebound = (1.0F - progress) * (1.0F - progress);
        // The wave is signed, so height both stretches and squashes, while scaleX uses its
        // absolute value and only widens.
        float wave = (float) Math.sin(progress * Math.PI * 6.0D) * rebound;
        float scaleX = 0.62F + pop * 0.38F + Math.abs(wave) * 0.10F;
        // At progress 0 the scales are 0.62 and 0.50, giving a 34 by 28 block.
        float scaleY = 0.50F + pop * 0.50F - wave * 0.13F;
        int width = Math.max(10, (int) (56.0F * scaleX));
        int height = Math.max(10, (int) (56.0F * scaleY));
        // Three bounces of up to 13 px, damped by rebound.
        int offset = (int) (Math.abs(Math.sin(progress * Math.PI * 3.0D)) * rebound * 13.0D);
        drawBlock(graphics, centerX - width / 2, bottomY - height - offset, width, height, -10049847, -6565396, -13542798);
    }

    private static void drawCartoon(GuiGraphicsExtractor graphics, int centerX, int bottomY, float eased, float progress) {
        // Grows from 0.42 of full size at eased 0 to 1.0 at eased 1.
        float growth = 0.42F + eased * 0.58F;
        float bounce = (float) Math.sin(progress * Math.PI) * 0.18F * (1.0F - progress * 0.35F);
        float squash = (float) Math.sin(progress * Math.PI * 2.0D) * 0.06F * (1.0F - progress);
        // Width takes only the negative part of squash, so the block widens as it flattens; both
        // sides are floored at 0.45 of 56 and then at 10 px.
        int width = Math.max(10, (int) (56.0F * Math.max(0.45F, growth + bounce + Math.max(0.0F, -squash))));
        int height = Math.max(10, (int) (56.0F * Math.max(0.45F, growth + bounce + squash)));
        // At progress 0 with eased 0 the hop is 6 px, from the (1 - eased) term alone.
        int hop = (int) (Math.sin(progress * Math.PI) * 10.0D + (1.0F - eased) * 6.0D);
        drawBlock(graphics, centerX - width / 2, bottomY - height - hop, width, height, -1014928, -14884, -11456966);
    }

    /**
     * The rim is a rectangle 2 px larger on every side, overdrawn by the body to leave a border.
     * The shine is an L of two 3-px strips inset by 3 px; callers here pass sizes of at least 10,
     * so it is always drawn.
     */
    private static void drawBlock(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int main, int shine, int rim) {
        graphics.fill(x - 2, y - 2, x + width + 2, y + height + 2, rim);
        graphics.fill(x, y, x + width, y + height, main);
        if (width > 7 && height > 7) {
            graphics.fill(x + 3, y + 3, x + width - 3, y + 6, shine);
            graphics.fill(x + 3, y + 3, x + 6, y + height - 3, shine);
        }
    }

    /**
     * Input is clamped first; for example, 0.5 gives 1 - 0.125 = 0.875.
     */
    private static float easeOutCubic(float value) {
        float x = 1.0F - clamp01(value);
        return 1.0F - x * x * x;
    }

    /**
     * Settles faster than the cubic curve: 0.5 gives 1 - 0.03125 = 0.96875.
     */
    private static float easeOutQuint(float value) {
        float x = 1.0F - clamp01(value);
        return 1.0F - x * x * x * x * x;
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    // Accepts bare ids or "fba:"-prefixed ids; other namespaces have no preview.
    private static String normalize(String id) {
        if (id == null) {
            return "";
        }
        String value = id.trim().toLowerCase(Locale.ROOT);
        if (value.startsWith("fba:")) {
            // For example, " FBA:Shake" is trimmed and lowercased to "fba:shake", then becomes
            // "shake".
            value = value.substring(4);
        } else if (value.indexOf(':') >= 0) {
            // For example, "minecraft:pop" yields "", which matches no preview.
            return "";
        }
        return value;
    }
}
