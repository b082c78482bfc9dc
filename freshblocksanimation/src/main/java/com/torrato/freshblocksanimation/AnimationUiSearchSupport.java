/*
 * Uses reflection against the client GUI classes to put a search box over a screen's animation
 * buttons and re-lay them out as the query changes. attach builds the box and records the grid
 * origin in static fields. layout, run from the box's responder and from applyCurrent, then does
 * the work. It matches Button labels against catalog entries, filters and orders them, places them
 * three per row, hides the rest and moves the footer buttons below the last row. query, gridX and
 * gridY are shared by every screen and outlive it, so attach must run for a screen before its
 * layout uses the right origin.
 */
package com.torrato.freshblocksanimation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Adds a search box above the animation buttons of a screen and lays out the matching
 * buttons in a grid. Everything is done through reflection.
 */
public final class AnimationUiSearchSupport {
    /**
     * Survives closing and reopening the screen; attach puts it back into the new box.
     */
    private static String query = "";
    private static int gridX;
    private static int gridY;
    private static final int COLS = 3;
    private static final int HEADER_TO_GRID_GAP = 26;
    private static final int BUTTON_W = 72;
    private static final int BUTTON_H = 24;
    private static final int GAP = 6;
    private static final int STEP_X = BUTTON_W + GAP;
    private static final int STEP_Y = BUTTON_H + GAP;
    /**
     * 3 * 78 - 6 = 228 px, the span of three buttons without a trailing gap. The search box uses
     * the same width.
     */
    private static final int GRID_W = COLS * STEP_X - GAP;

    private AnimationUiSearchSupport() {
    }

    /**
     * Returns the y where the grid starts: buttonY + 26 when the box was added, or buttonY when
     * anything failed.
     */
    public static int attach(Object screen, int buttonX, int buttonY) {
        gridX = buttonX - 57;
        gridY = buttonY + HEADER_TO_GRID_GAP;

        try {
            // Takes the first field of type Font found walking from the screen's class upward. If
            // there is none, it throws into the catch below.
            Object font = findFieldByType(screen, "net.minecraft.client.gui.Font");
            Class<?> component = Class.forName("net.minecraft.network.chat.Component");

            Method literal = component.getMethod("literal", String.class);
            Object title = literal.invoke(null, "Search animations");
            Object hint = literal.invoke(null, "Search animations...");

            Class<?> editBoxClass = Class.forName("net.minecraft.client.gui.components.EditBox");

            Constructor<?> ctor = null;
            // The constructor is chosen by shape only: six parameters with ints at positions 1 to
            // 4. The first match wins, and its first and last parameter types are not checked.
            for (Constructor<?> c : editBoxClass.getConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                if (p.length == 6
                        && p[1] == int.class
                        && p[2] == int.class
                        && p[3] == int.class
                        && p[4] == int.class) {
                    ctor = c;
                    break;
                }
            }
            if (ctor == null) {
                throw new NoSuchMethodException("EditBox(Font,x,y,w,h,Component)");
            }

            // The search box sits at the original row; the grid starts below it.
            Object box = ctor.newInstance(font, gridX, buttonY, GRID_W, 18, title);

            invokeIf(box, "setHint", new Class<?>[]{component}, new Object[]{hint});
            invokeIf(box, "setMaxLength", new Class<?>[]{int.class}, new Object[]{64});

            // Refills the box so a reopened screen shows the same filter as before.
            if (!query.isEmpty()) {
                editBoxClass.getMethod("setValue", String.class).invoke(box, query);
            }

            // Each edit stores the text, with null treated as empty, and re-lays out the screen
            // captured at attach time.
            editBoxClass.getMethod("setResponder", Consumer.class).invoke(box, (Consumer<String>) text -> {
                query = text == null ? "" : text;
                layout(screen);
            });

            addWidget(screen, box);
            return gridY;
        } catch (Throwable t) {
            System.err.println("[FBA UI] Search box unavailable: " + t);
            gridY = buttonY;
            return buttonY;
        }
    }

    public static void applyCurrent(Object screen) {
        layout(screen);
    }

