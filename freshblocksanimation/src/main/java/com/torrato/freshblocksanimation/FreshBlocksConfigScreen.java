/*
 * Scrollable settings screen with three tabs (Main, Animations, Fun), each in a Basic or Advanced
 * layout, whose widgets write straight into FreshBlocksConfig.INSTANCE or
 * FreshBlocksFunConfig.INSTANCE. init throws away every widget and rebuilds: tab column, then the
 * current section's rows starting at a y shifted up by scrollOffset, then maxScroll from the
 * section's returned end y, then the Done button. Switching tab, toggling mode, scrolling and the
 * Basic-mode toggles all call init again, so layout is never patched in place. The slider classes
 * call back into the label and range-mapping helpers here, and while the Animations tab is open a
 * looping 2D preview of the chosen mode is drawn beside the grid.
 */
package com.torrato.freshblocksanimation;

import com.torrato.freshblocksanimation.animation.json.AnimationCatalog;
import com.torrato.freshblocksanimation.compat.Ui1359Bridge;

import java.time.Duration;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class FreshBlocksConfigScreen extends Screen {
    /**
     * Screen reopened by Done and by onClose.
     */
    private final Screen parent;
    /**
     * Tab whose rows init lays out; starts on the Main tab.
     */
    private Section section = Section.BLOCK;
    /**
     * Pixels the section rows are shifted up; init and handleScroll keep it within 0..maxScroll.
     */
    private int scrollOffset = 0;
    /**
     * Recomputed on every init; zero makes handleScroll ignore the wheel.
     */
    private int maxScroll = 0;
    private static final int CONTENT_TOP = 72;
    /**
     * Space kept below the scrolling area; together with the 44-pixel top it sets the viewport
     * height used for maxScroll.
     */
    private static final int CONTENT_BOTTOM_PADDING = 42;
    /**
     * Vertical step between rows: a 20-pixel widget plus 8 pixels of space.
     */
    private static final int ROW_GAP = 28;
    /**
     * True selects the Advanced layouts; toggleMenuMode keeps it and the config field equal.
     */
    private boolean hardMode;

    public FreshBlocksConfigScreen(Screen parent) {
        super(Component.literal("Fresh Blocks Animation"));
        this.parent = parent;
        // Read once here; later changes go through toggleMenuMode.
        this.hardMode = FreshBlocksConfig.INSTANCE.hardMode;
    }

    @Override
    protected void init() {
        // init runs again on every rebuild, so without clearing, each pass would stack a second
        // copy of every widget.
        clearWidgets();
        // Column anchor 28 pixels left of the screen centre; rows start 50 further left and the
        // tabs 170 further left.
        int centerX = this.width / 2 - 28;

        // Tabs sit at a fixed y and do not move with scrollOffset.
        this.addSectionTabs(centerX, 44);

        // Each section builder returns the y just below its last row, which becomes endY.
        int y = 44 - this.scrollOffset;
        int endY = y;
        switch (section) {
            case BLOCK -> endY = initBlockSection(centerX, y);
            case ANIMATIONS -> endY = initAnimationsSection(centerX, y);
            case FAN -> endY = initFanSection(centerX, y);
        }
        // With a 300-pixel-high screen the viewport is 300 − 44 − 42 = 214; very short screens
        // still get 40.
        int viewportHeight = Math.max(40, this.height - 44 - CONTENT_BOTTOM_PADDING);
        // Subtracting the same scrolled start makes the height independent of scrollOffset: the
        // Advanced Main tab returns start + 4 × 28, so 112, and maxScroll = max(0, 112 − 214) = 0.
        int contentHeight = Math.max(0, endY - (44 - this.scrollOffset));
        this.maxScroll = Math.max(0, contentHeight - viewportHeight);
        // Clamp the offset after the content shrank and lay out again
        if (this.scrollOffset > this.maxScroll) {
            this.scrollOffset = this.maxScroll;
            // The nested init already adds every widget including Done, so returning here stops a
            // second Done button being added; the second pass does not recurse because the offset
            // now equals maxScroll.
            init();
            return;
        }

        // Done saves both config files before leaving, just as onClose does; it sits at a fixed
        // spot near the bottom and ignores scrolling.
        Button done = Button.builder(Component.literal("Done"), b -> {
            FreshBlocksConfig.save();
            FreshBlocksFunConfig.save();
            openScreen(parent);
        }).bounds(centerX - 105, this.height - 30, 210, 20).build();
        UiTooltipSupport.apply(done);
        this.addRenderableWidget(done);
    }

    /**
     * Scroll is reset because each tab has its own content height and the old offset may not fit
     * the new one.
     */
    private void switchSection(Section target) {
        this.section = target;
        this.scrollOffset = 0;
        init();
    }

    /**
     * Advanced Main tab: four rows ROW_GAP apart, returning firstY + 112; these toggles relabel
     * themselves and save at once instead of rebuilding the screen.
     */
    private int initBlockSectionHard(int centerX, int firstY) {
        int w = 250;
        // Same left edge renderSectionHeaders uses for its headers (centre anchor minus 50).
        int cx = centerX - 50;
        int y = firstY;

        // Flip, relabel from the new value, then save, so the label always shows the stored state.
        Button enabled = Button.builder(Component.literal(FreshBlocksConfig.INSTANCE.enabled ? "Fresh Blocks: ON" : "Fresh Blocks: OFF"), b -> {
            FreshBlocksConfig.INSTANCE.enabled = !FreshBlocksConfig.INSTANCE.enabled;
            b.setMessage(Component.literal(FreshBlocksConfig.INSTANCE.enabled ? "Fresh Blocks: ON" : "Fresh Blocks: OFF"));
            FreshBlocksConfig.save();
        }).bounds(cx, y, w, 20).build();
        UiTooltipSupport.apply(enabled);
        this.addRenderableWidget(enabled);
        y += ROW_GAP;

        // Start position maps the current value over 1..32, the same range RenderDistanceSlider
        // writes back with; 12 chunks gives (12 − 1) / 31 ≈ 0.355.
        RenderDistanceSlider rendering = new RenderDistanceSlider(this, cx, y, w, 20, this.renderDistanceText(),
                toSliderValue(FreshBlocksConfig.INSTANCE.renderDistanceChunks, 1, 32));
        UiTooltipSupport.apply(rendering);
        this.addRenderableWidget(rendering);
        y += ROW_GAP;

        Button animationBackend = RendererBackendUi.createButton(this, cx, y, w);
        UiTooltipSupport.apply(animationBackend);
        this.addRenderableWidget(animationBackend);
        y += ROW_GAP;
        VariationAmountSlider variation = new VariationAmountSlider(cx, y, w);
        UiTooltipSupport.apply(variation);
        this.addRenderableWidget(variation);
        y += ROW_GAP;

        return y;
    }

    /**
     * Advanced Fun tab: twenty rows plus two extra 8-pixel gaps, so it returns firstY + 20 × 28 +
     * 16 = firstY + 576; on a 300-pixel screen that gives maxScroll = 576 − 214 = 362. The group
     * headers are drawn at hard-coded offsets in renderSectionHeaders, so adding or moving rows
     * here needs matching changes there.
     */
    private int initFanSectionHard(int centerX, int firstY) {
        int w = 250;
        int cx = centerX - 50;
        int y = firstY;

        Button enabled = Button.builder(Component.literal(FreshBlocksFunConfig.INSTANCE.enabled ? "Fun Animations: ON" : "Fun Animations: OFF"), b -> {
            FreshBlocksFunConfig.INSTANCE.enabled = !FreshBlocksFunConfig.INSTANCE.enabled;
            b.setMessage(Component.literal(FreshBlocksFunConfig.INSTANCE.enabled ? "Fun Animations: ON" : "Fun Animations: OFF"));
            FreshBlocksFunConfig.save();
        }).bounds(cx, y, w, 20).build();
        UiTooltipSupport.apply(enabled);
        this.addRenderableWidget(enabled);
        y += ROW_GAP;

        Button throwPlacement = ThrowPlacementButton.create(cx, y, w);
        UiTooltipSupport.apply(throwPlacement);
        this.addRenderableWidget(throwPlacement);
        y += ROW_GAP;

        ThrowDistanceSlider throwDistance = new ThrowDistanceSlider(cx, y, w);
        UiTooltipSupport.apply(throwDistance);
        this.addRenderableWidget(throwDistance);
        y += ROW_GAP;

        Button furnaceSmoke = Button.builder(Component.literal(FreshBlocksConfig.INSTANCE.furnaceSmokeEnabled ? "Furnace Smoke: ON" : "Furnace Smoke: OFF"), b -> {
            FreshBlocksConfig.INSTANCE.furnaceSmokeEnabled = !FreshBlocksConfig.INSTANCE.furnaceSmokeEnabled;
            b.setMessage(Component.literal(FreshBlocksConfig.INSTANCE.furnaceSmokeEnabled ? "Furnace Smoke: ON" : "Furnace Smoke: OFF"));
            FreshBlocksConfig.save();
        }).bounds(cx, y, w, 20).build();
        UiTooltipSupport.apply(furnaceSmoke);
        this.addRenderableWidget(furnaceSmoke);
        y += ROW_GAP;

        FurnaceSmokeRadiusSlider smokeRadius = new FurnaceSmokeRadiusSlider(this, cx, y, w, 20, this.furnaceSmokeRadiusText(),
                toSliderValue(FreshBlocksConfig.INSTANCE.furnaceSmokeScanRadius, 2, 16));
        UiTooltipSupport.apply(smokeRadius);
        this.addRenderableWidget(smokeRadius);
        y += ROW_GAP;

        FurnaceSmokeDensitySlider smokeDensity = new FurnaceSmokeDensitySlider(this, cx, y, w, 20, this.furnaceSmokeDensityText(),
                toSliderValue(FreshBlocksConfig.INSTANCE.furnaceSmokeDensity, 1, 3));
        UiTooltipSupport.apply(smokeDensity);
        this.addRenderableWidget(smokeDensity);
        // The extra 8 pixels open a gap before the particle group.
        y += ROW_GAP + 8;

        Button placementParticles = Button.builder(Component.literal(FreshBlocksConfig.INSTANCE.placementParticlesEnabled ? "Placement Particles: ON" : "Placement Particles: OFF"), b -> {
            FreshBlocksConfig.INSTANCE.placementParticlesEnabled = !FreshBlocksConfig.INSTANCE.placementParticlesEnabled;
            b.setMessage(Component.literal(FreshBlocksConfig.INSTANCE.placementParticlesEnabled ? "Placement Particles: ON" : "Placement Particles: OFF"));
            FreshBlocksConfig.save();
        }).bounds(cx, y, w, 20).build();
        UiTooltipSupport.apply(placementParticles);
        this.addRenderableWidget(placementParticles);
        y += ROW_GAP;

        // Each click steps the mode through nextPlacementParticleMode, and the label is read back
        // from the config after the write.
        Button placementParticleMode = Button.builder(this.placementParticleModeText(), b -> {
            FreshBlocksConfig.INSTANCE.placementParticleMode = nextPlacementParticleMode(FreshBlocksConfig.INSTANCE.placementParticleMode);
            b.setMessage(this.placementParticleModeText());
            FreshBlocksConfig.save();
        }).bounds(cx, y, w, 20).build();
        UiTooltipSupport.apply(placementParticleMode);
        this.addRenderableWidget(placementParticleMode);
        y += ROW_GAP;

        PlacementParticleDensitySlider particleDensity = new PlacementParticleDensitySlider(this, cx, y, w, 20, this.placementParticleDensityText(),
                toSliderValue(FreshBlocksConfig.INSTANCE.placementParticleDensity, 0, 24));
        UiTooltipSupport.apply(particleDensity);
        this.addRenderableWidget(particleDensity);
        y += ROW_GAP;

        PlacementParticleSpreadSlider particleSpread = new PlacementParticleSpreadSlider(this, cx, y, w, 20, this.placementParticleSpreadText(),
                toSliderValueDouble(FreshBlocksConfig.INSTANCE.placementParticleSpread, 0.05D, 1.25D));
        UiTooltipSupport.apply(particleSpread);
        this.addRenderableWidget(particleSpread);
        y += ROW_GAP;

        PlacementParticleSpeedSlider particleSpeed = new PlacementParticleSpeedSlider(this, cx, y, w, 20, this.placementParticleSpeedText(),
                toSliderValueDouble(FreshBlocksConfig.INSTANCE.placementParticleSpeed, 0.0D, 0.12D));
        UiTooltipSupport.apply(particleSpeed);
        this.addRenderableWidget(particleSpeed);
        y += ROW_GAP;

        Button anvilPress = Button.builder(Component.literal(FreshBlocksConfig.INSTANCE.anvilPressEnabled ? "Anvil Press: ON" : "Anvil Press: OFF"), b -> {
            FreshBlocksConfig.INSTANCE.anvilPressEnabled = !FreshBlocksConfig.INSTANCE.anvilPressEnabled;
            b.setMessage(Component.literal(FreshBlocksConfig.INSTANCE.anvilPressEnabled ? "Anvil Press: ON" : "Anvil Press: OFF"));
            FreshBlocksConfig.save();
        }).bounds(cx, y, w, 20).build();
        UiTooltipSupport.apply(anvilPress);
        this.addRenderableWidget(anvilPress);
        y += ROW_GAP;

        AnvilPressDurationSlider anvilDuration = new AnvilPressDurationSlider(this, cx, y, w, 20, this.anvilPressDurationText(),
                toSliderValue(FreshBlocksConfig.INSTANCE.anvilPressDurationMs, 80, 600));
        UiTooltipSupport.apply(anvilDuration);
        this.addRenderableWidget(anvilDuration);
        y += ROW_GAP;

        Button notePulse = Button.builder(Component.literal(FreshBlocksFunConfig.INSTANCE.noteBlockPulseEnabled ? "Note Block Pulse: ON" : "Note Block Pulse: OFF"), b -> {
            FreshBlocksFunConfig.INSTANCE.noteBlockPulseEnabled = !FreshBlocksFunConfig.INSTANCE.noteBlockPulseEnabled;
            b.setMessage(Component.literal(FreshBlocksFunConfig.INSTANCE.noteBlockPulseEnabled ? "Note Block Pulse: ON" : "Note Block Pulse: OFF"));
            FreshBlocksFunConfig.save();
        }).bounds(cx, y, w, 20).build();
        UiTooltipSupport.apply(notePulse);
        this.addRenderableWidget(notePulse);
        y += ROW_GAP;

        NotePulseDurationSlider notePulseDuration = new NotePulseDurationSlider(this, cx, y, w, 20, this.notePulseDurationText(),
                toSliderValue(FreshBlocksFunConfig.INSTANCE.noteBlockPulseDurationMs, 120, 1200));
        UiTooltipSupport.apply(notePulseDuration);
        this.addRenderableWidget(notePulseDuration);
        // Another 8-pixel gap before the entity placement rows.
        y += ROW_GAP + 8;

        Button armorStandPop = Button.builder(Component.literal(FreshBlocksFunConfig.INSTANCE.armorStandPlacementEnabled ? "Armor Stand Pop: ON" : "Armor Stand Pop: OFF"), b -> {
            FreshBlocksFunConfig.INSTANCE.armorStandPlacementEnabled = !FreshBlocksFunConfig.INSTANCE.armorStandPlacementEnabled;
            b.setMessage(Component.literal(FreshBlocksFunConfig.INSTANCE.armorStandPlacementEnabled ? "Armor Stand Pop: ON" : "Armor Stand Pop: OFF"));
            FreshBlocksFunConfig.save();
        }).bounds(cx, y, w, 20).build();
        UiTooltipSupport.apply(armorStandPop);
        this.addRenderableWidget(armorStandPop);
        y += ROW_GAP;

        Button directional = Button.builder(Component.literal(FreshBlocksFunConfig.INSTANCE.directionalEntityPlacementAnimationEnabled ? "Directional Pop: ON" : "Directional Pop: OFF"), b -> {
            FreshBlocksFunConfig.INSTANCE.directionalEntityPlacementAnimationEnabled = !FreshBlocksFunConfig.INSTANCE.directionalEntityPlacementAnimationEnabled;
            b.setMessage(Component.literal(FreshBlocksFunConfig.INSTANCE.directionalEntityPlacementAnimationEnabled ? "Directional Pop: ON" : "Directional Pop: OFF"));
            FreshBlocksFunConfig.save();
        }).bounds(cx, y, w, 20).build();
        UiTooltipSupport.apply(directional);
        this.addRenderableWidget(directional);
        y += ROW_GAP;

        EntityPlacementDurationSlider duration = new EntityPlacementDurationSlider(this, cx, y, w, 20, this.entityPlacementDurationText(),
                toSliderValue(FreshBlocksFunConfig.INSTANCE.entityPlacementDurationMs, 120, 1200));
        UiTooltipSupport.apply(duration);
        this.addRenderableWidget(duration);
        y += ROW_GAP;

        EntityDirectionStrengthSlider strength = new EntityDirectionStrengthSlider(this, cx, y, w, 20, this.entityDirectionStrengthText(),
                toSliderValueDouble(FreshBlocksFunConfig.INSTANCE.entityPlacementDirectionStrength, 0.0D, 1.2D));
        UiTooltipSupport.apply(strength);
        this.addRenderableWidget(strength);
        y += ROW_GAP;

        ArmorStandUpLiftSlider uplift = new ArmorStandUpLiftSlider(this, cx, y, w, 20, this.armorStandUpLiftText(),
                toSliderValueDouble(FreshBlocksFunConfig.INSTANCE.armorStandPlacementUpLift, 0.0D, 0.5D));
        UiTooltipSupport.apply(uplift);
        this.addRenderableWidget(uplift);
        y += ROW_GAP;

        return y;
    }
    @Override
    public void onClose() {
        FreshBlocksConfig.save();
        FreshBlocksFunConfig.save();
        openScreen(parent);
    }

    private void openScreen(Screen screen) {
        Minecraft.getInstance().setScreen(screen);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return handleScroll(scrollY);
    }

    // Three-argument variant for game versions without horizontal scrolling
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        return handleScroll(scrollY);
    }

    /**
     * Returns false when nothing can scroll or the offset did not move, and true only after a
     * rebuild. Positive scrollY lowers the offset: at offset 10, one notch of 1.0 subtracts 22,
     * giving −12, which is clamped to 0.
     */
    private boolean handleScroll(double scrollY) {
        if (this.maxScroll <= 0) {
            return false;
        }
        int old = this.scrollOffset;
        // Rounding handles fractional deltas from smooth input: 0.3 × 22 = 6.6 moves 7 pixels.
        this.scrollOffset -= (int) Math.round(scrollY * 22.0D);
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
        if (this.scrollOffset > this.maxScroll) {
            this.scrollOffset = this.maxScroll;
        }
        // Rebuilding only on a real change avoids relaying out at either end of the range.
        if (old != this.scrollOffset) {
            init();
            return true;
        }
        return false;
    }

    private String tabLabel(Section target, String title) {
        // Active tab gets the first marker, the others the second, matching the grid buttons in
        // initAnimationsSection.
        String marker = section == target ? "\u25A0 " : "\u25A1 ";
        return marker + title;
    }

    /**
     * Label helpers read the config each time they are called, so the same method gives a slider's
     * first label and its refreshed label after each change.
     */
    final Component durationText() {
        // 350 ms shows as "Duration: 0.35s".
        double sec = FreshBlocksConfig.INSTANCE.durationMs / 1000.0;
        return Component.literal("Duration: " + String.format("%.2f", sec) + "s");
    }

    final Component renderDistanceText() {
        return Component.literal("Animation Distance: " + FreshBlocksConfig.INSTANCE.renderDistanceChunks + " chunks");
    }

    final Component furnaceSmokeRadiusText() {
        return Component.literal("Furnace Smoke Radius: " + FreshBlocksConfig.INSTANCE.furnaceSmokeScanRadius + " blocks");
    }

    final Component furnaceSmokeDensityText() {
        return Component.literal("Furnace Smoke Density: " + FreshBlocksConfig.INSTANCE.furnaceSmokeDensity);
    }

    private Component placementParticleModeText() {
        return Component.literal("Particle Type: " + placementParticleModeLabel(FreshBlocksConfig.INSTANCE.placementParticleMode));
    }

    final Component placementParticleDensityText() {
        return Component.literal("Particle Count: " + FreshBlocksConfig.INSTANCE.placementParticleDensity);
    }

    final Component placementParticleSpreadText() {
        return Component.literal("Particle Spread: " + String.format("%.2f", FreshBlocksConfig.INSTANCE.placementParticleSpread));
    }

    final Component placementParticleSpeedText() {
        return Component.literal("Particle Speed: " + String.format("%.3f", FreshBlocksConfig.INSTANCE.placementParticleSpeed));
    }

    /**
     * Cycles mixed → block → smoke → mixed, ignoring case; null and any other string restart at
     * mixed.
     */
    private String nextPlacementParticleMode(String current) {
        if (current == null) {
            return "mixed";
        }
        String normalized = current.toLowerCase();
        if (normalized.equals("mixed")) {
            return "block";
        }
        if (normalized.equals("block")) {
            return "smoke";
        }
        return "mixed";
    }

    /**
     * Null and unknown modes show Mixed, the same value nextPlacementParticleMode treats them as.
     */
    private String placementParticleModeLabel(String mode) {
        if (mode == null) {
            return "Mixed";
        }
        return switch (mode.toLowerCase()) {
            case "block" -> "Block Dust";
            case "smoke" -> "Smoke";
            default -> "Mixed";
        };
    }

    final Component anvilPressDurationText() {
        // Stored milliseconds shown as seconds, e.g. 340 → "0.34s".
        return Component.literal("Anvil Press Speed: " + String.format("%.2f", FreshBlocksConfig.INSTANCE.anvilPressDurationMs / 1000.0) + "s");
    }

    final Component notePulseDurationText() {
        return Component.literal("Note Pulse Speed: " + String.format("%.2f", FreshBlocksFunConfig.INSTANCE.noteBlockPulseDurationMs / 1000.0) + "s");
    }

    final Component entityPlacementDurationText() {
        return Component.literal("Armor Stand Speed: " + String.format("%.2f", FreshBlocksFunConfig.INSTANCE.entityPlacementDurationMs / 1000.0) + "s");
    }

    final Component entityDirectionStrengthText() {
        return Component.literal("Direction Strength: " + String.format("%.2f", FreshBlocksFunConfig.INSTANCE.entityPlacementDirectionStrength));
    }

    final Component armorStandUpLiftText() {
        return Component.literal("Up Lift: " + String.format("%.2f", FreshBlocksFunConfig.INSTANCE.armorStandPlacementUpLift));
    }

    // Maps a value in [min, max] to the slider's 0..1 position
    private double toSliderValue(long current, long min, long max) {
        // A value of 1025 over 50..2000 gives 975 / 1950 = 0.5; values outside the range give
        // positions outside 0..1, as nothing clamps here.
        return (double) (current - min) / (double) (max - min);
    }

    /**
     * Inverse of toSliderValue rounded to the nearest whole number: 0.5 over 80..600 gives 340,
     * and 0.25 over 1..3 gives 1.5, which rounds up to 2.
     */
    final long fromSliderValue(double slider, long min, long max) {
        return Math.round(min + slider * (max - min));
    }

    /**
     * Same mapping as toSliderValue for fractional settings, with no rounding.
     */
    private double toSliderValueDouble(double current, double min, double max) {
        return (current - min) / (max - min);
    }

    /**
     * 0.5 over 0.05..1.25 gives 0.65.
     */
    final double fromSliderValueDouble(double slider, double min, double max) {
        return min + (slider * (max - min));
    }

    private String animationModeLabel(AnimationMode mode) {
        // The marker compares the parsed current config id with the given mode.
        String marker = AnimationMode.fromId(FreshBlocksConfig.INSTANCE.animationMode) == mode ? "\u25A0 " : "\u25A1 ";
        return marker + mode.label;
    }

    /**
     * Stores the id, saves, then rebuilds so every grid button's marker reflects the new
     * selection.
     */
    private void selectAnimationMode(AnimationMode mode, Button refreshButton) {
        FreshBlocksConfig.INSTANCE.animationMode = mode.id;
        FreshBlocksConfig.save();
        init();
    }

    /**
     * Drawn at fixed screen coordinates to the right of the grid, so it does not scroll; returns
     * early when AnimationPreview1299 has no preview for the current id, leaving only the grid.
     */
    private void renderAnimationPreview(GuiGraphicsExtractor g) {
        if (!AnimationPreview1299.hasPreview(FreshBlocksConfig.INSTANCE.animationMode)) {
            return;
        }
        AnimationMode mode = AnimationPreview1299.modeForPreview(FreshBlocksConfig.INSTANCE.animationMode);

        int columnX = this.width / 2 - 28 + 185;
        int top = 63;
        int w = 150;
        int h = 150;
        g.text(this.font, "2D Preview", columnX + 2, top, 0xDDE7F6, true);

        int centerX = columnX + w / 2;
        int groundY = top + h - 24;
        g.fill(columnX + 15, groundY, columnX + w - 15, groundY + 1, 0xFF9AAECC);

        // Loop the preview over the configured animation duration
        long period = Math.max(250L, FreshBlocksConfig.INSTANCE.durationMs);
        // With durationMs 400 and a clock reading of 1000900 ms, local = 100 and phase = 0.25, so
        // eased = 1 − 0.75³ ≈ 0.578; a 100 ms duration still loops over 250 ms.
        long local = System.currentTimeMillis() % period;
        float phase = (float) local / (float) period;
        // All three curves are computed each frame; each draw method takes the one its motion
        // needs.
        float eased = easeOutCubic(phase);
        float quint = easeOutQuint(phase);
        float back = easeOutBackSafe(phase);

        // A mode with no branch below draws only the caption and the ground line.
        if (mode == AnimationMode.AUTO) {
            drawAuto(g, centerX, groundY, eased, phase);
        } else if (mode == AnimationMode.SCALE) {
            drawScale(g, centerX, groundY, eased);
        } else if (mode == AnimationMode.GROW_UP) {
            drawGrowUp(g, centerX, groundY, eased);
        } else if (mode == AnimationMode.POP) {
            drawPop(g, centerX, groundY, back, phase);
        } else if (mode == AnimationMode.DIRECTIONAL) {
            drawDirectional(g, centerX, groundY, quint);
        } else if (mode == AnimationMode.FALL) {
            drawFall(g, centerX, groundY, eased);
        } else if (mode == AnimationMode.HAND) {
            drawHand(g, centerX, groundY, quint, phase);
        } else if (mode == AnimationMode.PUSH) {
            drawPush(g, centerX, groundY, eased, phase);
        } else if (mode == AnimationMode.CARTOON) {
            drawCartoon(g, centerX, groundY, back, phase);
        } else if (mode == AnimationMode.TOP_WOBBLE) {
            drawTopWobble(g, centerX, groundY, eased, phase);
        }
    }

    private void drawAuto(GuiGraphicsExtractor g, int centerX, int groundY, float eased, float phase) {
        // Size runs from 68% to 100% of 56 pixels: 38 at eased 0, 56 at eased 1, never under 8.
        int size = Math.max(8, (int) (56 * (0.68F + 0.32F * eased)));
        // sin(phase·π) gives a 4-pixel hop that peaks halfway through the loop and lands at both
        // ends.
        int offset = (int) (Math.sin(phase * Math.PI) * 4.0D);
        drawBlock(g, centerX - size / 2, groundY - size - offset, size, size, 0xFF75B9EF, 0xFFC4E8FF, 0xFF193044);
    }

    private void drawScale(GuiGraphicsExtractor g, int centerX, int groundY, float eased) {
        int size = Math.max(8, (int) (56 * (0.68F + 0.32F * eased)));
        drawBlock(g, centerX - size / 2, groundY - size, size, size, 0xFF79C7F4, 0xFFD0EEFF, 0xFF173447);
    }

    /**
     * Width 48 → 56 and height 6 → 56, with the bottom held on the ground line, so the block rises
     * from the floor.
     */
    private void drawGrowUp(GuiGraphicsExtractor g, int centerX, int groundY, float eased) {
        int w = (int) (48 + 8 * eased);
        int h = Math.max(6, (int) (6 + 50 * eased));
        drawBlock(g, centerX - w / 2, groundY - h, w, h, 0xFF78D1A6, 0xFFC7F3DD, 0xFF1B3A30);
    }

    private void drawPop(GuiGraphicsExtractor g, int centerX, int groundY, float eased, float phase) {
        // The back curve can pass 1, and the extra sine term adds up to 0.09 mid-loop; capping at
        // 1.10 keeps the block at most 61 pixels.
        float pulse = 0.62F + 0.38F * eased + (float) Math.sin(phase * Math.PI) * 0.09F;
        int size = Math.max(8, (int) (56 * Math.min(1.10F, pulse)));
        int offset = (int) (Math.sin(phase * Math.PI) * 6.0D);
        drawBlock(g, centerX - size / 2, groundY - size - offset, size, size, 0xFFF1A66A, 0xFFFFD5AA, 0xFF4B2A16);
    }

    private void drawDirectional(GuiGraphicsExtractor g, int centerX, int groundY, float eased) {
        int size = Math.max(8, (int) (56 * (0.55F + 0.45F * eased)));
        // Starts 38 pixels left of centre and slides into place as eased reaches 1.
        int shift = -(int) (38 * (1.0F - eased));
        drawBlock(g, centerX - size / 2 + shift, groundY - size, size, size, 0xFFB48DF2, 0xFFE2D0FF, 0xFF34214F);
        // Two small fixed bars drawn left of the block, independent of the phase.
        g.fill(centerX - 52, groundY - 29, centerX - 42, groundY - 27, 0xFF9AAECC);
        g.fill(centerX - 44, groundY - 32, centerX - 40, groundY - 24, 0xFF9AAECC);
    }

    private void drawFall(GuiGraphicsExtractor g, int centerX, int groundY, float eased) {
        int size = Math.max(8, (int) (56 * (0.78F + 0.22F * eased)));
        // A negative offset lifts the block 48 pixels above the ground at the start and drops it
        // as eased reaches 1.
        int offset = -(int) (48 * (1.0F - eased));
        drawBlock(g, centerX - size / 2, groundY - size + offset, size, size, 0xFFDA8B75, 0xFFFFC4B2, 0xFF4B2520);
    }

    private void drawHand(GuiGraphicsExtractor g, int centerX, int groundY, float eased, float phase) {
        int size = Math.max(8, (int) (56 * (0.55F + 0.45F * eased)));
        // Starts 42 pixels right and 12 pixels low, arcing up by up to 9 pixels mid-loop while it
        // moves into place.
        int shift = (int) (42 * (1.0F - eased));
        int arc = (int) (Math.sin(phase * Math.PI) * 9.0D);
        drawBlock(g, centerX - size / 2 + shift, groundY - size - arc + (int) (12 * (1.0F - eased)), size, size, 0xFFE0C26E, 0xFFFFE7A7, 0xFF4A3B18);
    }

    private void drawPush(GuiGraphicsExtractor g, int centerX, int groundY, float eased, float phase) {
        int offset = (int) (20 * (1.0F - eased));
        // Squash term: the same amount widens the block and shortens it, and (1 − 0.35·phase)
        // damps it toward the end of the loop.
        float bounce = (float) Math.sin(phase * Math.PI) * 0.055F * (1.0F - phase * 0.35F);
        // Both sides stay at least 12 pixels so drawBlock keeps its highlight strips.
        int w = Math.max(12, (int) (56 * (0.965F + 0.035F * eased + bounce)));
        int h = Math.max(12, (int) (56 * (0.965F + 0.035F * eased - bounce)));
        drawBlock(g, centerX - w / 2 + offset, groundY - h, w, h, 0xFF76B9B1, 0xFFC2EAE4, 0xFF193B37);
    }

    private void drawCartoon(GuiGraphicsExtractor g, int centerX, int groundY, float eased, float phase) {
        // Cartoon and any special preview are drawn by AnimationPreview1299, which also receives
        // the raw mode id.
        AnimationPreview1299.drawCartoonOrSpecial(g, centerX, groundY, eased, phase, FreshBlocksConfig.INSTANCE.animationMode);
    }

    /**
     * Body drawn 7 pixels below the top with a separate lid strip that shakes sideways.
     */
    private void drawTopWobble(GuiGraphicsExtractor g, int centerX, int groundY, float eased, float phase) {
        int w = 54;
        int h = Math.max(26, (int) (49 + 7 * eased));
        int left = centerX - w / 2;
        int top = groundY - h;
        int bodyTopY = top + 7;
        int wobbleY = top;
        int wobbleW = w;
        int wobbleCenterX = centerX;
        // sin(phase·18π) gives nine full swings per loop, 7 pixels wide at the start and fading to
        // 0 as eased reaches 1.
        int shift = (int) (Math.sin(phase * Math.PI * 18.0D) * 7.0D * (1.0F - eased));
        drawBlock(g, left, bodyTopY, w, h - 7, 0xFF8EA3E6, 0xFFC9D4FA, 0xFF273253);
        g.fill(wobbleCenterX - wobbleW / 2 + shift - 2, wobbleY - 2, wobbleCenterX + wobbleW / 2 + shift + 2, wobbleY + 11, 0xFF273253);
        g.fill(wobbleCenterX - wobbleW / 2 + shift, wobbleY, wobbleCenterX + wobbleW / 2 + shift, wobbleY + 9, 0xFF8EA3E6);
        g.fill(wobbleCenterX - wobbleW / 2 + shift + 3, wobbleY + 2, wobbleCenterX + wobbleW / 2 + shift - 3, wobbleY + 5, 0xFFC9D4FA);
    }

    /**
     * Outline rectangle 2 pixels larger on each side, then the body, then highlight strips along
     * the top and left edges.
     */
    private void drawBlock(GuiGraphicsExtractor g, int x, int y, int w, int h, int side, int top, int outline) {
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, outline);
        g.fill(x, y, x + w, y + h, side);
        // Strips use 3- and 6-pixel insets, so they are skipped when either side is 7 pixels or
        // less, where the insets would overlap.
        if (w > 7 && h > 7) {
            g.fill(x + 3, y + 3, x + w - 3, y + 6, top);
            g.fill(x + 3, y + 3, x + 6, y + h - 3, top);
        }
    }

    private float easeOutCubic(float x) {
        float inv = 1.0F - x;
        // Goes from 0 at x = 0 to 1 at x = 1, fast at first and slowing at the end.
        return 1.0F - inv * inv * inv;
    }

    private float easeOutQuint(float x) {
        float inv = 1.0F - x;
        // Same shape as easeOutCubic but sharper, used for the hand and directional slides.
        return 1.0F - inv * inv * inv * inv * inv;
    }

    private float easeOutBackSafe(float x) {
        final float c1 = 1.10F;
        final float c3 = c1 + 1.0F;
        float t = x - 1.0F;
        // At x = 0 this is 1 − 2.1 + 1.1 = 0 and at x = 1 it is 1; in between it overshoots, e.g.
        // x = 0.7 gives t = −0.3 and about 1.042. The result is held within 0..1.08.
        return Math.max(0.0F, Math.min(1.08F, 1.0F + c3 * t * t * t + c1 * t * t));
    }

    /**
     * Four buttons at fixed y values 44, 72, 100 and 132, ignoring scroll; tabs other than the
     * current one are dimmed to 0.55 alpha.
     */
    private void addSectionTabs(int centerX, int y) {
        int tabsX = centerX - 170;

        Button general = Button.builder(Component.literal(tabLabel(Section.BLOCK, "Main")), b -> switchSection(Section.BLOCK))
                .bounds(tabsX, y, 108, 22).build();
        general.setAlpha(section == Section.BLOCK ? 1.0F : 0.55F);
        UiTooltipSupport.apply(general);
        this.addRenderableWidget(general);

        Button animations = Button.builder(Component.literal(tabLabel(Section.ANIMATIONS, "Animations")), b -> switchSection(Section.ANIMATIONS))
                .bounds(tabsX, y + 28, 108, 22).build();
        animations.setAlpha(section == Section.ANIMATIONS ? 1.0F : 0.55F);
        UiTooltipSupport.apply(animations);
        this.addRenderableWidget(animations);

        Button fan = Button.builder(Component.literal(tabLabel(Section.FAN, "Fun")), b -> switchSection(Section.FAN))
                .bounds(tabsX, y + 56, 108, 22).build();
        fan.setAlpha(section == Section.FAN ? 1.0F : 0.55F);
        UiTooltipSupport.apply(fan);
        this.addRenderableWidget(fan);

        // Basic mode dims this button to 0.78 alpha.
        Button mode = Button.builder(Component.literal(hardMode ? "Mode: Advanced" : "Mode: Basic"), b -> toggleMenuMode())
                .bounds(tabsX, y + 88, 108, 22).build();
        mode.setAlpha(hardMode ? 1.0F : 0.78F);
        UiTooltipSupport.apply(mode);
        this.addRenderableWidget(mode);
    }

    /**
     * Updates field and config together and saves, then starts at the top, since the two layouts
     * differ in length.
     */
    private void toggleMenuMode() {
        hardMode = !hardMode;
        FreshBlocksConfig.INSTANCE.hardMode = hardMode;
        FreshBlocksConfig.save();
        scrollOffset = 0;
        init();
    }

    private int initBlockSection(int centerX, int firstY) {
        return hardMode ? initBlockSectionHard(centerX, firstY) : initBlockSectionSimple(centerX, firstY);
    }

    /**
     * Basic Main tab: starts half a row (14 pixels) lower to leave room for the GENERAL header
     * drawn at the unshifted start, and returns two rows below that.
     */
    private int initBlockSectionSimple(int centerX, int firstY) {
        int w = 250;
        int cx = centerX - 50;
        int y = firstY + ROW_GAP / 2;

        Button enabled = Button.builder(Component.literal(FreshBlocksConfig.INSTANCE.enabled ? "Fresh Blocks: ON" : "Fresh Blocks: OFF"), b -> {
            // Basic toggles do not save; they rebuild so the label is regenerated, and the value
            // reaches disk through Done or onClose.
            FreshBlocksConfig.INSTANCE.enabled = !FreshBlocksConfig.INSTANCE.enabled;
            init();
        }).bounds(cx, y, w, 20).build();
        UiTooltipSupport.apply(enabled);
        this.addRenderableWidget(enabled);
        Button animationBackend = RendererBackendUi.createButton(this, cx, y + ROW_GAP, w);
        UiTooltipSupport.apply(animationBackend);
        this.addRenderableWidget(animationBackend);

        return y + ROW_GAP + ROW_GAP;
    }

    private int initFanSection(int centerX, int firstY) {
        return hardMode ? initFanSectionHard(centerX, firstY) : initFanSectionSimple(centerX, firstY);
    }

    /**
     * Basic Fun tab: six rows at ROW_GAP, a 54-pixel step after the note pulse row to make room
     * for the entity placement header, then two more rows, returning firstY + 14 + 168 + 54 + 56 =
     * firstY + 292.
     */
    private int initFanSectionSimple(int centerX, int firstY) {
        int w = 250;
        int cx = centerX - 50;
        int y = firstY + ROW_GAP / 2;

        Button include = Button.builder(Component.literal(FreshBlocksFunConfig.INSTANCE.enabled ? "Fun Animations: ON" : "Fun Animations: OFF"), b -> {
            FreshBlocksFunConfig.INSTANCE.enabled = !FreshBlocksFunConfig.INSTANCE.enabled;
            init();
        }).bounds(cx, y, w, 20).build();
        UiTooltipSupport.apply(include);
        this.addRenderableWidget(include);
        y += ROW_GAP;

        // Hands mode appears only in this Basic layout.
        Button handsMode = HandsModeButton.create(cx, y, w);
        UiTooltipSupport.apply(handsMode);
        this.addRenderableWidget(handsMode);
        y += ROW_GAP;

        Button throwPlacement = ThrowPlacementButton.create(cx, y, w);
        UiTooltipSupport.apply(throwPlacement);
        this.addRenderableWidget(throwPlacement);
        y += ROW_GAP;

        Button furnaceSmoke = Button.builder(Component.literal(FreshBlocksConfig.INSTANCE.furnaceSmokeEnabled ? "Furnace Smoke: ON" : "Furnace Smoke: OFF"), b -> {
            FreshBlocksConfig.INSTANCE.furnaceSmokeEnabled = !FreshBlocksConfig.INSTANCE.furnaceSmokeEnabled;
            init();
        }).bounds(cx, y, w, 20).build();
        UiTooltipSupport.apply(furnaceSmoke);
        this.addRenderableWidget(furnaceSmoke);
        y += ROW_GAP;

        Button placementParticles = Button.builder(Component.literal(FreshBlocksConfig.INSTANCE.placementParticlesEnabled ? "Placement Particles: ON" : "Placement Particles: OFF"), b -> {
            FreshBlocksConfig.INSTANCE.placementParticlesEnabled = !FreshBlocksConfig.INSTANCE.placementParticlesEnabled;
            init();
        }).bounds(cx, y, w, 20).build();
        UiTooltipSupport.apply(placementParticles);
        this.addRenderableWidget(placementParticles);
        y += ROW_GAP;

        Button anvilPress = Button.builder(Component.literal(FreshBlocksConfig.INSTANCE.anvilPressEnabled ? "Anvil Press: ON" : "Anvil Press: OFF"), b -> {
            FreshBlocksConfig.INSTANCE.anvilPressEnabled = !FreshBlocksConfig.INSTANCE.anvilPressEnabled;
            init();
        }).bounds(cx, y, w, 20).build();
        UiTooltipSupport.apply(anvilPress);
        this.addRenderableWidget(anvilPress);
        y += ROW_GAP;

        Button notePulse = Button.builder(Component.literal(FreshBlocksFunConfig.INSTANCE.noteBlockPulseEnabled ? "Note Block Pulse: ON" : "Note Block Pulse: OFF"), b -> {
            FreshBlocksFunConfig.INSTANCE.noteBlockPulseEnabled = !FreshBlocksFunConfig.INSTANCE.noteBlockPulseEnabled;
            init();
        }).bounds(cx, y, w, 20).build();
        UiTooltipSupport.apply(notePulse);
        this.addRenderableWidget(notePulse);
        y += 54;

        Button armorStandPop = Button.builder(Component.literal(FreshBlocksFunConfig.INSTANCE.armorStandPlacementEnabled ? "Armor Stand Pop: ON" : "Armor Stand Pop: OFF"), b -> {
            FreshBlocksFunConfig.INSTANCE.armorStandPlacementEnabled = !FreshBlocksFunConfig.INSTANCE.armorStandPlacementEnabled;
            init();
        }).bounds(cx, y, w, 20).build();
        UiTooltipSupport.apply(armorStandPop);
        this.addRenderableWidget(armorStandPop);
        y += ROW_GAP;

        Button directional = Button.builder(Component.literal(FreshBlocksFunConfig.INSTANCE.directionalEntityPlacementAnimationEnabled ? "Directional Pop: ON" : "Directional Pop: OFF"), b -> {
            FreshBlocksFunConfig.INSTANCE.directionalEntityPlacementAnimationEnabled = !FreshBlocksFunConfig.INSTANCE.directionalEntityPlacementAnimationEnabled;
            init();
        }).bounds(cx, y, w, 20).build();
        UiTooltipSupport.apply(directional);
        this.addRenderableWidget(directional);
        y += ROW_GAP;

        return y;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTicks) {
        // The base screen goes first, then headers and, on the Animations tab, the preview are
        // added every frame.
        super.extractRenderState(g, mouseX, mouseY, partialTicks);
        renderSectionHeaders(g);
        if (section == Section.ANIMATIONS) {
            renderAnimationPreview(g);
        }
    }

    /**
     * Headers use the same scrolled start (44 − scrollOffset) as init, so they move with the rows;
     * the Animations header stays at a fixed y of 32. Offsets here are tied to the row layouts in
     * the section builders.
     */
    private void renderSectionHeaders(GuiGraphicsExtractor g) {
        int centerX = this.width / 2 - 28;
        int left = centerX - 50;
        int y = 44 - this.scrollOffset;
        if (section == Section.BLOCK) {
            if (hardMode) {
                drawHeader(g, left, y - 12, "GENERAL", 250);
            } else {
                drawHeader(g, left, y + 0, "GENERAL", 250);
                drawHeader(g, left, y + 54, "VISUAL EFFECTS", 250);
            }
        } else if (section == Section.ANIMATIONS) {
            drawHeader(g, left, 32, "PLACEMENT ANIMATION", 190);
        } else if (section == Section.FAN) {
            if (hardMode) {
                drawHeader(g, left, y - 12, "FUN SYSTEM", 250);
                drawHeader(g, left, y + 16, "BLOCK INTERACTIONS", 250);
                drawHeader(g, left, y + 72, "FURNACE", 250);
                drawHeader(g, left, y + 136, "ENTITY PLACEMENT", 250);
                drawHeader(g, left, y + 164, "PLACEMENT PARTICLES", 250);
            } else {
                drawHeader(g, left, y + 0, "FUN SYSTEM", 250);
                drawHeader(g, left, y + 54, "BLOCK INTERACTIONS", 250);
                drawHeader(g, left, y + 136, "ENTITY PLACEMENT", 250);
            }
        }
    }

    private void drawHeader(GuiGraphicsExtractor g, int x, int y, String text, int width) {
        g.text(this.font, text, x, y, 0xAEBBD1, true);
        // Divider line starts after an estimated text width
        int lineStart = x + Math.min(112, 12 + text.length() * 7);
        int lineEnd = x + width;
        if (lineStart < lineEnd) {
            g.fill(lineStart, y + 5, lineEnd, y + 6, 0x556B7D99);
        }
    }

    /**
     * Animations tab: duration slider, then the search area, then a three-column grid of catalog
     * entries, an add button, two link buttons, the variation slider and whatever Ui1359Bridge
     * appends, whose returned y is the section end used for maxScroll.
     */
    private int initAnimationsSection(int centerX, int firstY) {
        AnimationCatalog.ensureSelectionValid();
        int y = firstY;
        DurationSlider duration = new DurationSlider(this, centerX - 50, y, 190, 20, this.durationText(),
                toSliderValue(FreshBlocksConfig.INSTANCE.durationMs, 50, 2000));

        UiTooltipSupport.apply(duration);
        addRenderableWidget(duration);
        y += 36;

        // The search area decides how far down the grid starts.
        y = AnimationUiSearchSupport.attach(this, centerX, y);

        int cols = 3;
        int btnW = 72;
        int btnH = 24;
        int gap = 6;
        int row = 0;
        int col = 0;
        List<AnimationCatalog.Entry> visibleEntries = AnimationCatalog.visibleEntries();
        // The grid is 3 × 72 + 2 × 6 = 228 pixels wide; a quarter of that, 57, is taken off the
        // centre anchor to place its left edge.
        int startX = centerX - ((btnW * cols) + gap * (cols - 1)) / 4;
        for (AnimationCatalog.Entry entry : visibleEntries) {
            int x = startX + col * (btnW + gap);
            int by = y + row * (btnH + gap);
            // The marker shows which entry's id matches the configured mode; the click action
            // carries the entry's selectionId.
            Button btn = Button.builder(Component.literal((AnimationCatalog.sameId(FreshBlocksConfig.INSTANCE.animationMode, entry.id) ? "\u25A0 " : "\u25A1 ") + entry.name),
                            new AnimationSelectAction(this, entry.selectionId))
                    .bounds(x, by, btnW, btnH).build();
            UiTooltipSupport.apply(btn);
            addRenderableWidget(btn);
            col++;
            // Wraps to a new row after every third button.
            if (col >= cols) {
                col = 0;
                row++;
            }
        }

        // A partly filled last row still counts as a row: 7 entries leave row 2, col 1, so three
        // rows are used and addY = y + 3 × 30 + 6; an empty list gives y + 6.
        int addY = y + (col == 0 ? row : row + 1) * (btnH + gap) + 6;
        Button add = Button.builder(Component.literal("+ Add animation"), new AnimationAddAction(this))
                .bounds(startX, addY, btnW * cols + gap * (cols - 1), 20).build();
        UiTooltipSupport.apply(add);
        addRenderableWidget(add);

        AbstractWidget customFolder = Button.builder(Component.literal("Open animations folder"),
                        new AnimationExternalAction(0))
                .bounds(startX, addY + 28, 111, 20).build();
        customFolder.setTooltip(Tooltip.create(Component.literal("Open the custom animations folder without creating a new animation file.")));
        customFolder.setTooltipDelay(Duration.ofMillis(180L));
        addRenderableWidget(customFolder);

        AbstractWidget customWebsite = Button.builder(Component.literal("More Animations"),
                        new AnimationExternalAction(1))
                .bounds(startX + 117, addY + 28, 111, 20).build();
        customWebsite.setTooltip(Tooltip.create(Component.literal("Browse more Fresh Blocks Animation content on the official website.")));
        customWebsite.setTooltipDelay(Duration.ofMillis(180L));
        addRenderableWidget(customWebsite);

        VariationAmountSlider variation = new VariationAmountSlider(startX, addY + 56, btnW * cols + gap * (cols - 1));
        UiTooltipSupport.apply(variation);
        addRenderableWidget(variation);
        AnimationUiSearchSupport.applyCurrent(this);
        // Whatever y the bridge returns becomes this section's end for scrolling.
        return Ui1359Bridge.addBasicAnimationFps(this, startX, addY + 84);
    }

    /**
     * Public hook for rebuilding the screen from code outside this class.
     */
    public void fba$refresh() {
        init();
    }

    /**
     * Tabs of the screen; each maps to its own builder in init.
     */
    private enum Section {
        BLOCK,
        ANIMATIONS,
        FAN
    }
}
