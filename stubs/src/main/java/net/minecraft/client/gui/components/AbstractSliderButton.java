// Stand-in for Minecraft's AbstractSliderButton: a slider over 0..1 whose subclasses label and apply the value.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    /** Dragging the handle: the value follows the mouse. */
    public void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + 4)) / (width - 8));
    }

    private void setValue(double newValue) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, newValue));
        if (old != value) {
            applyValue();
        }
        updateMessage();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Grey fills here replace the slider sprites that Minecraft draws, and the label is
        // centred without the scrolling that Minecraft uses for labels that are too wide.
        graphics.fill(getX(), getY(), getX() + width, getY() + height, withAlpha(0x3F3F3F));
        int handleX = getX() + (int) (value * (width - 8));
        graphics.fill(handleX, getY(), handleX + 8, getY() + height, withAlpha(0xC0C0C0));
        String label = getMessage().getString();
        int labelWidth = Minecraft.getInstance().font.width(label);
        graphics.text(Minecraft.getInstance().font, label, getX() + (width - labelWidth) / 2, getY() + (height - 8) / 2,
                withAlpha(0xFFFFFF), true);
    }
}
