/*
 * Lists the animation JSON files in the mod's animations folder for the selection UI, keeps the
 * configured selection pointing at one of them, and creates new template files. Each file is read
 * as plain text, and regexes pull out the first "id" and "name" strings instead of parsing the
 * full JSON. Files flagged "internal": true are hidden unless their id normalizes to auto. The
 * list puts auto first, then sorts by name, and goes through RandomAnimationSupport.decorate.
 * ensureSelectionValid and the template writer both start from this same scan.
 */
package com.torrato.freshblocksanimation.animation.json;

import com.torrato.freshblocksanimation.FreshBlocksConfig;
import com.torrato.freshblocksanimation.FreshBlocksPaths;

import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Scans editable animation JSON files for the animation selection UI. */
public final class AnimationCatalog {
    private AnimationCatalog() {}

    /**
     * One selectable animation file: its raw id, the value to store when it is picked, the label
     * to show and the file it came from.
     */
    public static final class Entry {
        public final String id;         // identity stored in config/runtime
        public final String selectionId; // value stored as the selected animation
        public final String name;       // display name from JSON, falling back to the id
        public final Path file;

        Entry(String id, String selectionId, String name, Path file) {
            this.id = id; this.selectionId = selectionId; this.name = name; this.file = file;
        }
    }

    /**
     * Rescans the folder on every call. The folder is created if missing, so a first run returns
     * an empty list rather than failing.
     */
    public static List<Entry> visibleEntries() {
        List<Entry> out = new ArrayList<>();
        Path dir = FreshBlocksPaths.modDir().resolve("animations");
        try {
            Files.createDirectories(dir);
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.json")) {
                for (Path p : stream) {
                    try {
                        String text = Files.readString(p, StandardCharsets.UTF_8);
                        String id = capture(ID, text, "");
                        if (id.isBlank()) continue;
                        String norm = normalize(id);
                        // Files marked internal stay out of the list, but the auto animation is
                        // always offered even when it carries that flag.
                        if (INTERNAL.matcher(text).find() && !norm.equals("auto")) continue;
                        String name = capture(NAME, text, id);
                        if (norm.equals("auto")) name = "Auto";
                        // Ids under the fba: namespace are stored bare, while others keep their
                        // namespace: "FBA:Pop" stores "pop", but "custom:fresh_animation" is
                        // stored as written.
                        String sel = id.toLowerCase(Locale.ROOT).startsWith("fba:") ? norm : id;
                        out.add(new Entry(id, sel, name, p));
                    } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable ignored) {}
        // Auto sorts before everything else, and the remaining entries sort by display name,
        // ignoring case.
        out.sort((a, b) -> {
            boolean aIsAuto = normalize(a.id).equals("auto");
            boolean bIsAuto = normalize(b.id).equals("auto");
            if (aIsAuto != bIsAuto) return aIsAuto ? -1 : 1;
            return a.name.compareToIgnoreCase(b.name);
        });
        return RandomAnimationSupport.decorate(out);
    }

    /**
     * Compares ids after normalizing, so "fba:Pop" and " pop" count as the same animation.
     */
    public static boolean sameId(String a, String b) {
        return normalize(a).equals(normalize(b));
    }

    public static void ensureSelectionValid() {
        List<Entry> entries = visibleEntries();
        // With no files at all, the configured mode is left as it is.
        if (entries.isEmpty()) return;
        String configured = FreshBlocksConfig.INSTANCE.animationMode;
        // The configured value is matched against each raw id through sameId, so a namespaced or
        // bare form both count as valid.
        for (Entry e : entries) if (sameId(configured, e.id)) return;

        // Falls back to the first entry when no auto file exists, then prefers auto wherever
        // decorate placed it.
        Entry auto = entries.get(0);
        for (Entry e : entries) if (normalize(e.id).equals("auto")) { auto = e; break; }
        FreshBlocksConfig.INSTANCE.animationMode = auto.selectionId;
        FreshBlocksConfig.save();
    }

    public static void createTemplateAndOpenFolder() {
        Path dir = FreshBlocksPaths.modDir().resolve("animations");
        try {
            Files.createDirectories(dir);
            int i = 1;
            Path p;
            String base;
            do {
                // Takes the first free name: fresh_animation.json, then fresh_animation_2.json, _3
                // and so on. The base name also becomes the custom: id inside the file.
                base = i == 1 ? "fresh_animation" : "fresh_animation_" + i;
                p = dir.resolve(base + ".json");
                i++;
            } while (Files.exists(p));
            String json = """
            {
              \"format\": 1,
              \"id\": \"custom:%s\",
              \"name\": \"Fresh Animation\",
              \"transform\": {
                \"scale\": { \"x\": \"0.65 + 0.35 * easeOutQuint(t)\", \"y\": \"0.65 + 0.35 * easeOutQuint(t)\", \"z\": \"0.65 + 0.35 * easeOutQuint(t)\" },
                \"position\": { \"x\": 0, \"y\": \"sin(t * PI) * 0.10\", \"z\": 0 },
                \"rotation\": { \"x\": 0, \"y\": 0, \"z\": 0 }
              }
            }
            """.formatted(base);
            // CREATE_NEW throws if the file appeared after the exists check. The catch then still
            // opens the folder.
            Files.writeString(p, json, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
            // Reloads the registry right away so the new id can be used without waiting for the
            // file watcher.
            ModularAnimationRegistry.reload();
            FreshBlocksPaths.openFolder(dir);
        } catch (Throwable t) {
            System.err.println("[FBA animations] Could not create animation template: " + t.getMessage());
            FreshBlocksPaths.openFolder(dir);
        }
    }

    /**
     * Captures the first "id" string anywhere in the text, even inside a nested object. The value
     * can't contain a double quote.
     */
    private static final Pattern ID = Pattern.compile("\\\"id\\\"\\s*:\\s*\\\"([^\\\"]+)\\\"");
    private static final Pattern NAME = Pattern.compile("\\\"name\\\"\\s*:\\s*\\\"([^\\\"]+)\\\"");
    private static final Pattern INTERNAL = Pattern.compile("\\\"internal\\\"\\s*:\\s*true", Pattern.CASE_INSENSITIVE);

    /**
     * Returns group 1 of the first match, or def when the pattern doesn't occur.
     */
    private static String capture(Pattern p, String text, String def) {
        Matcher m = p.matcher(text);
        return m.find() ? m.group(1) : def;
    }

    /**
     * Trims and lowercases, then drops everything up to and including the first colon:
     * "Custom:Fresh" gives "fresh".
     */
    private static String normalize(String id) {
        if (id == null) return "";
        String s = id.trim().toLowerCase(Locale.ROOT);
        int idx = s.indexOf(':');
        return idx >= 0 ? s.substring(idx + 1) : s;
    }
}
