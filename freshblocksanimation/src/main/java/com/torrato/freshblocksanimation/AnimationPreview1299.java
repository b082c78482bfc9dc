/*
 * Draws small animated block previews for the animation option cards and decides which animation
 * ids get one. Every public method first normalizes the id, so " FBA:Shake" and "shake" are
 * treated alike, while an id in any other namespace matches nothing. drawCartoonOrSpecial sends
 * "shake", "spring" and "twist" to their own routines and every other id to the generic cartoon
 * preview. Each routine turns a 0..1 progress value into a width, a height and pixel offsets, then
 * hands a rectangle to drawBlock. The block is drawn bottom-centred on (cx, cy) and raised by any
 * vertical offset.
 */
package com.torrato.freshblocksanimation;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Option-card previews for the built-in animation ids, drawn as simple filled blocks.
 */
public final class AnimationPreview1299 {
    private AnimationPreview1299() {
    }

    /**
     * Returns true only when the normalized id is in the list below. A null id, or one with a
     * namespace other than "fba:", normalizes to "" and returns false.
     */
    public static boolean hasPreview(String animationId) {
        return switch (normalize(animationId)) {
            case "auto", "scale", "grow_up", "pop", "directional", "fall", "hand", "push",
                    "cartoon", "top_wobble", "shake", "spring", "twist" -> true;
            default -> false;
        };
    }

    /**
     * "shake", "spring" and "twist" render in CARTOON mode because they are drawn as cartoon
     * variants by drawCartoonOrSpecial. Every other normalized id is passed to
     * AnimationMode.fromId.
     */
    public static AnimationMode modeForPreview(String animationId) {
        String id = normalize(animationId);
        if (id.equals("shake") || id.equals("spring") || id.equals("twist")) {
            return AnimationMode.CARTOON;
        }
        return AnimationMode.fromId(id);
    }

    /**
     * preview01 drives the motion of every variant, while easeIn is read only by the generic
     * cartoon branch.
     */
    public static void drawCartoonOrSpecial(GuiGraphicsExtractor graphics, int cx, int cy, float easeIn, float preview01, String animationId) {
        String id = normalize(animationId);
        if (id.equals("shake")) {
            drawShake(graphics, cx, cy, preview01);
            return;
        }
        if (id.equals("spring")) {
            drawSpring(graphics, cx, cy, preview01);
            return;
        }
        if (id.equals("twist")) {
            drawTwist(graphics, cx, cy, preview01);
            return;
        }
        drawCartoon(graphics, cx, cy, easeIn, preview01);
    }

    /**
     * Grows from 74% to full size through easeOutQuint, while the (1 - t)^2 decay fades the wobble
     * out. At t = 0 the block is (int)(56 * 0.74) = 41 px square and unshifted, and at t = 1 it is
     * exactly 56 x 56 and centred.
     */
    private static void drawShake(GuiGraphicsExtractor graphics, int cx, int cy, float t) {
        float appear = easeOutQuint(t);
        float decay = (1.0F - t) * (1.0F - t);
        // Width bulges while height shrinks in the same phase, which gives the squash. Using abs
        // keeps the block from ever going narrower than its base size.
        float sx = 0.74F + 0.26F * appear + Math.abs((float) Math.sin(t * Math.PI * 5.0)) * decay * 0.055F;
        float sy = 0.74F + 0.26F * appear - Math.abs((float) Math.sin(t * Math.PI * 5.0)) * decay * 0.035F;
        int w = Math.max(10, (int) (56.0F * sx));
        int h = Math.max(10, (int) (56.0F * sy));
        // The sideways jitter runs five full cycles over the preview, peaks at 9 px and is damped
        // to zero by decay.
        int dx = (int) (Math.sin(t * Math.PI * 10.0) * decay * 9.0);
        int dy = (int) (Math.sin(t * Math.PI * 6.0) * decay * 3.0);
        drawBlock(graphics, cx - w / 2 + dx, cy - h - dy, w, h, 0xFF75A95C, 0xFF9AC978, 0xFF3D6234);
    }

    /**
     * Starts short and wide-ish at 34 x 28 px (t = 0: 56 * 0.62, 56 * 0.50). A positive stretch
     * shortens the block, and abs(stretch) widens it in both phases. dy lifts it in damped bounces
     * of up to 13 px.
     */
    private static void drawSpring(GuiGraphicsExtractor graphics, int cx, int cy, float t) {
        float appear = easeOutCubic(t);
        float damp = (1.0F - t) * (1.0F - t);
        float stretch = (float) Math.sin(t * Math.PI * 6.0) * damp;
        float sx = 0.62F + 0.38F * appear + Math.abs(stretch) * 0.10F;
        float sy = 0.50F + 0.50F * appear - stretch * 0.13F;
        int w = Math.max(10, (int) (56.0F * sx));
        int h = Math.max(10, (int) (56.0F * sy));
        int dy = (int) (Math.abs(Math.sin(t * Math.PI * 3.0)) * damp * 13.0);
        drawBlock(graphics, cx - w / 2, cy - h - dy, w, h, 0xFF66A6C9, 0xFF9BD1EC, 0xFF315A72);
    }

