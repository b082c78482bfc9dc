package com.torrato.freshblocksanimation;

import com.torrato.freshblocksanimation.animation.json.AnimationCatalog;

import java.time.Duration;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Config screen with three tabbed sections, each with a Simple or Hard layout. Every rebuild goes
 * through init(), which clears all widgets and recreates them from the current config values and
 * scroll offset.
 */
public class FreshBlocksConfigScreen extends Screen {
   private final Screen parent;
   private FreshBlocksConfigScreen.Section section;
   private int scrollOffset;
   private int maxScroll;
   private static final int CONTENT_TOP = 72;
   /**
    * Space kept free below the scrolling content for the Done button row.
    */
   private static final int CONTENT_BOTTOM_PADDING = 42;
   /**
    * Distance between row tops: a 20px widget plus an 8px gap.
    */
   private static final int ROW_GAP = 28;
   /**
    * Not reset on a section switch, so the chosen Simple or Hard layout carries across tabs while
    * this screen is open.
    */
   private boolean hardMode;

   public FreshBlocksConfigScreen(Screen parent) {
      super(Component.literal("Fresh Blocks Animation"));
      this.section = FreshBlocksConfigScreen.Section.BLOCK;
      this.scrollOffset = 0;
      this.maxScroll = 0;
      this.parent = parent;
   }

   protected void init() {
      // Widgets are always rebuilt from scratch, so toggles, scrolling and tab switches call
      // init() instead of editing widgets in place.
      this.clearWidgets();
      int x = this.width / 2 - 28;
      this.addSectionTabs(x, 44);
      // Content is laid out shifted up by the scroll offset. Rows scrolled above the top are still
      // placed, just off-screen.
      int y = 44 - this.scrollOffset;
      switch (this.section) {
         case BLOCK:
            y = this.initBlockSection(x, y);
            break;
         case ANIMATIONS:
            y = this.initAnimationsSection(x, y);
            break;
         case FAN:
            y = this.initFanSection(x, y);
      }

      // Visible area between the content top (44) and the bottom padding, never below 40px.
      // Example: height 300 gives 300 - 44 - 42 = 214.
      int visibleHeight = Math.max(40, this.height - 44 - CONTENT_BOTTOM_PADDING);
      // The scroll offset cancels out here, so the measured content height does not depend on the
      // current scroll.
      int contentHeight = Math.max(0, y - (44 - this.scrollOffset));
      // Example: 500px of content in a 214px window allows 286px of scrolling.
      this.maxScroll = Math.max(0, contentHeight - visibleHeight);
      // A stale offset, for example after a resize or a switch to a shorter layout, is clamped and
      // the layout rebuilt. contentHeight does not depend on the offset, so the second pass does
      // not recurse again.
      if (this.scrollOffset > this.maxScroll) {
         this.scrollOffset = this.maxScroll;
         this.init();
         return;
      }

      // Done writes both config files before returning to the parent screen. The simple-layout
      // toggles are only persisted through this button or onClose.
      Button done = Button.builder(Component.literal("Done"), btn -> {
         FreshBlocksConfig.save();
         FreshBlocksFunConfig.save();
         this.openScreen(this.parent);
      }).bounds(x - 105, this.height - 30, 210, 20).build();
      UiTooltipSupport.apply(done);
      this.addRenderableWidget(done);
   }

   /**
    * Scroll resets to the top because each section has its own height.
    */
   private void switchSection(FreshBlocksConfigScreen.Section nextSection) {
      this.section = nextSection;
      this.scrollOffset = 0;
      this.init();
   }

