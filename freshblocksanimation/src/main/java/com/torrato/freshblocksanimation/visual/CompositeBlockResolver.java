/*
 * Classifies a block state as one of several multi-part block kinds by its block's simple class
 * name, and for those kinds records every state property as name/value strings. resolve drives the
 * flow: it calls getBlock by reflection, classifies the name, then reads getValues through
 * properties. A null input, an unmatched name or any failure yields the shared NONE value.
 * CompositeInfo holds an immutable copy of the properties, and composite() tells whether a kind
 * was found.
 */
package com.torrato.freshblocksanimation.visual;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Опознаёт composite / двухсущностные блоки по имени класса блока: дверь,
 * кровать, сундук, высокие растения, баннер — и снимает свойства их состояния.
 */
public final class CompositeBlockResolver {
    private CompositeBlockResolver() {
    }

    public static CompositeInfo resolve(Object blockState) {
        if (blockState == null) {
            return CompositeInfo.NONE;
        }
        try {
            Object block = invokeNoArg(blockState, "getBlock");
            String blockClass = block == null ? "" : block.getClass().getSimpleName();
            String kind = classify(blockClass);
            if (kind == null) {
                return CompositeInfo.NONE;
            }
            Map<String, String> properties = properties(blockState);
            return new CompositeInfo(kind, properties);
        } catch (Throwable ignored) {
            return CompositeInfo.NONE;
        }
    }

    /**
     * Fragments are tested with contains in the listed order, so the first match wins. For
     * example, any name containing DoorBlock maps to door, and a name matching no fragment returns
     * null.
     */
    private static String classify(String simpleName) {
        if (simpleName.contains("DoorBlock")) {
            return "door";
        }
        if (simpleName.contains("BedBlock")) {
            return "bed";
        }
        if (simpleName.contains("ChestBlock")) {
            return "chest";
        }
        if (simpleName.contains("DoublePlantBlock")) {
            return "double_plant";
        }
        if (simpleName.contains("BannerBlock")) {
            return "banner";
        }
        return null;
    }

    /**
     * Names come from each key's getName, falling back to the key's toString; values go through
     * String.valueOf. A failure partway returns the entries gathered so far, and a non-map result
     * returns an empty map.
     */
    private static Map<String, String> properties(Object blockState) {
        Map<String, String> result = new LinkedHashMap<>();
        try {
            Object values = invokeNoArg(blockState, "getValues");
            if (!(values instanceof Map<?, ?> map)) {
                return result;
            }
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object property = entry.getKey();
                Object value = entry.getValue();
                String name;
                try {
                    name = String.valueOf(invokeNoArg(property, "getName"));
                } catch (Throwable ignored) {
                    name = String.valueOf(property);
                }
                result.put(name, String.valueOf(value));
            }
        } catch (Throwable ignored) {
            // best-effort
        }
        return result;
    }

    private static Object invokeNoArg(Object target, String name) throws Exception {
        return target.getClass().getMethod(name).invoke(target);
    }

    public record CompositeInfo(String kind, Map<String, String> properties) {
        public static final CompositeInfo NONE = new CompositeInfo("none", Map.of());

        /**
         * A null map becomes empty, and any other map is copied unmodifiably, so later changes to
         * the caller's map do not show through.
         */
        public CompositeInfo(String kind, Map<String, String> properties) {
            this.kind = kind;
            this.properties = properties == null ? Map.of() : Map.copyOf(properties);
        }

        /**
         * True for any kind except the exact string none, including a null kind.
         */
        public boolean composite() {
            return !"none".equals(kind);
        }
    }
}
