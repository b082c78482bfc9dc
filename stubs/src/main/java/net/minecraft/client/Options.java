// Stand-in for Minecraft's Options: the client settings (here the use key).
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUse = new KeyMapping();
}