    /**
     * Only Buttons whose normalized label equals a catalog name or id are managed. Other widgets
     * are neither moved nor hidden. idx counts managed buttons in widget order and serves as the
     * tie-breaker.
     */
    @SuppressWarnings("unchecked")
    private static void layout(Object screen) {
        try {
            List<EntryMeta> entries = readEntries();
            Collection<Object> widgets = widgets(screen);

            Class<?> buttonClass = Class.forName("net.minecraft.client.gui.components.Button");

            List<AnimWidget> special = new ArrayList<>();
            List<AnimWidget> regular = new ArrayList<>();
            List<Object> all = new ArrayList<>();

            int idx = 0;
            for (Object w : widgets) {
                if (!buttonClass.isInstance(w)) continue;
                String text = widgetText(w);
                if (text == null) continue;

                EntryMeta meta = findEntry(entries, norm(text));
                if (meta == null) continue;

                all.add(w);
                AnimWidget entry = new AnimWidget(w, meta, idx++);
                if (meta.special) {
                    special.add(entry);
                } else {
                    regular.add(entry);
                }
            }

            String q = norm(query);
            // Only regular entries are filtered, so auto/random entries stay visible and first
            // whatever the query.
            regular.removeIf(e -> !matches(e.meta, q));
            // With no query, score is the catalog index, giving catalog order. Otherwise an exact
            // match scores 0, a prefix 1 and any other substring 2. For query "po", "pop" scores 1
            // and "topwobble" scores 2.
            regular.sort(Comparator
                    .comparingInt((AnimWidget e) -> score(e.meta, q))
                    .thenComparingInt(e -> e.originalIndex));
            special.sort(Comparator.comparingInt(e -> specialRank(e.meta)));

            Set<Object> visible = new LinkedHashSet<>();
            List<AnimWidget> ordered = new ArrayList<>(special.size() + regular.size());
            ordered.addAll(special);
            ordered.addAll(regular);

            // Slot i goes to column i % 3 and row i / 3. For example, i = 4 lands at gridX + 78,
            // gridY + 30.
            for (int i = 0; i < ordered.size(); i++) {
                AnimWidget e = ordered.get(i);
                int x = gridX + (i % COLS) * STEP_X;
                int y = gridY + (i / COLS) * STEP_Y;

                setPosition(e.widget, x, y);
                setVisible(e.widget, true);
                visible.add(e.widget);
            }

            // Managed buttons that were filtered out are hidden rather than removed, so clearing
            // the query can show them again.
            for (Object w : all) {
                if (!visible.contains(w)) {
                    setVisible(w, false);
                }
            }

            // Ceiling division, so 7 buttons need 3 rows and the footer starts at gridY + 96. With
            // no matches, rows is 0 and the footer sits 6 px below gridY.
            int rows = (ordered.size() + COLS - 1) / COLS;
            int footerY = gridY + rows * STEP_Y + 6;
            repositionFooter(widgets, footerY);
        } catch (Throwable t) {
            System.err.println("[FBA UI] Search layout failed: " + t);
        }
    }

    /**
     * Finds footer buttons by normalized label. The add button goes on the first footer row, the
     * folder and "more" buttons share the second row (the latter at gridX + 117), and any label
     * starting with "variation" goes on the third. Rows are 28 px apart.
     */
    private static void repositionFooter(Collection<Object> widgets, int y) {
        for (Object w : widgets) {
            String text = widgetText(w);
            if (text == null) continue;

            String n = norm(text);
            if (n.equals("addanimation")) {
                setPosition(w, gridX, y);
                setVisible(w, true);
            } else if (n.equals("openanimationsfolder")) {
                setPosition(w, gridX, y + BUTTON_H + 4);
                setVisible(w, true);
            } else if (n.equals("moreanimations")) {
                setPosition(w, gridX + GRID_W / 2 + 3, y + BUTTON_H + 4);
                setVisible(w, true);
            } else if (n.startsWith("variation")) {
                setPosition(w, gridX, y + 2 * (BUTTON_H + 4));
                setVisible(w, true);
            }
        }
    }

    /**
     * Reads the public "id" and "name" fields of each entry from
     * AnimationCatalog.visibleEntries(). A missing or null field becomes "". An entry is special
     * when its normalized name or id is auto/random, or its id ends with either.
     */
    private static List<EntryMeta> readEntries() throws Exception {
        Class<?> catalogClass = Class.forName("com.torrato.freshblocksanimation.animation.json.AnimationCatalog");
        Object rawEntries = catalogClass.getMethod("visibleEntries").invoke(null);

        List<EntryMeta> out = new ArrayList<>();
        int order = 0;
        for (Object e : (Iterable<?>) rawEntries) {
            String id = getPublicString(e, "id");
            String name = getPublicString(e, "name");
            boolean special = norm(name).equals("auto")
                    || norm(name).equals("random")
                    || norm(id).equals("auto")
                    || norm(id).equals("random")
                    || norm(id).endsWith("auto")
                    || norm(id).endsWith("random");

            out.add(new EntryMeta(norm(id), norm(name), special, order++));
        }
        return out;
    }

    /**
     * Returns the first entry, in catalog order, whose non-empty name or id equals the label.
     * Empty names and ids are skipped so they can never match.
     */
    private static EntryMeta findEntry(List<EntryMeta> entries, String label) {
        for (EntryMeta e : entries) {
            if (!e.name.isEmpty() && label.equals(e.name)) return e;
            if (!e.id.isEmpty() && label.equals(e.id)) return e;
        }
        return null;
    }

    /**
     * Checks both normalized name and id as substrings, so "grow" finds "growup".
     */
    private static boolean matches(EntryMeta e, String q) {
        if (q.isEmpty()) return true;
        return e.name.contains(q) || e.id.contains(q);
    }

    private static int score(EntryMeta e, String q) {
        if (q.isEmpty()) return e.catalogIndex;
        if (e.name.equals(q) || e.id.equals(q)) return 0;
        if (e.name.startsWith(q) || e.id.startsWith(q)) return 1;
        return 2;
    }