   /**
    * Detailed block settings; every toggle and slider here saves at once. Returns the y just below
    * the last row, which init() uses for the scroll range.
    */
   private int initBlockSectionHard(int x, int y) {
      int w = 250;
      int x2 = x - 50;
      Button fresh = Button.builder(Component.literal(FreshBlocksConfig.INSTANCE.enabled ? "Fresh Blocks: ON" : "Fresh Blocks: OFF"), btn -> {
         FreshBlocksConfig.INSTANCE.enabled = !FreshBlocksConfig.INSTANCE.enabled;
         btn.setMessage(Component.literal(FreshBlocksConfig.INSTANCE.enabled ? "Fresh Blocks: ON" : "Fresh Blocks: OFF"));
         FreshBlocksConfig.save();
      }).bounds(x2, y, w, 20).build();
      UiTooltipSupport.apply(fresh);
      this.addRenderableWidget(fresh);
      y += ROW_GAP;

      // Slider positions are normalised to 0..1 with the same bounds the slider subclass uses when
      // writing back, so both pairs must match. Example: 8 chunks in 1..32 gives 7/31 ≈ 0.226.
      FreshBlocksConfigScreen$1 renderDist = new FreshBlocksConfigScreen$1(this, x2, y, w, 20, this.renderDistanceText(), this.toSliderValue(FreshBlocksConfig.INSTANCE.renderDistanceChunks, 1L, 32L));
      UiTooltipSupport.apply(renderDist);
      this.addRenderableWidget(renderDist);
      y += ROW_GAP;

      Button placement = ThrowPlacementButton.create(x2, y, w);
      UiTooltipSupport.apply(placement);
      this.addRenderableWidget(placement);
      y += ROW_GAP;

      ThrowDistanceSlider slider = new ThrowDistanceSlider(x2, y, w);
      UiTooltipSupport.apply(slider);
      this.addRenderableWidget(slider);
      y += ROW_GAP;

      Button furnaceSmoke = Button.builder(Component.literal(FreshBlocksConfig.INSTANCE.furnaceSmokeEnabled ? "Furnace Smoke: ON" : "Furnace Smoke: OFF"), btn -> {
         FreshBlocksConfig.INSTANCE.furnaceSmokeEnabled = !FreshBlocksConfig.INSTANCE.furnaceSmokeEnabled;
         btn.setMessage(Component.literal(FreshBlocksConfig.INSTANCE.furnaceSmokeEnabled ? "Furnace Smoke: ON" : "Furnace Smoke: OFF"));
         FreshBlocksConfig.save();
      }).bounds(x2, y, w, 20).build();
      UiTooltipSupport.apply(furnaceSmoke);
      this.addRenderableWidget(furnaceSmoke);
      y += ROW_GAP;

      FreshBlocksConfigScreen$2 smokeRadius = new FreshBlocksConfigScreen$2(this, x2, y, w, 20, this.furnaceSmokeRadiusText(), this.toSliderValue(FreshBlocksConfig.INSTANCE.furnaceSmokeScanRadius, 2L, 16L));
      UiTooltipSupport.apply(smokeRadius);
      this.addRenderableWidget(smokeRadius);
      y += ROW_GAP;

      FreshBlocksConfigScreen$3 smokeDensity = new FreshBlocksConfigScreen$3(this, x2, y, w, 20, this.furnaceSmokeDensityText(), this.toSliderValue(FreshBlocksConfig.INSTANCE.furnaceSmokeDensity, 1L, 3L));
      UiTooltipSupport.apply(smokeDensity);
      this.addRenderableWidget(smokeDensity);
      // Extra 8px before the particle rows. Header offsets in renderSectionHeaders are fixed
      // numbers, so moving rows here means changing them too.
      y += ROW_GAP + 8;

      Button particles = Button.builder(Component.literal(FreshBlocksConfig.INSTANCE.placementParticlesEnabled ? "Placement Particles: ON" : "Placement Particles: OFF"), btn -> {
         FreshBlocksConfig.INSTANCE.placementParticlesEnabled = !FreshBlocksConfig.INSTANCE.placementParticlesEnabled;
         btn.setMessage(Component.literal(FreshBlocksConfig.INSTANCE.placementParticlesEnabled ? "Placement Particles: ON" : "Placement Particles: OFF"));
         FreshBlocksConfig.save();
      }).bounds(x2, y, w, 20).build();
      UiTooltipSupport.apply(particles);
      this.addRenderableWidget(particles);
      y += ROW_GAP;

      Button particleMode = Button.builder(this.placementParticleModeText(), btn -> {
         FreshBlocksConfig.INSTANCE.placementParticleMode = this.nextPlacementParticleMode(FreshBlocksConfig.INSTANCE.placementParticleMode);
         btn.setMessage(this.placementParticleModeText());
         FreshBlocksConfig.save();
      }).bounds(x2, y, w, 20).build();
      UiTooltipSupport.apply(particleMode);
      this.addRenderableWidget(particleMode);
      y += ROW_GAP;

      FreshBlocksConfigScreen$4 particleDensity = new FreshBlocksConfigScreen$4(this, x2, y, w, 20, this.placementParticleDensityText(), this.toSliderValue(FreshBlocksConfig.INSTANCE.placementParticleDensity, 0L, 24L));
      UiTooltipSupport.apply(particleDensity);
      this.addRenderableWidget(particleDensity);
      y += ROW_GAP;

      FreshBlocksConfigScreen$5 particleSpread = new FreshBlocksConfigScreen$5(this, x2, y, w, 20, this.placementParticleSpreadText(), this.toSliderValueDouble(FreshBlocksConfig.INSTANCE.placementParticleSpread, 0.05, 1.25));
      UiTooltipSupport.apply(particleSpread);
      this.addRenderableWidget(particleSpread);
      y += ROW_GAP;

      FreshBlocksConfigScreen$6 particleSpeed = new FreshBlocksConfigScreen$6(this, x2, y, w, 20, this.placementParticleSpeedText(), this.toSliderValueDouble(FreshBlocksConfig.INSTANCE.placementParticleSpeed, 0.0, 0.12));
      UiTooltipSupport.apply(particleSpeed);
      this.addRenderableWidget(particleSpeed);
      y += ROW_GAP;

      Button rendererBackend = RendererBackendUi.createButton(this, x2, y, w);
      UiTooltipSupport.apply(rendererBackend);
      this.addRenderableWidget(rendererBackend);
      y += ROW_GAP;

      AnimationFpsSlider animFps = new AnimationFpsSlider(x2, y, w);
      UiTooltipSupport.apply(animFps);
      this.addRenderableWidget(animFps);
      y += ROW_GAP;

      VariationAmountSlider variationAmount = new VariationAmountSlider(x2, y, w);
      UiTooltipSupport.apply(variationAmount);
      this.addRenderableWidget(variationAmount);
      y += ROW_GAP;

      return y;
   }