    /**
     * The signed rock term lets width swing above and below its eased value. The 0.40 floor keeps
     * each side at least (int)(56 * 0.40) = 22 px.
     */
    private static void drawTwist(GuiGraphicsExtractor graphics, int cx, int cy, float t) {
        float appear = easeOutQuint(t);
        float damp = (1.0F - t) * (1.0F - t);
        float rock = (float) Math.sin(t * Math.PI * 6.0) * damp;
        float sx = 0.58F + 0.42F * appear + rock * 0.08F;
        float sy = 0.50F + 0.50F * appear - Math.abs(rock) * 0.04F;
        int w = Math.max(10, (int) (56.0F * Math.max(0.40F, sx)));
        int h = Math.max(10, (int) (56.0F * Math.max(0.40F, sy)));
        int dx = (int) (Math.sin(t * Math.PI * 4.0) * damp * 7.0);
        int dy = (int) (Math.abs(Math.sin(t * Math.PI * 2.0)) * damp * 7.0);
        drawBlock(graphics, cx - w / 2 + dx, cy - h - dy, w, h, 0xFF9B78D0, 0xFFCAB4ED, 0xFF49355F);
    }

    /**
     * presence rises from 0.42 to 1.0 as easeIn goes from 0 to 1. squash peaks mid-preview, and
     * tilt trades height for width. Example with t = 0.5 and easeIn = 1: squash = 0.18 * 0.825 =
     * 0.1485 and tilt = 0, so w = h = (int)(56 * 1.1485) = 64 and dy = 10.
     */
    private static void drawCartoon(GuiGraphicsExtractor graphics, int cx, int cy, float easeIn, float t) {
        float presence = 0.42F + 0.58F * easeIn;
        float squash = (float) Math.sin(t * Math.PI) * 0.18F * (1.0F - t * 0.35F);
        float tilt = (float) Math.sin(t * Math.PI * 2.0) * 0.06F * (1.0F - t);
        int w = Math.max(10, (int) (56.0F * Math.max(0.45F, presence + squash + Math.max(0.0F, -tilt))));
        int h = Math.max(10, (int) (56.0F * Math.max(0.45F, presence + squash + tilt)));
        int dy = (int) (Math.sin(t * Math.PI) * 10.0 + (1.0F - easeIn) * 6.0);
        drawBlock(graphics, cx - w / 2, cy - h - dy, w, h, 0xFFF08370, 0xFFFFC5DC, 0xFF512E3A);
    }

    /**
     * Fills a rectangle 2 px larger on each side in the accent colour first, so the body fill
     * leaves only a border. The top and left highlight strips are 3 px thick and inset 3 px. They
     * are skipped at 7 px or less, where the inset bounds would cross.
     */
    private static void drawBlock(GuiGraphicsExtractor g, int x, int y, int w, int h, int body, int top, int accent) {
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, accent);
        g.fill(x, y, x + w, y + h, body);
        if (w > 7 && h > 7) {
            g.fill(x + 3, y + 3, x + w - 3, y + 6, top);
            g.fill(x + 3, y + 3, x + 6, y + h - 3, top);
        }
    }

    /**
     * Clamps t to 0..1, then returns 1 - (1 - t)^3. For example, t = 0.5 gives 0.875.
     */
    private static float easeOutCubic(float t) {
        t = 1.0F - clamp01(t);
        return 1.0F - t * t * t;
    }

    /**
     * Same shape with a fifth power, so t = 0.5 gives 0.96875 and the motion settles sooner.
     */
    private static float easeOutQuint(float t) {
        t = 1.0F - clamp01(t);
        return 1.0F - t * t * t * t * t;
    }

    private static float clamp01(float x) {
        return Math.max(0.0F, Math.min(1.0F, x));
    }

    /**
     * Trims, lowercases with the root locale and strips an "fba:" prefix. Any other colon yields
     * "", which matches no preview case.
     */
    private static String normalize(String animationId) {
        if (animationId == null) return "";
        String out = animationId.trim().toLowerCase(Locale.ROOT);
        if (out.startsWith("fba:")) out = out.substring(4);
        else if (out.indexOf(':') >= 0) return "";
        return out;
    }
}
