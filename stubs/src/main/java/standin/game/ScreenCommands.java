// Stand-in console's screen commands: screen, widgets, click, slide, type, scroll, screenshot.
package standin.game;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;

/**
 * Drives the open screen the way input would: it opens or closes screens, lists child widgets,
 * clicks at a widget's centre through the screen's mouseClicked, drags sliders, types into edit
 * boxes, scrolls, and draws the screen's extracted fills and texts to a PNG with AWT. Widgets are
 * found by label text through find, which skips invisible ones and rejects any whose centre lies
 * off screen. An unreachable widget therefore gives an error line rather than an action.
 */
final class ScreenCommands {
    /** Image pixels per GUI pixel in screenshots (GUI scale 2). */
    private static final int SCALE = 2;

    private ScreenCommands() {
    }

    static void register() {
        Console.register("screen", ScreenCommands::screen);
        Console.register("widgets", ScreenCommands::widgets);
        Console.register("click", ScreenCommands::click);
        Console.register("slide", ScreenCommands::slide);
        Console.register("type", ScreenCommands::type);
        Console.register("scroll", ScreenCommands::scroll);
        Console.register("screenshot", ScreenCommands::screenshot);
    }

    private static Minecraft minecraft() {
        return Minecraft.getInstance();
    }

    private static Screen openScreen() {
        Screen screen = minecraft().screen;
        if (screen == null) {
            throw new IllegalArgumentException("no screen is open");
        }
        return screen;
    }

