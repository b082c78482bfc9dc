// Stand-in for Minecraft's SoundEvent: a sound id.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
    public static SoundEvent of(String id) {
        return new SoundEvent(Identifier.parse(id));
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
