// Stand-in for Minecraft's Registry: values by Identifier, in registration order, optionally with a default value.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Registry<T> implements Iterable<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private final Identifier defaultKey;

    /** defaultKey: the id whose value unknown ids give (null: unknown ids give null). */
    public Registry(String defaultKey) {
        this.defaultKey = defaultKey == null ? null : Identifier.parse(defaultKey);
    }

    public <V extends T> V register(Identifier id, V value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public Identifier getKey(T value) {
        Identifier id = byValue.get(value);
        return id != null ? id : defaultKey;
    }

    public T getValue(Identifier id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultKey == null ? value : byId.get(defaultKey);
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }
}
