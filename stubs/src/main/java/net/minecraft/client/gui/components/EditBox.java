// Stand-in for Minecraft's EditBox: a one-line text field with a hint, a length limit and a change responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Sets the text (cut to the length limit) and tells the responder when it changed. */
    public void setValue(String text) {
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (!next.equals(value)) {
            value = next;
            if (responder != null) {
                responder.accept(value);
            }
        }
    }

    /** Typing: appends at the end. */
    public void insertText(String text) {
        // Always appends at the end, unlike Minecraft's, which inserts at the cursor and replaces
        // any selection; this stub has no cursor.
        setValue(value + text);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value.substring(0, maxLength));
        }
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, withAlpha(0x000000));
        if (value.isEmpty() && hint != null) {
            graphics.text(font, hint.getString(), getX() + 4, getY() + (height - 8) / 2, withAlpha(0x808080), false);
        } else {
            graphics.text(font, value, getX() + 4, getY() + (height - 8) / 2, withAlpha(0xE0E0E0), false);
        }
    }
}
