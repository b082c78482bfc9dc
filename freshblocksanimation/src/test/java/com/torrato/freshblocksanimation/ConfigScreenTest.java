/*
 * Drives a client through ClientRun scripts of screen, click, slide, scroll, type, widgets and
 * screenshot commands, then checks the printed output and the JSON files each action leaves in the
 * game's config directory. The helpers make a fresh game directory with an optional seed file,
 * read one key back from a saved file, match the before and after lines a click prints, and
 * rebuild the animation grid's order from widget lines. Later tests call private
 * FreshBlocksConfigScreen methods by reflection to check slider mapping and the particle-mode
 * cycle. The last test attaches AnimationUiSearchSupport to a minimal SearchScreen to check how
 * search ranks entries loaded from files written into the animations folder.
 */
package com.torrato.freshblocksanimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrato.freshblocksanimation.animation.json.AnimationCatalog;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** The options button and the settings screen's tabs and controls, as a user drives them through the console. */
class ConfigScreenTest {
    /**
     * File names under the game's config directory; value resolves them against
     * ClientRun.configDir.
     */
    private static final String MAIN = "fresh-blocks-animation.json";
    private static final String FUN = "fresh-blocks-animation-fun.json";
    /**
     * Script prefix that opens the options screen and then the mod's settings; ANIMATIONS adds a
     * click on the Animations tab.
     */
    private static final String OPEN = "screen options\nclick Fresh Blocks Animation\n";
    private static final String ANIMATIONS = OPEN + "click Animations\n";
    /**
     * Label prefixes for unselected and selected buttons, each a marker plus a space; grid and the
     * search test strip these two characters.
     */
    private static final String OFF = "\u25A1 ";
    private static final String ON = "\u25A0 ";

    /**
     * A null file gives a directory with no seed config, so the mod starts from its own defaults.
     */
    private static Path game(String name, String file, String json) throws Exception {
        Path dir = ClientRun.newGameDir(name);
        if (file != null) {
            Files.createDirectories(ClientRun.configDir(dir));
            Files.writeString(ClientRun.configDir(dir).resolve(file), json);
        }
        return dir;
    }

    /**
     * Parses the whole saved file and returns one key as a string, so booleans and numbers compare
     * as "true" or "17"; a missing key makes get return null and the call fail.
     */
    private static String value(Path game, String file, String key) throws Exception {
        JsonObject json = JsonParser.parseString(Files.readString(ClientRun.configDir(game).resolve(file))).getAsJsonObject();
        return json.get(key).getAsString();
    }

    /**
     * A click prints the old label and then, on the next line, the new one; the failure message
     * carries the pair and the whole output.
     */
    private static void assertClicked(String out, String before, String after) {
        assertTrue(out.contains("clicked \"" + before + "\"\nnow \"" + after + "\""), before + " -> " + after + " in\n" + out);
    }

