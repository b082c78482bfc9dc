// Stand-in for Minecraft's TagKey: a named tag; here it also carries the ids of its members.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.Identifier;

public final class TagKey<T> {
    private final Identifier location;
    private final Set<Identifier> members;

    public TagKey(Identifier location, Set<Identifier> members) {
        this.location = location;
        this.members = Set.copyOf(members);
    }

    public Identifier location() {
        return location;
    }

    public boolean contains(Identifier id) {
        return members.contains(id);
    }

    @Override
    public String toString() {
        return "TagKey[" + location + "]";
    }
}