    private static void printScreen() {
        Screen screen = minecraft().screen;
        System.out.println("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
    }

    /** {@code screen options|anvil|close}: close is what Escape does (the screen's onClose). */
    private static void screen(String[] args, String rest) {
        Console.expect(args, 1, 1, "screen options|anvil|close");
        Minecraft minecraft = minecraft();
        switch (args[0]) {
            case "options" -> minecraft.setScreen(new OptionsScreen(minecraft.screen, minecraft.options));
            case "anvil" -> minecraft.setScreen(new AnvilScreen());
            case "close" -> openScreen().onClose();
            default -> throw new IllegalArgumentException("usage: screen options|anvil|close");
        }
        printScreen();
    }

    private static void widgets(String[] args, String rest) {
        Screen screen = openScreen();
        List<AbstractWidget> widgets = List.copyOf(screen.children());
        System.out.println("widgets: " + widgets.size() + " on " + screen.getClass().getSimpleName());
        for (AbstractWidget widget : widgets) {
            System.out.println(describe(widget));
        }
    }

    private static String describe(AbstractWidget widget) {
        String kind = widget instanceof AbstractSliderButton ? "slider"
                : widget instanceof EditBox ? "editbox"
                : widget instanceof Button ? "button" : widget.getClass().getSimpleName();
        StringBuilder line = new StringBuilder("widget ").append(kind)
                .append(" \"").append(widget.getMessage().getString()).append('"')
                .append(" x=").append(widget.getX()).append(" y=").append(widget.getY())
                .append(" w=").append(widget.getWidth()).append(" h=").append(widget.getHeight())
                .append(" visible=").append(widget.visible)
                .append(" alpha=").append(String.format(Locale.ROOT, "%.2f", widget.getAlpha()))
                .append(" tooltip=").append(widget.getTooltip() == null ? "none" : '"' + widget.getTooltip().getMessage().getString() + '"');
        if (widget instanceof AbstractSliderButton slider) {
            line.append(" value=").append(Console.format(sliderValue(slider)));
        } else if (widget instanceof EditBox box) {
            line.append(" value=\"").append(box.getValue()).append('"');
        }
        return line.toString();
    }

    private static double sliderValue(AbstractSliderButton slider) {
        try {
            // The slider's position is read from its field named value by reflection, and is
            // reported on the same 0..1 scale that slide takes.
            Field value = AbstractSliderButton.class.getDeclaredField("value");
            value.setAccessible(true);
            return value.getDouble(slider);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first visible widget of that type whose label contains the text; it must be on screen to be reached. */
    private static <T extends AbstractWidget> T find(Screen screen, Class<T> type, String label) {
        for (AbstractWidget widget : List.copyOf(screen.children())) {
            if (type.isInstance(widget) && widget.visible && widget.getMessage().getString().contains(label)) {
                int centerX = widget.getX() + widget.getWidth() / 2;
                int centerY = widget.getY() + widget.getHeight() / 2;
                if (centerX < 0 || centerY < 0 || centerX >= screen.width || centerY >= screen.height) {
                    throw new IllegalArgumentException("\"" + widget.getMessage().getString() + "\" is off screen at "
                            + widget.getX() + "," + widget.getY());
                }
                return type.cast(widget);
            }
        }
        throw new IllegalArgumentException("no visible " + type.getSimpleName() + " labelled like \"" + label + "\"");
    }

    /** {@code click LABEL}: a left click at the widget's centre, given to the screen as a mouse click. */
    private static void click(String[] args, String rest) {
        Console.expect(args, 1, Integer.MAX_VALUE, "click LABEL");
        Screen screen = openScreen();
        AbstractWidget widget = find(screen, AbstractWidget.class, rest);
        double x = widget.getX() + widget.getWidth() / 2.0;
        double y = widget.getY() + widget.getHeight() / 2.0;
        AbstractWidget target = null;
        // The click goes to whichever active widget is under the centre point, so with overlapping
        // widgets the reported label can differ from the one that was found.
        for (AbstractWidget candidate : screen.children()) {
            if (candidate.active && candidate.isMouseOver(x, y)) {
                target = candidate;
                break;
            }
        }
        String label = target == null ? widget.getMessage().getString() : target.getMessage().getString();
        boolean handled = screen.mouseClicked(x, y, 0);
        System.out.println((handled ? "clicked \"" : "click not taken: \"") + label + "\""
                + (target != null && target != widget ? " (it lies over \"" + widget.getMessage().getString() + "\")" : ""));
        if (minecraft().screen != screen) {
            printScreen();
            return;
        }
        for (AbstractWidget now : screen.children()) {
            if (now.isMouseOver(x, y)) {
                System.out.println("now \"" + now.getMessage().getString() + "\"");
                break;
            }
        }
    }

    /** {@code slide LABEL VALUE}: drags the slider's handle to VALUE (0..1). */
    private static void slide(String[] args, String rest) {
        Console.expect(args, 2, Integer.MAX_VALUE, "slide LABEL VALUE");
        double value = Double.parseDouble(args[args.length - 1]);
        // The label is everything before the last space, so labels with spaces work; for "slide
        // Music Volume 0.5" it is "Music Volume".
        String label = rest.substring(0, rest.lastIndexOf(' ')).trim();
        AbstractSliderButton slider = find(openScreen(), AbstractSliderButton.class, label);
        // Maps 0..1 onto the track, which is inset 4 pixels at each end; for x=10, width 150 and
        // value 0.5 the mouse goes to 10+4+0.5*142 = 85.
        double mouseX = slider.getX() + 4 + value * (slider.getWidth() - 8);
        slider.onDrag(mouseX, slider.getY() + slider.getHeight() / 2.0, 0.0, 0.0);
        System.out.println("slid \"" + slider.getMessage().getString() + "\" value=" + Console.format(sliderValue(slider)));
    }

    /** {@code type TEXT}: types each character into the screen's first visible edit box. */
    private static void type(String[] args, String rest) {
        Console.expect(args, 1, Integer.MAX_VALUE, "type TEXT");
        EditBox box = find(openScreen(), EditBox.class, "");
        for (int i = 0; i < rest.length(); i++) {
            box.insertText(String.valueOf(rest.charAt(i)));
        }
        System.out.println("typed \"" + rest + "\": \"" + box.getValue() + "\"");
    }

    /** {@code scroll AMOUNT}: the mouse wheel at the screen's centre (positive is up). */
    private static void scroll(String[] args, String rest) {
        Console.expect(args, 1, 1, "scroll AMOUNT");
        Screen screen = openScreen();
        double amount = Double.parseDouble(args[0]);
        boolean handled = screen.mouseScrolled(screen.width / 2.0, screen.height / 2.0, 0.0, amount);
        System.out.println("scrolled " + args[0] + (handled ? " handled" : " not handled"));
    }

    /** {@code screenshot FILE.png}: the open screen's fills and texts, each visible widget outlined, at GUI scale 2. */
    private static void screenshot(String[] args, String rest) throws Exception {
        Console.expect(args, 1, 1, "screenshot FILE.png");
        System.setProperty("java.awt.headless", "true");
        Screen screen = openScreen();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, -1, -1, 1.0F);
        // What is drawn past the screen's right or bottom edge is kept, beyond a red line marking that edge.
        int right = screen.width;
        int bottom = screen.height;
        for (GuiGraphicsExtractor.Element element : graphics.elements()) {
            if (element instanceof GuiGraphicsExtractor.Fill fill) {
                right = Math.max(right, fill.x1());
                bottom = Math.max(bottom, fill.y1());
            } else if (element instanceof GuiGraphicsExtractor.Text text) {
                right = Math.max(right, text.x() + minecraft().font.width(text.text()) + 1);
                bottom = Math.max(bottom, text.y() + 9);
            }
        }
        BufferedImage image = new BufferedImage(right * SCALE, bottom * SCALE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x101010));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x202020));
        g.fillRect(0, 0, screen.width * SCALE, screen.height * SCALE);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Font font = textFont(g);
        int fills = 0;
        int texts = 0;
        for (GuiGraphicsExtractor.Element element : graphics.elements()) {
            if (element instanceof GuiGraphicsExtractor.Fill fill) {
                g.setColor(new Color(fill.color(), true));
                g.fillRect(fill.x0() * SCALE, fill.y0() * SCALE, (fill.x1() - fill.x0()) * SCALE, (fill.y1() - fill.y0()) * SCALE);
                fills++;
            } else if (element instanceof GuiGraphicsExtractor.Text text) {
                // As the game's font does, a colour without alpha is drawn opaque.
                int color = (text.color() & 0xFC000000) == 0 ? text.color() | 0xFF000000 : text.color();
                if (font != null) {
                    g.setFont(font);
                    if (text.shadow()) {
                        // The shadow keeps the text's alpha and divides each colour channel by
                        // four, as the game does.
                        g.setColor(new Color((color & 0xFCFCFC) >> 2 | color & 0xFF000000, true));
                        g.drawString(text.text(), (text.x() + 1) * SCALE, (text.y() + 8) * SCALE);
                    }
                    g.setColor(new Color(color, true));
                    g.drawString(text.text(), text.x() * SCALE, (text.y() + 7) * SCALE);
                }
                texts++;
            }
        }
        int widgets = 0;
        g.setColor(new Color(0xA0A0A0));
        for (AbstractWidget widget : screen.children()) {
            if (widget.visible) {
                g.drawRect(widget.getX() * SCALE, widget.getY() * SCALE, widget.getWidth() * SCALE - 1, widget.getHeight() * SCALE - 1);
                widgets++;
            }
        }
        g.setColor(Color.RED);
        if (right > screen.width) {
            g.drawLine(screen.width * SCALE, 0, screen.width * SCALE, image.getHeight());
        }
        if (bottom > screen.height) {
            g.drawLine(0, screen.height * SCALE, image.getWidth(), screen.height * SCALE);
        }
        g.dispose();
        File file = new File(args[0]);
        ImageIO.write(image, "png", file);
        System.out.println("screenshot " + args[0] + " " + image.getWidth() + "x" + image.getHeight() + " (screen "
                + screen.width * SCALE + "x" + screen.height * SCALE + "): " + fills + " fills, " + texts + " texts, " + widgets
                + " widgets" + (font == null ? " (no font: texts left out)" : ""));
    }

    /** A monospaced font stretched to the stand-in Font's 6 GUI pixels a character; null when the system has no fonts. */
    private static Font textFont(Graphics2D g) {
        try {
            Font font = new Font(Font.MONOSPACED, Font.PLAIN, 8 * SCALE + 1);
            double advance = g.getFontMetrics(font).charWidth('M');
            return font.deriveFont(AffineTransform.getScaleInstance(6 * SCALE / advance, 1.0));
        } catch (Throwable noFonts) {
            return null;
        }
    }
}
