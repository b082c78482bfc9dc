/*
 * Reflectively finds a BlockModelRenderState in an arbitrary object and remembers, per concrete
 * class, the field that held it or that no field did, so later lookups on that class read one
 * field.
 */
package com.torrato.freshblocksanimation.cache;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.block.BlockModelRenderState;

/**
 * Finds, and caches per concrete class, the first non-static field holding a
 * BlockModelRenderState. Classes without such a field are remembered as misses.
 */
public final class CachedBlockModelState {
    private static final ConcurrentHashMap<Class<?>, Field> FIELDS = new ConcurrentHashMap<>();
    private static final Set<Class<?>> MISSES = ConcurrentHashMap.newKeySet();

    private CachedBlockModelState() {}

    public static BlockModelRenderState findBlockModelState(Object data) throws IllegalAccessException {
        if (data == null) return null;
        Class<?> type = data.getClass();
        Field field = FIELDS.get(type);
        if (field != null) return field.get(data) instanceof BlockModelRenderState s ? s : null;
        // A recorded miss is final: later instances of the class are never searched again, even if
        // their fields now hold a state.
        if (MISSES.contains(type)) return null;
        Field resolved = resolve(data, type);
        if (resolved == null) {
            MISSES.add(type);
            return null;
        }
        FIELDS.put(type, resolved);
        return resolved.get(data) instanceof BlockModelRenderState s ? s : null;
    }

    private static Field resolve(Object data, Class<?> type) throws IllegalAccessException {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mods = field.getModifiers();
                // Static and primitive fields cannot hold the instance; every other field is
                // opened and its value on this object is tested, subclass fields first.
                if (Modifier.isStatic(mods) || field.getType().isPrimitive()) continue;
                field.setAccessible(true);
                if (field.get(data) instanceof BlockModelRenderState) return field;
            }
        }
        return null;
    }

}