    /** The grid's buttons (label after the marker) in screen order, the visible ones or all. */
    private static List<String> grid(String out, boolean visibleOnly) {
        // Captures the label after the marker, x, y (negative once the grid is scrolled up) and
        // the visible flag.
        Pattern button = Pattern.compile("widget button \"[\u25A0\u25A1] (.+?)\" x=(\\d+) y=(-?\\d+) .* visible=(\\w+) ");
        List<int[]> places = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String line : ClientRun.lines(out, "widget button \"")) {
            Matcher m = button.matcher(line);
            // Only buttons right of x=124 count, which leaves out the tab column, since its Main
            // button spans x=15 to 122 at width 108.
            if (m.find() && Integer.parseInt(m.group(2)) > 124 && (!visibleOnly || m.group(4).equals("true"))) {
                // Stores y, x and the index into names, so sorting by row and then by column puts
                // the labels back in screen order.
                places.add(new int[] {Integer.parseInt(m.group(3)), Integer.parseInt(m.group(2)), names.size()});
                names.add(m.group(1));
            }
        }
        places.sort(Comparator.<int[]>comparingInt(p -> p[0]).thenComparingInt(p -> p[1]));
        return places.stream().map(p -> names.get(p[2])).toList();
    }

    @Test
    void optionsButtonOpensTheSettingsAndCloseOrDoneSaveBothFiles() throws Exception {
        Path game = game("screen-open", null, null);
        // The first widgets dump lists the options screen, the second the settings screen with its
        // seven widgets.
        String out = ClientRun.run(game, "screen options\nwidgets\nclick Fresh Blocks Animation\nwidgets\nclick Fresh Blocks: ON\n");
        assertTrue(out.contains("widget button \"Fresh Blocks Animation...\" x=242 y=5 w=180 h=20 visible=true"), out);
        assertTrue(out.contains("screen: FreshBlocksConfigScreen\nwidgets: 7"), out);
        assertTrue(out.contains("widget button \"" + ON + "Main\" x=15 y=44 w=108 h=22 visible=true alpha=1.00"), out);
        assertClicked(out, "Fresh Blocks: ON", "Fresh Blocks: OFF");
        // Basic toggles are saved on leaving the screen only.
        assertEquals("true", value(game, MAIN, "enabled"));

        out = ClientRun.run(game, OPEN + "click Fresh Blocks: ON\nscreen close\nclick Fresh Blocks Animation\n"
                + "click Fun\nclick Fun Animations: OFF\nclick Done\n");
        // One options-screen line for the first opening, one after screen close and one after
        // Done, so both ways out return to the options screen.
        assertEquals(3, ClientRun.lines(out, "screen: OptionsScreen").size(), out);
        // The main toggle was saved by screen close and the Fun toggle by Done.
        assertEquals("false", value(game, MAIN, "enabled"));
        assertEquals("true", value(game, FUN, "enabled"));
    }

    @Test
    void basicAndAdvancedLayoutsToggleSlideScrollAndKeepTheMode() throws Exception {
        // A seeded distance of 16 on the 1 to 32 range shows on the slider as (16 - 1) / 31 =
        // 0.484.
        Path game = game("screen-layouts", MAIN, "{\"configVersion\": 9, \"renderDistanceChunks\": 16}");
        // Each toggle's label, the file and key it writes; every one is clicked from OFF to ON and
        // must end as true.
        String[][] toggles = {
            {"Fun Animations", FUN, "enabled"}, {"Throw Placement", MAIN, "throwPlacementEnabled"},
            {"Furnace Smoke", MAIN, "furnaceSmokeEnabled"}, {"Placement Particles", MAIN, "placementParticlesEnabled"},
            {"Anvil Press", MAIN, "anvilPressEnabled"}, {"Note Block Pulse", FUN, "noteBlockPulseEnabled"},
            {"Armor Stand Pop", FUN, "armorStandPlacementEnabled"}, {"Directional Pop", FUN, "directionalEntityPlacementAnimationEnabled"}};
        // Slider label, file, key, value at 0.5 in the file, label then.
        String[][] sliders = {
            {"Throw Distance", MAIN, "throwMinDistanceBlocks", "3.5", "3.5 blocks"},
            {"Furnace Smoke Radius", MAIN, "furnaceSmokeScanRadius", "9", "9 blocks"},
            {"Furnace Smoke Density", MAIN, "furnaceSmokeDensity", "2", "2"},
            {"Particle Count", MAIN, "placementParticleDensity", "12", "12"},
            {"Particle Spread", MAIN, "placementParticleSpread", "0.65", "0.65"},
            {"Particle Speed", MAIN, "placementParticleSpeed", "0.06", "0.060"},
            {"Anvil Press Speed", MAIN, "anvilPressDurationMs", "340", "0.34s"},
            {"Note Pulse Speed", FUN, "noteBlockPulseDurationMs", "660", "0.66s"},
            {"Armor Stand Speed", FUN, "entityPlacementDurationMs", "660", "0.66s"},
            {"Direction Strength", FUN, "entityPlacementDirectionStrength", "0.6", "0.60"},
            {"Up Lift", FUN, "armorStandPlacementUpLift", "0.25", "0.25"}};
        // The Fun tab is longer than the screen: each group is reached by scrolling on.
        String fun = "click Fun\n" + "click %s: OFF\nclick %s: OFF\nslide %s 0.5\nclick %s: OFF\nslide %s 0.5\nslide %s 0.5\nclick %s: OFF\n"
                .formatted(toggles[0][0], toggles[1][0], sliders[0][0], toggles[2][0], sliders[1][0], sliders[2][0], toggles[3][0])
                + "scroll -8\nclick Particle Type\nslide %s 0.5\nslide %s 0.5\nslide %s 0.5\nclick %s: OFF\nslide %s 0.5\n"
                .formatted(sliders[3][0], sliders[4][0], sliders[5][0], toggles[4][0], sliders[6][0])
                + "scroll -8\nclick %s: OFF\nslide %s 0.5\nclick %s: OFF\nclick %s: OFF\nslide %s 0.5\nslide %s 0.5\n"
                .formatted(toggles[5][0], sliders[7][0], toggles[6][0], toggles[7][0], sliders[8][0], sliders[9][0])
                + "scroll -100\nscroll -1\nslide Up Lift 0.5\nscroll 100\nscroll 1\n";
        // Mode: Basic is clicked once, turning the screen to Advanced before any slide; 0.5 on the
        // 1 to 32 distance range lands on 17 chunks.
        String out = ClientRun.run(game, OPEN + "click Mode: Basic\nwidgets\nslide Animation Distance 0.5\nclick Fresh Blocks: ON\n" + fun);
        // No scripted command may have reported an error.
        assertFalse(out.contains("error:"), out);
        assertTrue(out.contains("\"Animation Distance: 16 chunks\" x=135 y=72 w=250 h=20") && out.contains(" value=0.484\n"), out);
        assertTrue(out.contains("slid \"Animation Distance: 17 chunks\" value=0.500"), out);
        assertClicked(out, "Fresh Blocks: ON", "Fresh Blocks: OFF");
        assertClicked(out, "Particle Type: Mixed", "Particle Type: Block Dust");
        // Scrolling -100 reaches the bottom, so a further -1 is not handled; scrolling back up,
        // 100 reaches the top and a further 1 is not handled.
        assertTrue(out.contains("scrolled -100 handled\nscrolled -1 not handled") && out.contains("scrolled 100 handled\nscrolled 1 not handled"), out);
        // The client quits without leaving the screen: Advanced saved every change at once.
        assertEquals("true", value(game, MAIN, "hardMode"));
        assertEquals("false", value(game, MAIN, "enabled"));
        assertEquals("17", value(game, MAIN, "renderDistanceChunks"));
        assertEquals("block", value(game, MAIN, "placementParticleMode"));
        // Each toggle flips from OFF to ON and lands as true in its own file, main or fun.
        for (String[] toggle : toggles) {
            assertClicked(out, toggle[0] + ": OFF", toggle[0] + ": ON");
            assertEquals("true", value(game, toggle[1], toggle[2]), toggle[0]);
        }
        // At 0.5 each slider shows its listed label and the file holds its listed value, e.g.
        // Anvil Press Speed writes 340 ms and shows 0.34s.
        for (String[] slider : sliders) {
            assertTrue(out.contains("slid \"" + slider[0] + ": " + slider[4] + "\" value=0.500"), slider[0] + " in\n" + out);
            assertEquals(slider[3], value(game, slider[1], slider[2]), slider[0]);
        }

        // The next opening keeps Advanced; Basic toggles flip their labels and save only on leaving.
        out = ClientRun.run(game, OPEN + "widgets\nclick Mode: Advanced\nclick Fun\nclick Furnace Smoke: ON\n"
                + "scroll -100\nscroll -1\nclick Directional Pop: ON\nscroll 100\nscroll 1\n");
        assertTrue(out.contains("widget button \"Mode: Advanced\""), out);
        assertClicked(out, "Furnace Smoke: ON", "Furnace Smoke: OFF");
        assertClicked(out, "Directional Pop: ON", "Directional Pop: OFF");
        assertTrue(out.contains("scrolled -100 handled\nscrolled -1 not handled") && out.contains("scrolled 100 handled\nscrolled 1 not handled"), out);
        // Clicking Mode: Advanced switched back to Basic and hardMode false is already on disk,
        // while the two toggles turned OFF still read true because this run quits without leaving
        // the screen.
        assertEquals("false", value(game, MAIN, "hardMode"));
        assertEquals("true", value(game, MAIN, "furnaceSmokeEnabled"));
        assertEquals("true", value(game, FUN, "directionalEntityPlacementAnimationEnabled"));
    }

    @Test
    void animationGridSelectionIsSavedAndUsedByTheNextPlacement() throws Exception {
        // A 2000 ms duration keeps the placed block mid-animation when its frame is drawn, so its
        // scale is still uneven.
        Path game = game("screen-grid", MAIN, "{\"configVersion\": 9, \"durationMs\": 2000}");
        // Two closes leave the settings screen and then the options screen before the block is
        // set, ticked and drawn.
        String out = ClientRun.run(game, ANIMATIONS + "widgets\nclick Grow Up\nscreen close\nscreen close\n"
                + "set 0 64 -3 minecraft:stone\ntick\nframe\ndisplays\n");
        // The expected grid is Random plus the name of every animation file not marked internal;
        // Auto is not added here, so one of those files must supply it.
        List<String> expected = new ArrayList<>(List.of("Random"));
        try (var files = Files.newDirectoryStream(ClientRun.configDir(game).resolve("animations"), "*.json")) {
            for (Path file : files) {
                JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                if (!json.has("internal")) expected.add(json.get("name").getAsString());
            }
        }
        List<String> shown = grid(out, true);
        // Auto and Random lead the grid whatever the other names sort to.
        assertEquals(List.of("Auto", "Random"), shown.subList(0, 2));
        assertEquals(expected.stream().sorted().toList(), shown.stream().sorted().toList());
        // split with limit -1 keeps trailing pieces, so the piece count minus one counts selected
        // Scale buttons: exactly one, the default mode, before Grow Up is clicked.
        assertEquals(1, out.split("widget button \"" + ON + "Scale\"", -1).length - 1, out);
        assertClicked(out, OFF + "Grow Up", ON + "Grow Up");
        assertEquals("grow_up", value(game, MAIN, "animationMode"));
        // Grow Up rises from the ground: the height lags behind the width, which a plain scale would not.
        Matcher scale = Pattern.compile("kind=block block=minecraft:stone .* scale=([\\d.]+),([\\d.]+),").matcher(out);
        assertTrue(scale.find(), out);
        // The y scale must trail the x scale by more than 0.05, e.g. 0.70 against 0.80 passes.
        assertTrue(Double.parseDouble(scale.group(2)) < Double.parseDouble(scale.group(1)) - 0.05, scale.group());
    }

    @Test
    void searchKeepsAutoAndRandomFirstAndHidesWhatDoesNotMatch() throws Exception {
        // Typing gro leaves only Grow Up visible besides Auto and Random, while more than ten
        // buttons stay in the widget list, hidden.
        String out = ClientRun.run(game("screen-search", null, null), ANIMATIONS + "type gro\nwidgets\n");
        assertTrue(out.contains("typed \"gro\": \"gro\""), out);
        assertEquals(List.of("Auto", "Random", "Grow Up"), grid(out, true));
        assertTrue(grid(out, false).size() > 10, out);
    }

    @Test
    void addFolderAndMoreAnimationsGoToTheDesktopOpener() throws Exception {
        Path game = game("screen-add", null, null);
        // A script named xdg-open is placed first on PATH; it appends each argument it gets to
        // opened.txt, so the client's open requests can be counted.
        Path bin = Files.createDirectories(game.resolve("bin"));
        Path opened = game.resolve("opened.txt");
        Files.writeString(bin.resolve("xdg-open"), "#!/bin/sh\necho \"$1\" >> \"" + opened + "\"\n");
        bin.resolve("xdg-open").toFile().setExecutable(true);
        // Adding twice creates fresh_animation.json and then fresh_animation_2.json, both named
        // Fresh Animation in the grid.
        String out = ClientRun.run(game, Map.of("PATH", bin + ":" + System.getenv("PATH")), ANIMATIONS
                + "scroll -5\nclick + Add animation\nclick + Add animation\nscroll -3\nclick Open animations folder\nclick More Animations\nwidgets\n");
        Path animations = ClientRun.configDir(game).resolve("animations");
        assertTrue(Files.exists(animations.resolve("fresh_animation.json")) && Files.exists(animations.resolve("fresh_animation_2.json")));
        assertEquals(2, grid(out, true).stream().filter("Fresh Animation"::equals).count(), out);
        assertTrue(out.contains("fresh_animation_2"), out);
        List<String> calls = List.of();
        // The opener runs outside the client, so the file is polled every 100 ms for up to ten
        // seconds until four lines appear.
        for (int i = 0; i < 100 && calls.size() < 4; i++) {
            Thread.sleep(100);
            calls = Files.exists(opened) ? Files.readAllLines(opened) : List.of();
        }
        String folder = animations.toAbsolutePath().normalize().toString();
        // Each add and the folder button open the animations folder, three calls in all, and More
        // Animations opens one web address; sorting makes the order of these calls irrelevant.
        assertEquals(List.of(folder, folder, folder, "https://mod-site.example"), calls.stream().sorted().toList(), out);
    }

    @Test
    void variationAndFpsSlidersWriteTheirFiles() throws Exception {
        Path game = game("screen-sliders", null, null);
        // Variation and FPS sit further down the tab, hence the scroll; each writes its own file
        // rather than the main config.
        String out = ClientRun.run(game, ANIMATIONS + "scroll -10\nslide Variation 0.5\nslide Animation FPS 0.5\n");
        assertTrue(out.contains("slid \"Variation: 50%\"") && out.contains("slid \"Animation FPS: 61\""), out);
        assertEquals("50", value(game, "variation.json", "variationPercent"));
        assertEquals("61", value(game, "performance.json", "animationFps"));
    }

    @Test
    void previewOfTheSelectedAnimationIsDrawn() throws Exception {
        // Grow Up is preselected, so the preview shows it without any click.
        Path game = game("screen-preview", MAIN, "{\"configVersion\": 9, \"animationMode\": \"grow_up\"}");
        String out = ClientRun.run(game, ANIMATIONS + "screenshot shot.png\n");
        assertTrue(out.contains("screenshot shot.png "), out);
        BufferedImage image = ImageIO.read(game.resolve("shot.png").toFile());
        int growUp = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int rgb = image.getRGB(x, y) & 0xFFFFFF;
                // The mask drops alpha so only RGB is compared; pixels in either of two preview
                // colours are counted, and more than 100 must be found.
                if (rgb == 0x78D1A6 || rgb == 0xC7F3DD) growUp++;
            }
        }
        assertTrue(growUp > 100, "grow-up preview pixels: " + growUp);
    }

    @Test
    void rendererButtonStaysLegacyWithoutGeckoLib() throws Exception {
        // A saved geckolib backend with no GeckoLib loaded; pressing the button keeps the Legacy
        // label and rewrites the file to legacy.
        Path game = game("screen-renderer", "renderer.json", "{\"backend\": \"geckolib\"}");
        String out = ClientRun.run(game, OPEN + "click Renderer\n");
        assertClicked(out, "Renderer: Legacy (GeckoLib missing)", "Renderer: Legacy (GeckoLib missing)");
        assertEquals("legacy", value(game, "renderer.json", "backend"));
    }

    @Test
    void sliderValuesMapBothWays() throws Exception {
        // Built with a null parent and never opened; only its mapping methods are called.
        FreshBlocksConfigScreen screen = new FreshBlocksConfigScreen(null);
        Method to = FreshBlocksConfigScreen.class.getDeclaredMethod("toSliderValue", long.class, long.class, long.class);
        Method toDouble = FreshBlocksConfigScreen.class.getDeclaredMethod("toSliderValueDouble", double.class, double.class, double.class);
        to.setAccessible(true);
        toDouble.setAccessible(true);
        // Every integer in each range must survive the trip to the slider and back, so rounding
        // never shifts a value, even in short ranges such as 1 to 3.
        for (long[] range : new long[][] {{1, 32}, {2, 16}, {1, 3}, {0, 24}, {80, 600}, {120, 1200}, {50, 2000}}) {
            for (long v = range[0]; v <= range[1]; v++) {
                assertEquals(v, screen.fromSliderValue((double) to.invoke(screen, v, range[0], range[1]), range[0], range[1]));
            }
        }
        assertEquals(17, screen.fromSliderValue(0.5, 1, 32));
        // 0.65 in the 0.05 to 1.25 range is (0.65 - 0.05) / 1.2 = 0.5, and the reverse gives 0.65
        // back.
        assertEquals(0.5, (double) toDouble.invoke(screen, 0.65, 0.05, 1.25), 1e-9);
        assertEquals(0.65, screen.fromSliderValueDouble(0.5, 0.05, 1.25), 1e-9);
        // A value at a zero minimum must come back as exactly 0.0.
        assertEquals(0.0, screen.fromSliderValueDouble((double) toDouble.invoke(screen, 0.0, 0.0, 0.12), 0.0, 0.12), 1e-9);
    }

    @Test
    void particleModeCyclesMixedBlockSmoke() throws Exception {
        FreshBlocksConfigScreen screen = new FreshBlocksConfigScreen(null);
        Method next = FreshBlocksConfigScreen.class.getDeclaredMethod("nextPlacementParticleMode", String.class);
        Method label = FreshBlocksConfigScreen.class.getDeclaredMethod("placementParticleModeLabel", String.class);
        next.setAccessible(true);
        label.setAccessible(true);
        List<String> seen = new ArrayList<>();
        String mode = "mixed";
        // Three steps from mixed must go to block, then smoke, then mixed again, each with its
        // label.
        for (int i = 0; i < 3; i++) {
            mode = (String) next.invoke(screen, mode);
            seen.add(mode + "=" + label.invoke(screen, mode));
        }
        assertEquals(List.of("block=Block Dust", "smoke=Smoke", "mixed=Mixed"), seen);
        // BLOCK advances like block, so matching ignores case; null and unknown modes restart the
        // cycle at mixed, and an unknown mode is labelled Mixed.
        assertEquals("smoke", next.invoke(screen, "BLOCK"));
        assertEquals("mixed", next.invoke(screen, (Object) null));
        assertEquals("mixed", next.invoke(screen, "fog"));
        assertEquals("Mixed", label.invoke(screen, "fog"));
    }

    /** What the search support reaches on a screen: its font, widget list and addRenderableWidget. */
    static final class SearchScreen {
        final Font font = new Font();
        final List<AbstractWidget> widgets = new ArrayList<>();

        void addRenderableWidget(AbstractWidget widget) {
            widgets.add(widget);
        }
    }

    @Test
    void searchRanksExactThenPrefixThenSubstringAfterAutoAndRandom() throws Exception {
        // Deletes every file in the mod's animations folder, so the catalog holds only the five
        // entries written below.
        Path dir = Files.createDirectories(FreshBlocksPaths.modDir().resolve("animations"));
        try (var old = Files.list(dir)) {
            for (Path file : old.toList()) Files.delete(file);
        }
        // Each pair is an id and a name; the Auto name closes its quote early to add an internal
        // flag to the JSON. Zeta's name is the exact query gro, so it ranks ahead of prefix match
        // Grow Up and substring match Agro, while Pop matches nothing.
        String[][] animations = {{"fba:auto", "Auto\", \"internal\": true"}, {"custom:agro", "Agro"}, {"fba:grow_up", "Grow Up"},
            {"fba:pop", "Pop"}, {"gro", "Zeta"}};
        for (String[] a : animations) {
            // Colons become underscores in file names, so fba:grow_up is written as
            // fba_grow_up.json.
            Files.writeString(dir.resolve(a[0].replace(':', '_') + ".json"), "{\"id\": \"" + a[0] + "\", \"name\": \"" + a[1] + "\"}");
        }
        SearchScreen screen = new SearchScreen();
        // attach adds the search box as the first widget, which the cast below relies on.
        AnimationUiSearchSupport.attach(screen, 185, 80);
        EditBox box = (EditBox) screen.widgets.get(0);
        // One 72 by 24 button per visible catalog entry, labelled like the real grid, so the box
        // can reorder and hide them.
        for (AnimationCatalog.Entry entry : AnimationCatalog.visibleEntries()) {
            screen.widgets.add(Button.builder(Component.literal(OFF + entry.name), b -> { }).bounds(0, 0, 72, 24).build());
        }
        box.setValue("gro");
        List<String> order = screen.widgets.stream().filter(w -> w instanceof Button && w.visible)
                .sorted(Comparator.comparingInt(AbstractWidget::getY).thenComparingInt(AbstractWidget::getX))
                .map(w -> w.getMessage().getString().substring(2)).toList();
        box.setValue("");
        // Auto and Random stay first, then the exact, prefix and substring matches; Pop is hidden.
        assertEquals(List.of("Auto", "Random", "Zeta", "Grow Up", "Agro"), order);
    }
}
