/*
 * Turns one animation JSON text into an id, a display name and three compiled transform axes
 * (scale, position, rotation), each with x, y and z expressions. It does not use a full JSON
 * parser. objectValue cuts out a balanced {...} block, and rawValue finds a key's value by plain
 * text search inside the string it is given. parse first narrows the text to transform, then to
 * each axis object, and compiles each axis's expression strings while the definition is being
 * built.
 */
package com.torrato.freshblocksanimation.animation.json;

final class JsonAnimationDefinition {
    final String id;
    final String name;
    final Axis scale;
    final Axis position;
    final Axis rotation;

    JsonAnimationDefinition(String id, String name, Axis scale, Axis position, Axis rotation) {
        this.id = id;
        this.name = name;
        this.scale = scale;
        this.position = position;
        this.rotation = rotation;
    }

    /**
     * Compiling in the constructor means a bad expression makes parse throw, rather than failing
     * when a frame is evaluated.
     */
    static final class Axis {
        final AnimationExpression.Node x;
        final AnimationExpression.Node y;
        final AnimationExpression.Node z;

        Axis(String x, String y, String z) {
            this.x = AnimationExpression.compile(x);
            this.y = AnimationExpression.compile(y);
            this.z = AnimationExpression.compile(z);
        }

        double x(AnimationExpression.Context context) {
            return this.x.eval(context);
        }

        double y(AnimationExpression.Context context) {
            return this.y.eval(context);
        }

        double z(AnimationExpression.Context context) {
            return this.z.eval(context);
        }
    }

    /**
     * Defaults: the id falls back to "custom:unknown" and the name to the id. A missing transform
     * or axis object becomes "{}", so all of its keys take their defaults.
     */
    static JsonAnimationDefinition parse(String json) {
        String id = stringValue(json, "id", "custom:unknown");
        String name = stringValue(json, "name", id);
        String transform = objectValue(json, "transform");
        String scale = objectValue(transform, "scale");
        String position = objectValue(transform, "position");
        String rotation = objectValue(transform, "rotation");

        // With missing keys, scale stays 1 (unchanged size) and position and rotation stay 0.
        Axis scaleAxis = new Axis(value(scale, "x", "1"), value(scale, "y", "1"), value(scale, "z", "1"));
        Axis positionAxis = new Axis(value(position, "x", "0"), value(position, "y", "0"), value(position, "z", "0"));
        Axis rotationAxis = new Axis(value(rotation, "x", "0"), value(rotation, "y", "0"), value(rotation, "z", "0"));

        return new JsonAnimationDefinition(id, name, scaleAxis, positionAxis, rotationAxis);
    }

    private static String stringValue(String json, String key, String def) {
        String raw = rawValue(json, key);
        if (raw == null) return def;
        return unquote(raw);
    }

    private static String value(String json, String key, String def) {
        String raw = rawValue(json, key);
        if (raw == null) return def;
        return unquote(raw);
    }

    /**
     * Removes one pair of surrounding quotes and unescapes only \" and \\; any other escape
     * sequence stays as written. Unquoted text is returned trimmed.
     */
    private static String unquote(String raw) {
        String trimmed = raw.trim();
        if (trimmed.length() >= 2 && trimmed.charAt(0) == '"' && trimmed.charAt(trimmed.length() - 1) == '"') {
            trimmed = trimmed.substring(1, trimmed.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return trimmed;
    }

    /**
     * Takes the first place the quoted key appears anywhere in the text, whatever its nesting. A
     * quoted value is returned with its quotes. An unquoted value runs to the next comma, "}" or
     * line break, so "x": 0.5, yields "0.5".
     */
    private static String rawValue(String json, String key) {
        if (json == null) return null;
        String needle = '"' + key + '"';
        int keyIndex = json.indexOf(needle);
        if (keyIndex < 0) return null;
        int colon = json.indexOf(':', keyIndex + needle.length());
        if (colon < 0) return null;
        int start = colon + 1;
        while (start < json.length() && Character.isWhitespace(json.charAt(start))) start++;
        if (start >= json.length()) return null;
        if (json.charAt(start) == '"') {
            int end = start + 1;
            boolean escaped = false;
            while (end < json.length()) {
                char current = json.charAt(end);
                if (current == '"' && !escaped) {
                    end++;
                    break;
                }
                // A backslash escapes the next character, and a second backslash cancels it, so in
                // \\" the quote still closes the string.
                escaped = current == '\\' && !escaped;
                if (current != '\\') escaped = false;
                end++;
            }
            return json.substring(start, end);
        }
        int end = start;
        while (end < json.length()) {
            char ch = json.charAt(end);
            if (ch == ',' || ch == '}' || ch == '\n' || ch == '\r') break;
            end++;
        }
        return json.substring(start, end).trim();
    }

    /**
     * Starts at the first "{" after the key's colon and counts depth, ignoring braces inside
     * strings. It returns the block including its braces, or "{}" if the key is absent or the
     * block is never closed.
     */
    private static String objectValue(String json, String key) {
        if (json == null) return "{}";
        String needle = '"' + key + '"';
        int keyIndex = json.indexOf(needle);
        if (keyIndex < 0) return "{}";
        int colon = json.indexOf(':', keyIndex + needle.length());
        if (colon < 0) return "{}";
        int start = json.indexOf('{', colon);
        if (start < 0) return "{}";
        int depth = 0;
        boolean inString = false;
        boolean escaped = false;
        for (int i = start; i < json.length(); i++) {
            char ch = json.charAt(i);
            if (inString) {
                if (ch == '"' && !escaped) inString = false;
                escaped = ch == '\\' && !escaped;
                if (ch != '\\') escaped = false;
                continue;
            }
            if (ch == '"') {
                inString = true;
            } else if (ch == '{') {
                depth++;
            } else if (ch == '}') {
                depth--;
                if (depth == 0) return json.substring(start, i + 1);
            }
        }
        return "{}";
    }
}