   /**
    * Detailed fun settings. The anvil rows write FreshBlocksConfig while the others write
    * FreshBlocksFunConfig, so each toggle saves its own file.
    */
   private int initFanSectionHard(int x, int y) {
      int w = 250;
      int x2 = x - 50;
      Button fun = Button.builder(Component.literal(FreshBlocksFunConfig.INSTANCE.enabled ? "Fun Animations: ON" : "Fun Animations: OFF"), btn -> {
         FreshBlocksFunConfig.INSTANCE.enabled = !FreshBlocksFunConfig.INSTANCE.enabled;
         btn.setMessage(Component.literal(FreshBlocksFunConfig.INSTANCE.enabled ? "Fun Animations: ON" : "Fun Animations: OFF"));
         FreshBlocksFunConfig.save();
      }).bounds(x2, y, w, 20).build();
      UiTooltipSupport.apply(fun);
      this.addRenderableWidget(fun);
      y += ROW_GAP;

      Button anvil = Button.builder(Component.literal(FreshBlocksConfig.INSTANCE.anvilPressEnabled ? "Anvil Press: ON" : "Anvil Press: OFF"), btn -> {
         FreshBlocksConfig.INSTANCE.anvilPressEnabled = !FreshBlocksConfig.INSTANCE.anvilPressEnabled;
         btn.setMessage(Component.literal(FreshBlocksConfig.INSTANCE.anvilPressEnabled ? "Anvil Press: ON" : "Anvil Press: OFF"));
         FreshBlocksConfig.save();
      }).bounds(x2, y, w, 20).build();
      UiTooltipSupport.apply(anvil);
      this.addRenderableWidget(anvil);
      y += ROW_GAP;

      FreshBlocksConfigScreen$8 anvilDuration = new FreshBlocksConfigScreen$8(this, x2, y, w, 20, this.anvilPressDurationText(), this.toSliderValue(FreshBlocksConfig.INSTANCE.anvilPressDurationMs, 80L, 600L));
      UiTooltipSupport.apply(anvilDuration);
      this.addRenderableWidget(anvilDuration);
      y += ROW_GAP;

      Button notePulse = Button.builder(Component.literal(FreshBlocksFunConfig.INSTANCE.noteBlockPulseEnabled ? "Note Block Pulse: ON" : "Note Block Pulse: OFF"), btn -> {
         FreshBlocksFunConfig.INSTANCE.noteBlockPulseEnabled = !FreshBlocksFunConfig.INSTANCE.noteBlockPulseEnabled;
         btn.setMessage(Component.literal(FreshBlocksFunConfig.INSTANCE.noteBlockPulseEnabled ? "Note Block Pulse: ON" : "Note Block Pulse: OFF"));
         FreshBlocksFunConfig.save();
      }).bounds(x2, y, w, 20).build();
      UiTooltipSupport.apply(notePulse);
      this.addRenderableWidget(notePulse);
      y += ROW_GAP;

      FreshBlocksConfigScreen$9 notePulseSpeed = new FreshBlocksConfigScreen$9(this, x2, y, w, 20, this.notePulseDurationText(), this.toSliderValue(FreshBlocksFunConfig.INSTANCE.noteBlockPulseDurationMs, 120L, 1200L));
      UiTooltipSupport.apply(notePulseSpeed);
      this.addRenderableWidget(notePulseSpeed);
      y += ROW_GAP + 8;

      Button pop = Button.builder(Component.literal(FreshBlocksFunConfig.INSTANCE.armorStandPlacementEnabled ? "Armor Stand Pop: ON" : "Armor Stand Pop: OFF"), btn -> {
         FreshBlocksFunConfig.INSTANCE.armorStandPlacementEnabled = !FreshBlocksFunConfig.INSTANCE.armorStandPlacementEnabled;
         btn.setMessage(Component.literal(FreshBlocksFunConfig.INSTANCE.armorStandPlacementEnabled ? "Armor Stand Pop: ON" : "Armor Stand Pop: OFF"));
         FreshBlocksFunConfig.save();
      }).bounds(x2, y, w, 20).build();
      UiTooltipSupport.apply(pop);
      this.addRenderableWidget(pop);
      y += ROW_GAP;

      Button direction = Button.builder(Component.literal(FreshBlocksFunConfig.INSTANCE.directionalEntityPlacementAnimationEnabled ? "Directional Pop: ON" : "Directional Pop: OFF"), btn -> {
         FreshBlocksFunConfig.INSTANCE.directionalEntityPlacementAnimationEnabled = !FreshBlocksFunConfig.INSTANCE.directionalEntityPlacementAnimationEnabled;
         btn.setMessage(Component.literal(FreshBlocksFunConfig.INSTANCE.directionalEntityPlacementAnimationEnabled ? "Directional Pop: ON" : "Directional Pop: OFF"));
         FreshBlocksFunConfig.save();
      }).bounds(x2, y, w, 20).build();
      UiTooltipSupport.apply(direction);
      this.addRenderableWidget(direction);
      y += ROW_GAP;

      FreshBlocksConfigScreen$10 duration = new FreshBlocksConfigScreen$10(this, x2, y, w, 20, this.entityPlacementDurationText(), this.toSliderValue(FreshBlocksFunConfig.INSTANCE.entityPlacementDurationMs, 120L, 1200L));
      UiTooltipSupport.apply(duration);
      this.addRenderableWidget(duration);
      y += ROW_GAP;

      FreshBlocksConfigScreen$11 strength = new FreshBlocksConfigScreen$11(this, x2, y, w, 20, this.entityDirectionStrengthText(), this.toSliderValueDouble(FreshBlocksFunConfig.INSTANCE.entityPlacementDirectionStrength, 0.0, 1.2));
      UiTooltipSupport.apply(strength);
      this.addRenderableWidget(strength);
      y += ROW_GAP;

      FreshBlocksConfigScreen$12 uplift = new FreshBlocksConfigScreen$12(this, x2, y, w, 20, this.armorStandUpLiftText(), this.toSliderValueDouble(FreshBlocksFunConfig.INSTANCE.armorStandPlacementUpLift, 0.0, 0.5));
      UiTooltipSupport.apply(uplift);
      this.addRenderableWidget(uplift);
      y += ROW_GAP;

      return y;
   }

   @Override
   public void onClose() {
      FreshBlocksConfig.save();
      FreshBlocksFunConfig.save();
      this.openScreen(this.parent);
   }

   private void openScreen(Screen screen) {
      Minecraft.getInstance().gui.setScreen(screen);
   }

