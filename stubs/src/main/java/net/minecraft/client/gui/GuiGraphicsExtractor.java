// Stand-in for Minecraft's GuiGraphicsExtractor: collects what a screen draws (fills and texts) in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    private final List<Element> elements = new ArrayList<>();

    /** ARGB colour; corners in either order. */
    public void fill(int x0, int y0, int x1, int y1, int color) {
        elements.add(new Fill(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), color));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        // The font is ignored and nothing is drawn: the text is only recorded, whereas Minecraft
        // lays it out with that font.
        elements.add(new Text(text, x, y, color, shadow));
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        String string = text.getString();
        text(font, string, centerX - font.width(string) / 2, y, color, true);
    }

    public List<Element> elements() {
        return List.copyOf(elements);
    }

    public sealed interface Element permits Fill, Text {
    }

    public record Fill(int x0, int y0, int x1, int y1, int color) implements Element {
    }

    public record Text(String text, int x, int y, int color, boolean shadow) implements Element {
    }
}