    /**
     * Puts auto first and random second, with any other special entry after them in catalog order.
     */
    private static int specialRank(EntryMeta e) {
        if (e.name.equals("auto") || e.id.endsWith("auto")) return 0;
        if (e.name.equals("random") || e.id.endsWith("random")) return 1;
        return 2 + e.catalogIndex;
    }

    /**
     * Merges the screen's public children() with every List-typed field up the class chain. The
     * LinkedHashSet keeps first-seen order and drops duplicates. A failing source is skipped.
     */
    @SuppressWarnings("unchecked")
    private static Collection<Object> widgets(Object screen) throws Exception {
        LinkedHashSet<Object> out = new LinkedHashSet<>();

        try {
            Object children = screen.getClass().getMethod("children").invoke(screen);
            if (children instanceof Iterable<?> it) {
                for (Object o : it) {
                    out.add(o);
                }
            }
        } catch (Throwable ignored) {
        }

        Class<?> c = screen.getClass();
        while (c != null) {
            for (Field f : c.getDeclaredFields()) {
                if (!List.class.isAssignableFrom(f.getType())) continue;
                try {
                    f.setAccessible(true);
                    Object value = f.get(screen);
                    if (value instanceof Iterable<?> it) {
                        for (Object o : it) {
                            out.add(o);
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
            c = c.getSuperclass();
        }

        return out;
    }

    /**
     * Searches declared methods up the hierarchy so a non-public addRenderableWidget is still
     * found. The first single-parameter overload that accepts the widget is used.
     */
    private static void addWidget(Object screen, Object widget) throws Exception {
        Class<?> c = screen.getClass();
        while (c != null) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals("addRenderableWidget")) continue;
                if (m.getParameterCount() != 1) continue;
                if (!m.getParameterTypes()[0].isAssignableFrom(widget.getClass())) continue;
                m.setAccessible(true);
                m.invoke(screen, widget);
                return;
            }
            c = c.getSuperclass();
        }
        throw new NoSuchMethodException("addRenderableWidget");
    }

    private static Object findFieldByType(Object screen, String typeName) throws Exception {
        Class<?> c = screen.getClass();
        while (c != null) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType().getName().equals(typeName)) {
                    f.setAccessible(true);
                    return f.get(screen);
                }
            }
            c = c.getSuperclass();
        }
        throw new NoSuchFieldException(typeName);
    }

    /**
     * Returns null when getMessage or getString is missing or fails, and layout then skips that
     * widget.
     */
    private static String widgetText(Object widget) {
        try {
            Object msg = widget.getClass().getMethod("getMessage").invoke(widget);
            if (msg == null) return null;
            return String.valueOf(msg.getClass().getMethod("getString").invoke(msg));
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Prefers public setX/setY. If either fails, it writes a field named x or y anywhere up the
     * hierarchy, and does nothing if there is none.
     */
    private static void setPosition(Object widget, int x, int y) {
        boolean movedX = invokeIf(widget, "setX", new Class<?>[]{int.class}, new Object[]{x});
        boolean movedY = invokeIf(widget, "setY", new Class<?>[]{int.class}, new Object[]{y});

        if (!movedX) {
            setIntField(widget, "x", x);
        }
        if (!movedY) {
            setIntField(widget, "y", y);
        }
    }

    /**
     * Writes the first field named "visible" up the class chain. If none is found the call does
     * nothing.
     */
    private static void setVisible(Object widget, boolean visible) {
        Class<?> c = widget.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField("visible");
                f.setAccessible(true);
                f.setBoolean(widget, visible);
                return;
            } catch (Throwable ignored) {
            }
            c = c.getSuperclass();
        }
    }

    private static void setIntField(Object target, String name, int value) {
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.setInt(target, value);
                return;
            } catch (Throwable ignored) {
            }
            c = c.getSuperclass();
        }
    }

    /**
     * Reads a public field only, and returns "" if it is missing, inaccessible or null.
     */
    private static String getPublicString(Object target, String fieldName) {
        try {
            Object value = target.getClass().getField(fieldName).get(target);
            return value == null ? "" : String.valueOf(value);
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Lowercases and keeps only letters and digits. "Grow Up" and "grow_up" both become "growup",
     * which lets button labels match catalog ids.
     */
    private static String norm(String s) {
        if (s == null) return "";
        String lower = s.toLowerCase(Locale.ROOT).trim();
        StringBuilder out = new StringBuilder(lower.length());
        for (int i = 0, n = lower.length(); i < n; i++) {
            char c = lower.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Public methods only. It returns false on any throwable, including one thrown by the invoked
     * method itself.
     */
    private static boolean invokeIf(Object target, String name, Class<?>[] sig, Object[] args) {
        try {
            target.getClass().getMethod(name, sig).invoke(target, args);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * id and name are stored already normalized. catalogIndex is the entry's position in
     * visibleEntries.
     */
    private record EntryMeta(String id, String name, boolean special, int catalogIndex) {
    }

    private record AnimWidget(Object widget, EntryMeta meta, int originalIndex) {
    }
}
