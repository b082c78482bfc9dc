/*
 * Reads a BlockModelRenderStateAccessor out of an arbitrary object by reflection, remembering per
 * concrete class which field held one, or that none did. Later calls on the same class read that
 * field directly and skip the class walk.
 */
package com.torrato.freshblocksanimation.cache;

import com.torrato.freshblocksanimation.mixin.BlockModelRenderStateAccessor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds, and caches per concrete class, the first non-static field holding a
 * BlockModelRenderStateAccessor. Classes without such a field are remembered as misses.
 */
public final class CachedBlockModelAccessor {
    private static final ConcurrentHashMap<Class<?>, Field> FIELDS = new ConcurrentHashMap<>();
    private static final Set<Class<?>> MISSES = ConcurrentHashMap.newKeySet();

    private CachedBlockModelAccessor() {}

    public static BlockModelRenderStateAccessor findBlockModelState(Object data) throws IllegalAccessException {
        if (data == null) return null;
        Class<?> type = data.getClass();
        Field field = FIELDS.get(type);
        // The cached field is read on each call, so an instance whose field holds something else
        // yields null rather than a new search.
        if (field != null) return field.get(data) instanceof BlockModelRenderStateAccessor h ? h : null;
        if (MISSES.contains(type)) return null;
        Field resolved = resolve(data, type);
        if (resolved == null) {
            MISSES.add(type);
            return null;
        }
        FIELDS.put(type, resolved);
        return resolved.get(data) instanceof BlockModelRenderStateAccessor h ? h : null;
    }

    private static Field resolve(Object data, Class<?> type) throws IllegalAccessException {
        // Fields are chosen by their current value on the first instance seen, subclass first. A
        // field that was null then is passed over, and the class may be cached as a miss.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mods = field.getModifiers();
                if (Modifier.isStatic(mods) || field.getType().isPrimitive()) continue;
                field.setAccessible(true);
                if (field.get(data) instanceof BlockModelRenderStateAccessor) return field;
            }
        }
        return null;
    }

}