   /**
    * Both scroll signatures feed the same handler, so whichever one the base Screen declares gets
    * this behaviour.
    */
   public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
      return this.handleScroll(scrollY);
   }

   public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
      return this.handleScroll(scrollY);
   }

   /**
    * Moves 22px per wheel notch; positive scrollY moves the content back toward the top. Example:
    * scrollY 1.0 at offset 50 gives 28. Returns false when nothing moved.
    */
   private boolean handleScroll(double scrollY) {
      // Content fits the window, so scrolling is ignored.
      if (this.maxScroll <= 0) {
         return false;
      } else {
         int before = this.scrollOffset;
         this.scrollOffset -= (int)Math.round(scrollY * 22.0);
         if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
         }

         if (this.scrollOffset > this.maxScroll) {
            this.scrollOffset = this.maxScroll;
         }

         // Rebuilds only when the clamped offset actually changed, avoiding a rebuild at either
         // end of the range.
         if (before != this.scrollOffset) {
            this.init();
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * A filled square marks the active tab and a hollow one the others.
    */
   private String tabLabel(FreshBlocksConfigScreen.Section value, String text) {
      return (this.section == value ? "■ " : "□ ") + text;
   }

   final Component durationText() {
      double seconds = (double)FreshBlocksConfig.INSTANCE.durationMs / 1000.0;
      return Component.literal("Duration: " + String.format("%.2f", seconds) + "s");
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
      return Component.literal("Particle Type: " + this.placementParticleModeLabel(FreshBlocksConfig.INSTANCE.placementParticleMode));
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
    * Cycles mixed → block → smoke → mixed, ignoring case. Null or any unknown value restarts at
    * mixed.
    */
   private String nextPlacementParticleMode(String current) {
      if (current == null) {
         return "mixed";
      } else {
         String value = current.toLowerCase();
         switch (value) {
            case "mixed":
               return "block";
            case "block":
               return "smoke";
            default:
               return "mixed";
         }
      }
   }

   /**
    * Null or unknown modes display as Mixed, the same way nextPlacementParticleMode treats them.
    */
   private String placementParticleModeLabel(String mode) {
      if (mode == null) {
         return "Mixed";
      } else {
         String value = mode.toLowerCase();
         switch (value) {
            case "block":
               return "Block Dust";
            case "smoke":
               return "Smoke";
            default:
               return "Mixed";
         }
      }
   }

   final Component anvilPressDurationText() {
      return Component.literal("Anvil Press Speed: " + String.format("%.2f", (double)FreshBlocksConfig.INSTANCE.anvilPressDurationMs / 1000.0) + "s");
   }

   final Component notePulseDurationText() {
      return Component.literal("Note Pulse Speed: " + String.format("%.2f", (double)FreshBlocksFunConfig.INSTANCE.noteBlockPulseDurationMs / 1000.0) + "s");
   }

   final Component entityPlacementDurationText() {
      return Component.literal("Armor Stand Speed: " + String.format("%.2f", (double)FreshBlocksFunConfig.INSTANCE.entityPlacementDurationMs / 1000.0) + "s");
   }

   final Component entityDirectionStrengthText() {
      return Component.literal("Direction Strength: " + String.format("%.2f", FreshBlocksFunConfig.INSTANCE.entityPlacementDirectionStrength));
   }

   final Component armorStandUpLiftText() {
      return Component.literal("Up Lift: " + String.format("%.2f", FreshBlocksFunConfig.INSTANCE.armorStandPlacementUpLift));
   }

   /**
    * Maps a value in [min, max] to [0, 1]. Values outside the range give results outside [0, 1].
    * Equal bounds give a non-finite result because the division is done in double.
    */
   private double toSliderValue(long value, long min, long max) {
      return (double)(value - min) / (double)(max - min);
   }

   /**
    * Inverse of toSliderValue, rounded to the nearest whole unit. Example: 0.5 over 120..1200
    * gives 660.
    */
   final long fromSliderValue(double value, long min, long max) {
      return Math.round((double)min + value * (double)(max - min));
   }

   private double toSliderValueDouble(double value, double min, double max) {
      return (value - min) / (max - min);
   }

   /**
    * Unrounded inverse of toSliderValueDouble. Example: 0.5 over 0.0..1.2 gives 0.6.
    */
   final double fromSliderValueDouble(double value, double min, double max) {
      return min + value * (max - min);
   }

   private String animationModeLabel(AnimationMode value) {
      boolean selected = AnimationMode.fromId(FreshBlocksConfig.INSTANCE.animationMode) == value;
      return (selected ? "■ " : "□ ") + value.label;
   }

   /**
    * Saves at once and rebuilds so the square markers on the mode labels update.
    */
   private void selectAnimationMode(AnimationMode value, Button b) {
      FreshBlocksConfig.INSTANCE.animationMode = value.id;
      FreshBlocksConfig.save();
      this.init();
   }

   /**
    * Looping 2D sketch of the selected animation, drawn to the right of the card grid. Progress
    * comes from the wall clock, so the loop runs without any tick state.
    */
   private void renderAnimationPreview(GuiGraphicsExtractor graphics) {
      if (AnimationPreview1299.hasPreview(FreshBlocksConfig.INSTANCE.animationMode)) {
         AnimationMode mode = AnimationPreview1299.modeForPreview(FreshBlocksConfig.INSTANCE.animationMode);
         int x = this.width / 2 - 28 + 185;
         int y = 63;
         int w = 150;
         int h = 150;
         graphics.text(this.font, "2D Preview", x + 2, y, 14542838, true);
         int cx = x + w / 2;
         int by = y + h - 24;
         graphics.fill(x + 15, by, x + w - 15, by + 1, -6639924);
         // At least 250ms per loop, so very short durations don't turn the preview into flicker.
         long duration = Math.max(250L, FreshBlocksConfig.INSTANCE.durationMs);
         // Example: duration 400 and a clock of 1300 ms give elapsed 100, t 0.25 and easeOutCubic
         // 1 - 0.75³ ≈ 0.578.
         long elapsed = System.currentTimeMillis() % duration;
         float t = (float)elapsed / (float)duration;
         float eased = this.easeOutCubic(t);
         float strong = this.easeOutQuint(t);
         float pop = this.easeOutBackSafe(t);
         // A preview mode with no branch here draws nothing.
         if (mode == AnimationMode.AUTO) {
            this.drawAuto(graphics, cx, by, eased, t);
         } else if (mode == AnimationMode.SCALE) {
            this.drawScale(graphics, cx, by, eased);
         } else if (mode == AnimationMode.GROW_UP) {
            this.drawGrowUp(graphics, cx, by, eased);
         } else if (mode == AnimationMode.POP) {
            this.drawPop(graphics, cx, by, pop, t);
         } else if (mode == AnimationMode.DIRECTIONAL) {
            this.drawDirectional(graphics, cx, by, strong);
         } else if (mode == AnimationMode.FALL) {
            this.drawFall(graphics, cx, by, eased);
         } else if (mode == AnimationMode.HAND) {
            this.drawHand(graphics, cx, by, strong, t);
         } else if (mode == AnimationMode.PUSH) {
            this.drawPush(graphics, cx, by, eased, t);
         } else if (mode == AnimationMode.CARTOON) {
            this.drawCartoon(graphics, cx, by, pop, t);
         } else if (mode == AnimationMode.TOP_WOBBLE) {
            this.drawTopWobble(graphics, cx, by, eased, t);
         }
      }
   }

   /**
    * Scales from 68% to 100% of 56px. Example: eased 0 gives 38px and eased 1 gives 56px. The 8px
    * minimum keeps the drawBlock highlight.
    */
   private void drawAuto(GuiGraphicsExtractor graphics, int cx, int by, float eased, float raw) {
      int base = 56;
      int size = Math.max(8, (int)((float)base * (0.68F + 0.32F * eased)));
      // sin(raw·π) is 0 at both ends and 4px at the midpoint, so the bob starts and ends on the
      // ground line.
      int bob = (int)(Math.sin((double)raw * Math.PI) * 4.0);
      this.drawBlock(graphics, cx - size / 2, by - size - bob, size, size, -9061905, -3872513, -15126460);
   }

   private void drawScale(GuiGraphicsExtractor graphics, int cx, int by, float eased) {
      int base = 56;
      int size = Math.max(8, (int)((float)base * (0.68F + 0.32F * eased)));
      this.drawBlock(graphics, cx - size / 2, by - size, size, size, -8796172, -3084545, -15256505);
   }

   /**
    * Width grows from 48 to 56 while height rises from 6 to 56, anchored on the ground line.
    */
   private void drawGrowUp(GuiGraphicsExtractor graphics, int cx, int by, float eased) {
      int width = (int)(48.0F + 8.0F * eased);
      int height = Math.max(6, (int)(6.0F + 50.0F * eased));
      this.drawBlock(graphics, cx - width / 2, by - height, width, height, -8859226, -3673123, -14992848);
   }

   private void drawPop(GuiGraphicsExtractor graphics, int cx, int by, float eased, float raw) {
      int base = 56;
      // Overshoots through the eased pop plus a mid-point sine boost, capped at 1.1× (61px).
      int size = Math.max(8, (int)((float)base * Math.min(1.1F, 0.62F + 0.38F * eased + 0.09F * (float)Math.sin((double)raw * Math.PI))));
      int bob = (int)(Math.sin((double)raw * Math.PI) * 6.0);
      this.drawBlock(graphics, cx - size / 2, by - size - bob, size, size, -940438, -10838, -11851242);
   }

   /**
    * Slides in from 38px left of centre while scaling from 55% to 100%.
    */
   private void drawDirectional(GuiGraphicsExtractor graphics, int cx, int by, float eased) {
      int base = 56;
      int size = Math.max(8, (int)((float)base * (0.55F + 0.45F * eased)));
      int drift = (int)(38.0F * (1.0F - eased));
      this.drawBlock(graphics, cx - size / 2 - drift, by - size, size, size, -4944398, -1912577, -13360817);
      graphics.fill(cx - 52, by - 29, cx - 42, by - 27, -6639924);
      graphics.fill(cx - 44, by - 32, cx - 40, by - 24, -6639924);
   }

   /**
    * Drops from 48px above its resting place and is only slightly scaled, from 78% to 100%.
    */
   private void drawFall(GuiGraphicsExtractor graphics, int cx, int by, float eased) {
      int base = 56;
      int size = Math.max(8, (int)((float)base * (0.78F + 0.22F * eased)));
      int dropFrom = 48;
      int outsideOffset = (int)((float)dropFrom * (1.0F - eased));
      this.drawBlock(graphics, cx - size / 2, by - size - outsideOffset, size, size, -2454667, -15182, -11852512);
   }

   /**
    * Starts 42px right of and 12px below its resting place, arcing up to 9px mid-way before
    * settling.
    */
   private void drawHand(GuiGraphicsExtractor graphics, int cx, int by, float eased, float raw) {
      int base = 56;
      int size = Math.max(8, (int)((float)base * (0.55F + 0.45F * eased)));
      int dragOffset = (int)(42.0F * (1.0F - eased));
      int arc = (int)(Math.sin((double)raw * Math.PI) * 9.0);
      this.drawBlock(graphics, cx - size / 2 + dragOffset, by - size - arc + (int)(12.0F * (1.0F - eased)), size, size, -2047378, -6233, -11912424);
   }

   private void drawPush(GuiGraphicsExtractor graphics, int cx, int by, float eased, float raw) {
      int slide = (int)(20.0F * (1.0F - eased));
      // Squash-and-stretch that fades out over the animation
      float pulse = (float)Math.sin((double)raw * Math.PI) * 0.055F * (1.0F - raw * 0.35F);
      // Width and height move in opposite directions by pulse. Pulse is 0 at raw 0 and raw 1, so
      // the block settles at exactly 56×56.
      float widthMul = 0.965F + 0.035F * eased + pulse;
      float heightMul = 0.965F + 0.035F * eased - pulse;
      // The 12px floor keeps the shape from collapsing.
      int width = Math.max(12, (int)(56.0F * widthMul));
      int height = Math.max(12, (int)(56.0F * heightMul));
      this.drawBlock(graphics, cx - width / 2 + slide, by - height, width, height, -8996431, -4003100, -15123657);
   }

   private void drawCartoon(GuiGraphicsExtractor graphics, int cx, int by, float eased, float raw) {
      AnimationPreview1299.drawCartoonOrSpecial(graphics, cx, by, eased, raw, FreshBlocksConfig.INSTANCE.animationMode);
   }

   /**
    * The lid shakes sideways through 9 sine cycles per loop, with an amplitude of 7px that fades
    * to zero as eased reaches 1. The body is drawn 7px lower so the lid overlaps its top edge.
    */
   private void drawTopWobble(GuiGraphicsExtractor graphics, int cx, int by, float eased, float raw) {
      int width = 54;
      int height = Math.max(26, (int)(49.0F + 7.0F * eased));
      int x = cx - width / 2;
      int y = by - height;
      int wobble = (int)(Math.sin((double)raw * Math.PI * 18.0) * 7.0 * (1.0F - eased));
      this.drawBlock(graphics, x, y + 7, width, height - 7, -7429146, -3549958, -14208429);
      graphics.fill(x + wobble - 2, y - 2, x + width + wobble + 2, y + 11, -14208429);
      graphics.fill(x + wobble, y, x + width + wobble, y + 9, -7429146);
      graphics.fill(x + wobble + 3, y + 2, x + width + wobble - 3, y + 5, -3549958);
   }

   /**
    * Draws a 2px dark border, then the face, then a light inner L along the top and left edges.
    */
   private void drawBlock(GuiGraphicsExtractor graphics, int x, int y, int w, int h, int main, int light, int dark) {
      graphics.fill(x - 2, y - 2, x + w + 2, y + h + 2, dark);
      graphics.fill(x, y, x + w, y + h, main);
      // The highlight strips are inset 3px and are 3px thick, so they only fit when both sides
      // exceed 7px.
      if (w > 7 && h > 7) {
         graphics.fill(x + 3, y + 3, x + w - 3, y + 6, light);
         graphics.fill(x + 3, y + 3, x + 6, y + h - 3, light);
      }
   }

   private float easeOutCubic(float t) {
      float v = 1.0F - t;
      return 1.0F - v * v * v;
   }

   private float easeOutQuint(float t) {
      float v = 1.0F - t;
      return 1.0F - v * v * v * v * v;
   }

   /**
    * Back-style ease with a small overshoot: 0 at t=0, 1 at t=1, peaking at about 1.045 near
    * t≈0.65. The clamp to [0, 1.08] only matters for t outside [0, 1].
    */
   private float easeOutBackSafe(float t) {
      float c1 = 1.1F;
      float c3 = c1 + 1.0F;
      float value = 1.0F + c3 * (t - 1.0F) * (t - 1.0F) * (t - 1.0F) + c1 * (t - 1.0F) * (t - 1.0F);
      return Math.max(0.0F, Math.min(1.08F, value));
   }

   /**
    * Tabs sit 170px left of the content column, 28px apart. The mode toggle is 32px below the last
    * tab. Inactive tabs are drawn at 55% alpha.
    */
   private void addSectionTabs(int x, int y) {
      x -= 170;
      Button blockButton = Button.builder(Component.literal(this.tabLabel(FreshBlocksConfigScreen.Section.BLOCK, "Main")), btn -> this.switchSection(FreshBlocksConfigScreen.Section.BLOCK)).bounds(x, y, 108, 22).build();
      blockButton.setAlpha(this.section == FreshBlocksConfigScreen.Section.BLOCK ? 1.0F : 0.55F);
      UiTooltipSupport.apply(blockButton);
      this.addRenderableWidget(blockButton);
      Button animationButton = Button.builder(Component.literal(this.tabLabel(FreshBlocksConfigScreen.Section.ANIMATIONS, "Animations")), btn -> this.switchSection(FreshBlocksConfigScreen.Section.ANIMATIONS)).bounds(x, y + 28, 108, 22).build();
      animationButton.setAlpha(this.section == FreshBlocksConfigScreen.Section.ANIMATIONS ? 1.0F : 0.55F);
      UiTooltipSupport.apply(animationButton);
      this.addRenderableWidget(animationButton);
      Button fanButton = Button.builder(Component.literal(this.tabLabel(FreshBlocksConfigScreen.Section.FAN, "Fun")), btn -> this.switchSection(FreshBlocksConfigScreen.Section.FAN)).bounds(x, y + 56, 108, 22).build();
      fanButton.setAlpha(this.section == FreshBlocksConfigScreen.Section.FAN ? 1.0F : 0.55F);
      UiTooltipSupport.apply(fanButton);
      this.addRenderableWidget(fanButton);
      Button modeButton = Button.builder(Component.literal(this.hardMode ? "Mode: Hard" : "Mode: Simple"), btn -> this.toggleMenuMode()).bounds(x, y + 88, 108, 22).build();
      modeButton.setAlpha(this.hardMode ? 1.0F : 0.78F);
      UiTooltipSupport.apply(modeButton);
      this.addRenderableWidget(modeButton);
   }

   private void toggleMenuMode() {
      this.hardMode = !this.hardMode;
      // The two layouts differ in height, so the old offset may no longer fit.
      this.scrollOffset = 0;
      this.init();
   }

   private int initBlockSection(int x, int y) {
      return this.hardMode ? this.initBlockSectionHard(x, y) : this.initBlockSectionSimple(x, y);
   }

   /**
    * Compact block settings. Toggles here only change the in-memory config and rebuild to refresh
    * labels; saving waits for Done or onClose.
    */
   private int initBlockSectionSimple(int x, int y) {
      int w = 250;
      x -= 50;
      // Rows start 14px lower than in the hard layout, where the GENERAL header sits 12px above y.
      y += 14;
      Button fresh = Button.builder(Component.literal(FreshBlocksConfig.INSTANCE.enabled ? "Fresh Blocks: ON" : "Fresh Blocks: OFF"), btn -> {
         FreshBlocksConfig.INSTANCE.enabled = !FreshBlocksConfig.INSTANCE.enabled;
         this.init();
      }).bounds(x, y, w, 20).build();
      UiTooltipSupport.apply(fresh);
      this.addRenderableWidget(fresh);
      Button rendererBackend = RendererBackendUi.createButton(this, x, y + ROW_GAP, w);
      UiTooltipSupport.apply(rendererBackend);
      this.addRenderableWidget(rendererBackend);
      Button placement = ThrowPlacementButton.create(x, y + ROW_GAP * 2, w);
      UiTooltipSupport.apply(placement);
      this.addRenderableWidget(placement);
      // Skips past the rows placed at y + ROW_GAP and y + 2·ROW_GAP, then 26px more before the
      // next row.
      y += ROW_GAP * 2 + 26;
      Button furnaceSmoke = Button.builder(Component.literal(FreshBlocksConfig.INSTANCE.furnaceSmokeEnabled ? "Furnace Smoke: ON" : "Furnace Smoke: OFF"), btn -> {
         FreshBlocksConfig.INSTANCE.furnaceSmokeEnabled = !FreshBlocksConfig.INSTANCE.furnaceSmokeEnabled;
         this.init();
      }).bounds(x, y, w, 20).build();
      UiTooltipSupport.apply(furnaceSmoke);
      this.addRenderableWidget(furnaceSmoke);
      y += ROW_GAP;
      Button particles = Button.builder(Component.literal(FreshBlocksConfig.INSTANCE.placementParticlesEnabled ? "Placement Particles: ON" : "Placement Particles: OFF"), btn -> {
         FreshBlocksConfig.INSTANCE.placementParticlesEnabled = !FreshBlocksConfig.INSTANCE.placementParticlesEnabled;
         this.init();
      }).bounds(x, y, w, 20).build();
      UiTooltipSupport.apply(particles);
      this.addRenderableWidget(particles);
      y += ROW_GAP;
      return y;
   }

   private int initFanSection(int x, int y) {
      return this.hardMode ? this.initFanSectionHard(x, y) : this.initFanSectionSimple(x, y);
   }

   /**
    * Compact fun settings. As in the simple block layout, toggles are only saved by Done or
    * onClose.
    */
   private int initFanSectionSimple(int x, int y) {
      int w = 250;
      x -= 50;
      y += 14;
      Button fun = Button.builder(Component.literal(FreshBlocksFunConfig.INSTANCE.enabled ? "Fun Animations: ON" : "Fun Animations: OFF"), btn -> {
         FreshBlocksFunConfig.INSTANCE.enabled = !FreshBlocksFunConfig.INSTANCE.enabled;
         this.init();
      }).bounds(x, y, w, 20).build();
      UiTooltipSupport.apply(fun);
      this.addRenderableWidget(fun);
      y += ROW_GAP;
      Button handsMode = HandsModeButton.create(x, y, w);
      UiTooltipSupport.apply(handsMode);
      this.addRenderableWidget(handsMode);
      // The hands-mode row advances 26px, not ROW_GAP.
      y += 26;
      Button anvil = Button.builder(Component.literal(FreshBlocksConfig.INSTANCE.anvilPressEnabled ? "Anvil Press: ON" : "Anvil Press: OFF"), btn -> {
         FreshBlocksConfig.INSTANCE.anvilPressEnabled = !FreshBlocksConfig.INSTANCE.anvilPressEnabled;
         this.init();
      }).bounds(x, y, w, 20).build();
      UiTooltipSupport.apply(anvil);
      this.addRenderableWidget(anvil);
      y += ROW_GAP;
      Button notePulse = Button.builder(Component.literal(FreshBlocksFunConfig.INSTANCE.noteBlockPulseEnabled ? "Note Block Pulse: ON" : "Note Block Pulse: OFF"), btn -> {
         FreshBlocksFunConfig.INSTANCE.noteBlockPulseEnabled = !FreshBlocksFunConfig.INSTANCE.noteBlockPulseEnabled;
         this.init();
      }).bounds(x, y, w, 20).build();
      UiTooltipSupport.apply(notePulse);
      this.addRenderableWidget(notePulse);
      y += ROW_GAP + 26;
      Button armorStandPop = Button.builder(Component.literal(FreshBlocksFunConfig.INSTANCE.armorStandPlacementEnabled ? "Armor Stand Pop: ON" : "Armor Stand Pop: OFF"), btn -> {
         FreshBlocksFunConfig.INSTANCE.armorStandPlacementEnabled = !FreshBlocksFunConfig.INSTANCE.armorStandPlacementEnabled;
         this.init();
      }).bounds(x, y, w, 20).build();
      UiTooltipSupport.apply(armorStandPop);
      this.addRenderableWidget(armorStandPop);
      y += ROW_GAP;
      Button directional = Button.builder(Component.literal(FreshBlocksFunConfig.INSTANCE.directionalEntityPlacementAnimationEnabled ? "Directional Pop: ON" : "Directional Pop: OFF"), btn -> {
         FreshBlocksFunConfig.INSTANCE.directionalEntityPlacementAnimationEnabled = !FreshBlocksFunConfig.INSTANCE.directionalEntityPlacementAnimationEnabled;
         this.init();
      }).bounds(x, y, w, 20).build();
      UiTooltipSupport.apply(directional);
      this.addRenderableWidget(directional);
      y += ROW_GAP;
      return y;
   }

   @Override
   public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
      // Base rendering runs first, so the headers and the preview are drawn on top of it.
      super.extractRenderState(graphics, mouseX, mouseY, partialTick);
      this.renderSectionHeaders(graphics);
      if (this.section == FreshBlocksConfigScreen.Section.ANIMATIONS) {
         this.renderAnimationPreview(graphics);
      }
   }

   /**
    * Header positions are fixed offsets from the scrolled content top and must follow any row
    * changes in the init methods. The Animations header uses an absolute y and does not scroll.
    */
   private void renderSectionHeaders(GuiGraphicsExtractor graphics) {
      int x = this.width / 2 - 28 - 50;
      int y = 44 - this.scrollOffset;
      if (this.section == FreshBlocksConfigScreen.Section.BLOCK) {
         if (this.hardMode) {
            this.drawHeader(graphics, x, y - 12, "GENERAL", 250);
            this.drawHeader(graphics, x, y + 44, "FURNACE", 250);
            this.drawHeader(graphics, x, y + 132, "PLACEMENT PARTICLES", 250);
         } else {
            this.drawHeader(graphics, x, y, "GENERAL", 250);
            this.drawHeader(graphics, x, y + 54, "VISUAL EFFECTS", 250);
         }
      } else if (this.section == FreshBlocksConfigScreen.Section.ANIMATIONS) {
         this.drawHeader(graphics, x, 32, "PLACEMENT ANIMATION", 190);
      } else if (this.section == FreshBlocksConfigScreen.Section.FAN) {
         if (this.hardMode) {
            this.drawHeader(graphics, x, y - 12, "FUN SYSTEM", 250);
            this.drawHeader(graphics, x, y + 16, "BLOCK INTERACTIONS", 250);
            this.drawHeader(graphics, x, y + 136, "ENTITY PLACEMENT", 250);
         } else {
            this.drawHeader(graphics, x, y, "FUN SYSTEM", 250);
            this.drawHeader(graphics, x, y + 54, "BLOCK INTERACTIONS", 250);
            this.drawHeader(graphics, x, y + 136, "ENTITY PLACEMENT", 250);
         }
      }
   }

   private void drawHeader(GuiGraphicsExtractor graphics, int x, int y, String text, int width) {
      graphics.text(this.font, text, x, y, 11451345, true);
      // The rule starts after an estimated text width of 7px per character plus 12, capped at 112.
      // Example: FURNACE gives 61; PLACEMENT PARTICLES would give 145 and is capped.
      int lineStart = x + Math.min(112, 12 + text.length() * 7);
      // No rule is drawn when the label already reaches the header width.
      if (lineStart < x + width) {
         graphics.fill(lineStart, y + 5, x + width, y + 6, 1433107865);
      }
   }

   private int initAnimationsSection(int x, int y) {
      // Corrects the stored selection before the card labels compare against it.
      AnimationCatalog.ensureSelectionValid();
      FreshBlocksConfigScreen$7 duration = new FreshBlocksConfigScreen$7(this, x - 50, y, 190, 20, this.durationText(), this.toSliderValue(FreshBlocksConfig.INSTANCE.durationMs, 50L, 2000L));
      UiTooltipSupport.apply(duration);
      this.addRenderableWidget(duration);
      y += ROW_GAP + 8;
      int cardW = 72;
      int cardH = 24;
      int gap = 6;
      int count = 0;
      List<AnimationCatalog.Entry> entries = AnimationCatalog.visibleEntries();
      // Three 72px cards with two 6px gaps make a 228px row, matching the two 111px link buttons
      // plus their 6px gap.
      int rowW = cardW * 3 + gap * 2;
      // Shifts the grid 57px left of x.
      int startX = x - rowW / 4;

      for(AnimationCatalog.Entry entry : entries) {
         // Cards fill left to right, three per row.
         int row = count / 3;
         int col = count % 3;
         int cx = startX + col * (cardW + gap);
         int cy = y + row * (cardH + gap);
         String label = (AnimationCatalog.sameId(FreshBlocksConfig.INSTANCE.animationMode, entry.id) ? "■ " : "□ ") + entry.name;
         Button animButton = Button.builder(Component.literal(label), new AnimationSelectAction(this, entry.selectionId)).bounds(cx, cy, cardW, cardH).build();
         UiTooltipSupport.apply(animButton);
         this.addRenderableWidget(animButton);
         ++count;
      }

      // Example: 7 entries give 3 rows, so the action buttons start at y + 96. With no entries
      // they start at y + 6.
      int rows = (int)Math.ceil((double)count / 3.0);
      int actionY = y + rows * (cardH + gap) + 6;
      Button add = Button.builder(Component.literal("+ Add animation"), new AnimationAddAction(this)).bounds(startX, actionY, rowW, 20).build();
      UiTooltipSupport.apply(add);
      this.addRenderableWidget(add);
      Button open = Button.builder(Component.literal("Open animations folder"), new AnimationExternalAction(0)).bounds(startX, actionY + 28, 111, 20).build();
      open.setTooltip(Tooltip.create(Component.literal("Open the custom animations folder without creating a new animation file.")));
      open.setTooltipDelay(Duration.ofMillis(180L));
      this.addRenderableWidget(open);
      Button discord = Button.builder(Component.literal("Discord animations"), new AnimationExternalAction(1)).bounds(startX + 117, actionY + 28, 111, 20).build();
      discord.setTooltip(Tooltip.create(Component.literal("Open the FBA Discord to find and share custom animation packs.")));
      discord.setTooltipDelay(Duration.ofMillis(180L));
      this.addRenderableWidget(discord);
      VariationAmountSlider variation = new VariationAmountSlider(startX, actionY + 56, rowW);
      UiTooltipSupport.apply(variation);
      this.addRenderableWidget(variation);
      // Includes the variation slider row, so init() sees the full content height.
      return actionY + 84;
   }

   /**
    * Public hook that rebuilds the widgets from the current config.
    */
   public void fba$refresh() {
      this.init();
   }

   /**
    * The order of these constants has no effect on the tab order, which is fixed in
    * addSectionTabs.
    */
   private static enum Section {
      BLOCK,
      ANIMATIONS,
      FAN;
   }
}
