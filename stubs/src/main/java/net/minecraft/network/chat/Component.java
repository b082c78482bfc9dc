// Stand-in for Minecraft's Component: chat and label text (only plain literal text here).
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}
