/*
 * Turns text formulas from JSON animation definitions into per-frame scale, offset and rotation
 * values as JOML vectors and quaternions. Definitions sit in a shared static map keyed by
 * normalized id, which the first public query fills through initialize and reload.
 * Definition.parse pulls fields out of the JSON text with plain string scanning, and Axis compiles
 * each component string through Parser into a tree of Expr lambdas. At query time Context.of
 * derives variables from the animation's direction and placement distance, and each compiled
 * component is evaluated against them. offset takes the scale result as input, so callers compute
 * scale first.
 */
package com.torrato.freshblocksanimation.animation.json;

import com.torrato.freshblocksanimation.BlockAnimation;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Small local runtime for JSON animations.
 * Transform components are math expressions parsed by a small built-in parser instead of eval().
 */

public final class ModularAnimationRegistry {
    /**
     * Keyed by normalized id (trimmed, lowercased, anything up to the first colon removed) and
     * kept in insertion order; only reload writes to it, while has and get read it without holding
     * the class lock.
     */
    private static final Map<String, Definition> DEFINITIONS = new LinkedHashMap<>();
    /**
     * Makes initialize run reload at most once; any later refresh must call reload directly.
     */
    private static boolean initialized;
    /**
     * Base names of bundled animation resources, in the form ensureBuiltIn and resourceText take,
     * without the .json suffix.
     */
    private static final String[] BUILT_INS = {"scale", "grow_up", "pop", "directional", "fall", "hand", "push",
            "cartoon", "top_wobble", "brick_lay", "soft_pop", "rail_drop", "attached", "secondary", "flow", "auto"};

    private ModularAnimationRegistry() {
    }

    /**
     * The flag is set before reload runs, so a reload that throws is not retried by later calls;
     * synchronized so concurrent first queries do not both reload.
     */
    public static synchronized void initialize() {
        if (initialized) return;
        initialized = true;

        reload();
    }

    /**
     * The id is normalized first, so " FBA:Pop" and "pop" find the same definition.
     */
    public static boolean has(String id) {
        initialize();
        return DEFINITIONS.containsKey(normalize(id));
    }

    /**
     * An unknown id gives the identity scale (1, 1, 1); otherwise each component is evaluated
     * separately against one shared context.
     */
    public static Vector3f scale(String id, float t, float eased, BlockAnimation animation) {
        Definition animationDefinition = get(id);
        if (animationDefinition == null) return new Vector3f(1F, 1F, 1F);
        Context context = Context.of(t, eased, animation);
        return new Vector3f((float) animationDefinition.scale.x.eval(context), (float) animationDefinition.scale.y.eval(context), (float) animationDefinition.scale.z.eval(context));
    }

    /**
     * Adds the definition's position to a centering term (1 - s) * 0.5 that keeps a scaled block
     * in the middle of its cell, e.g. scale.y 0.5 and dy 0.1 give a y offset of 0.25 + 0.1 = 0.35;
     * an unknown id keeps only the centering term, and scale must not be null.
     */
    public static Vector3f offset(String id, float t, float eased, Vector3f scale, BlockAnimation animation) {
        Definition animationDefinition = get(id);
        Context context = Context.of(t, eased, animation);
        double dx = animationDefinition == null ? 0.0 : animationDefinition.position.x.eval(context);
        double dy = animationDefinition == null ? 0.0 : animationDefinition.position.y.eval(context);
        double dz = animationDefinition == null ? 0.0 : animationDefinition.position.z.eval(context);
        return new Vector3f((1F - scale.x) * 0.5F + (float) dx, (1F - scale.y) * 0.5F + (float) dy, (1F - scale.z) * 0.5F + (float) dz);
    }

    /**
     * Component values go straight into JOML rotateX/Y/Z, which take radians, applied in the order
     * of the rotation_order letters; letters other than x, y, z are ignored, a repeated letter
     * applies its angle again, and zero angles are skipped. An unknown id gives the identity
     * quaternion.
     */
    public static Quaternionf rotation(String id, float t, float eased, BlockAnimation animation) {
        Definition definition = get(id);
        Quaternionf result = new Quaternionf();
        if (definition == null) return result;
        Context ctx = Context.of(t, eased, animation);
        float rx = (float) definition.rotation.x.eval(ctx);
        float ry = (float) definition.rotation.y.eval(ctx);
        float rz = (float) definition.rotation.z.eval(ctx);
        // Definition.parse already defaults the order to "xyz", so the null branch only covers a
        // Definition built directly with null.
        String order = definition.rotationOrder == null ? "xyz" : definition.rotationOrder.toLowerCase(Locale.ROOT);
        for (int i = 0; i < order.length(); i++) {
            switch (order.charAt(i)) {
                case 'x' -> { if (rx != 0F) result.rotateX(rx); }
                case 'y' -> { if (ry != 0F) result.rotateY(ry); }
                case 'z' -> { if (rz != 0F) result.rotateZ(rz); }
                default -> { }
            }
        }

        return result;
    }

    /**
     * Every public query comes through here or through has, so the first query of any kind
     * triggers initialize.
     */
    private static Definition get(String id) {
        initialize();
        return DEFINITIONS.get(normalize(id));
    }

    /**
     * Leaves an existing file alone, so a copy edited on disk is kept; CREATE_NEW makes the write
     * throw rather than overwrite if the file appears between the check and the write, and a
     * missing resource writes nothing.
     */
    private static void ensureBuiltIn(Path dir, String name) throws Exception {
        Path out = dir.resolve(name + ".json");
        if (Files.exists(out)) return;
        String text = resourceText(name);
        if (text != null){
        	Files.writeString(out, text, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
        }
    }

    private static String resourceText(String name) throws Exception {
        // Resolved against the class loader, so the path is classpath-relative with no leading
        // slash; null is returned when no such resource exists.
        String path = "assets/fresh-blocks-animation/animations/" + name + ".json";
        try (InputStream in = ModularAnimationRegistry.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Example: " FBA:Pop " becomes "fba:pop" and then "pop"; null becomes "", which matches only a
     * definition stored under the empty id.
     */
    private static String normalize(String raw) {
        if (raw == null) return "";
        String lower = raw.trim().toLowerCase(Locale.ROOT);
        int colon = lower.indexOf(':');
        return colon >= 0 ? lower.substring(colon + 1) : lower;
    }

    /**
     * Immutable snapshot of every variable an expression can read; one is built per query and
     * shared by all components of that query.
     */
    static final class Context {
        final double t;
        final double eased;
        final double directionX;
        final double directionY;
        final double directionZ;
        final double sideX;
        final double sideY;
        final double sideZ;
        final double distance;

        Context(double t, double eased, double directionX, double directionY, double directionZ, double sideX, double sideY, double sideZ, double distance) {
            this.t = t;
            this.eased = eased;
            this.directionX = directionX;
            this.directionY = directionY;
            this.directionZ = directionZ;
            this.sideX = sideX;
            this.sideY = sideY;
            this.sideZ = sideZ;
            this.distance = distance;
        }

        /**
         * The side vector is the horizontal perpendicular (-dz, 0, dx) / len, e.g. direction (3,
         * y, 4) gives len 5 and side (-0.8, 0, 0.6); a zero or near-vertical direction (len under
         * 1e-4) falls back to +X, sideY is always 0, and distance is 0 without an animation.
         */
        static Context of(float t, float eased, BlockAnimation animation) {
            Vec3 direction = animation == null || animation.direction == null ? Vec3.ZERO : animation.direction;
            double len = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
            // Horizontal unit vector perpendicular to the direction
            double sideX, sideZ;
            if (len < 1.0E-4) {
                sideX = 1.0;
                sideZ = 0.0;
            } else {
                sideX = -direction.z / len;
                sideZ = direction.x / len;
            }

            return new Context(t, eased, direction.x, direction.y, direction.z, sideX, 0.0, sideZ, animation == null? 0.0 : animation.placementDistance);
        }

        /**
         * Names are case-sensitive, so "E" is Euler's number while "e" is the eased progress; any
         * unknown name evaluates to 0 instead of failing, so a misspelled variable silently reads
         * as 0.
         */
        double variable(String name) {
            return switch (name) {
                case "t" -> t;
                case "e", "eased" -> eased;
                case "pi", "PI" -> Math.PI;
                case "E" -> Math.E;
                case "dx", "directionX" -> directionX;
                case "dy", "directionY" -> directionY;
                case "dz", "directionZ" -> directionZ;
                case "sx", "sideX" -> sideX;
                case "sy", "sideY" -> sideY;
                case "sz", "sideZ" -> sideZ;
                case "distance" -> distance;
                default -> 0.0;
            };
        }
    }

    /**
     * A compiled node: parsing builds the lambda tree once, and eval only walks it, with no
     * further parsing on each frame.
     */
    interface Expr {
        double eval(Context context);
    }

    /**
     * Recursive-descent parser with precedence lowest to highest: + and -, then *, / and %, then
     * right-associative ^, then unary signs, then numbers, names, calls and parentheses; pos is a
     * cursor into s, so each instance parses one string once.
     */
    static final class Parser {
        final String s;
        int pos;

        Parser(String input) {
            // A null component string compiles as the constant 0.
            this.s = input == null ? "0" : input;
        }

        /**
         * The whole input must be consumed, so "1 2" fails with "unexpected token" at position 2
         * instead of silently ignoring the trailing part.
         */
        Expr parse() {
            Expr expr = expression();
            skip();
            if (pos != s.length()) throw error("unexpected token");
            return expr;
        }

        /**
         * The loop makes operators left-associative, so "5 - 2 - 1" is (5 - 2) - 1 = 2; left is
         * copied into previous because a lambda may only capture an effectively final local.
         */
        Expr expression() {
            Expr left = term();
            while (true) {
                skip();
                if (eat('+')) {
                    Expr right = term();
                    Expr previous = left;
                    left = context -> previous.eval(context) + right.eval(context);
                } else if (eat('-')) {
                    Expr right = term();
                    Expr previous = left;
                    left = context -> previous.eval(context) - right.eval(context);
                } else return left;
            }
        }

        Expr term() {
            Expr left = power();
            while (true) {
                skip();
                if (eat('*')) {
                    Expr right = power();
                    Expr previous = left;
                    left = context -> previous.eval(context) * right.eval(context);
                } else if (eat('/')) {
                    Expr right = power();
                    Expr previous = left;
                    left = context -> previous.eval(context) / right.eval(context);
                } else if (eat('%')) {
                    Expr right = power();
                    Expr previous = left;
                    left = context -> previous.eval(context) % right.eval(context);
                } else return left;
            }
        }

        /**
         * Recursing for the exponent makes ^ right-associative, so "2^3^2" is 2^9 = 512; the base
         * comes from unary, so "-2^2" is (-2)^2 = 4.
         */
        Expr power() {
            Expr base = unary();
            skip();
            if (eat('^')) {
                Expr exp = power();
                return context -> Math.pow(base.eval(context), exp.eval(context));
            }
            return base;
        }

        Expr unary() {
            skip();
            if (eat('+')) return unary();
            if (eat('-')) {
                Expr value = unary();
                return context -> -value.eval(context);
            }
            return primary();
        }

        /**
         * A leading digit or '.' starts a number; otherwise a name followed by '(' is a function
         * call with comma-separated arguments (possibly none, which the arity check then rejects),
         * and a bare name becomes a variable read at eval time.
         */
        Expr primary() {
            skip();
            if (eat('(')) {
                Expr expr = expression();
                skip();
                if (!eat(')')) throw error("expected )");
                return expr;
            }

            if (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) return number();
            String name = identifier();
            if (name.isEmpty()) throw error("expected expression");
            skip();
            if (eat('(')) {
                List<Expr> args = new ArrayList<>();
                skip();
                if (!eat(')')) {
                    do {
                        args.add(expression());
                        skip();
                    } while (eat(','));
                    if (!eat(')')) throw error("expected )");
                }

                return function(name, args);
            }
            return context -> context.variable(name);
        }

        /**
         * Accepts '+' or '-' only right after e or E, so "1e-3" is one literal while "2-1" stops
         * before '-'; malformed text such as "1.2.3" makes Double.parseDouble throw
         * NumberFormatException.
         */
        Expr number() {
            int start = pos;
            while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.' || s.charAt(pos) == 'e' || s.charAt(pos) == 'E' || s.charAt(pos) == '+' || s.charAt(pos) == '-')) {
                char ch = s.charAt(pos);
                if ((ch == '+' || ch == '-') && pos > start && s.charAt(pos - 1) != 'e' && s.charAt(pos - 1) != 'E') break;
                pos++;
            }

            double value = Double.parseDouble(s.substring(start, pos));
            return context -> value;
        }

        /**
         * Can return an empty string when the next character starts no name; primary reports that
         * as "expected expression".
         */
        String identifier() {
            skip();
            int start = pos;
            while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_')) pos++;
            return s.substring(start, pos);
        }

        /**
         * Function names are resolved at parse time, so an unknown name or a wrong argument count
         * fails when the definition loads, not during rendering.
         */
        Expr function(String name, List<Expr> args) {
            return switch (name) {
                case "sin" -> one(name, args, Math::sin);
                case "cos" -> one(name, args, Math::cos);
                case "tan" -> one(name, args, Math::tan);
                case "abs" -> one(name, args, Math::abs);
                case "sqrt" -> one(name, args, Math::sqrt);
                case "floor" -> one(name, args, Math::floor);
                case "ceil" -> one(name, args, Math::ceil);
                case "min" -> two(name, args, Math::min);
                case "max" -> two(name, args, Math::max);
                case "pow" -> two(name, args, Math::pow);
                case "clamp" -> {
                    req(name, args, 3);
                    // clamp(v, lo, hi) is max(lo, min(hi, v)), e.g. clamp(1.5, 0, 1) = 1.
                    yield context -> Math.max(args.get(1).eval(context), Math.min(args.get(2).eval(context), args.get(0).eval(context)));
                }

                // lerp(a, b, t) does not clamp t, so lerp(0, 10, 1.5) = 15.
                case "lerp" -> {
                    req(name, args, 3);
                    yield context -> {
                        double a = args.get(0).eval(context), b = args.get(1).eval(context), t = args.get(2).eval(context);
                        return a + (b - a) * t;
                    };
                }

                case "easeOutQuint" -> one(name, args, value -> 1.0 - Math.pow(1.0 - value, 5.0));
                case "easeInCubic" -> one(name, args, value -> value * value * value);
                case "easeOutCubic" -> one(name, args, value -> 1.0 - Math.pow(1.0 - value, 3.0));
                case "easeInOutCubic" -> one(name, args, value -> value < 0.5 ? 4.0 * value * value * value : 1.0 - Math.pow(-2.0 * value + 2.0, 3.0) / 2.0);
                // Overshoots before settling: 0 maps to 0, 1 to 1, and 0.7 to about 1.08.
                case "easeOutBack" -> one(name, args, value -> {
                    double c1 = 1.70158;
                    return 1.0 + (c1 + 1.0) * Math.pow(value - 1.0, 3.0) + c1 * Math.pow(value - 1.0, 2.0);
                });

                default -> throw error("unknown function " + name);
            };
        }

        /**
         * Checks the argument count once at parse time, so the returned lambda reads args by index
         * without further checks.
         */
        Expr one(String name, List<Expr> args, UnaryFn fn) {
            req(name, args, 1);
            return context -> fn.apply(args.get(0).eval(context));
        }
        Expr two(String name, List<Expr> args, BinaryFn fn) {
            req(name, args, 2);
            return context -> fn.apply(args.get(0).eval(context), args.get(1).eval(context));
        }
        void req(String name, List<Expr> args, int size) {
            if (args.size() != size) throw error(name + " expects " + size + " args");
        }

        /**
         * Called before every token test, so whitespace may appear anywhere between tokens.
         */
        void skip() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        }

        boolean eat(char ch) {
            skip();
            if (pos < s.length() && s.charAt(pos) == ch) {
                pos++;
                return true;
            }

            return false;
        }

        /**
         * The message carries the cursor position and the full input string to locate the error.
         */
        IllegalArgumentException error(String message) {
            return new IllegalArgumentException(message + " at " + pos + " in " + s);
        }

        interface UnaryFn {
            double apply(double value);
        }

        interface BinaryFn {
            double apply(double a, double b);
        }
    }

    /**
     * Parses all three components in the constructor, so a syntax error in any of them throws
     * IllegalArgumentException out of Definition.parse.
     */
    static final class Axis {
        final Expr x;
        final Expr y;
        final Expr z;

        Axis(String x, String y, String z) {
            this.x = new Parser(x).parse();
            this.y = new Parser(y).parse();
            this.z = new Parser(z).parse();
        }
    }

    /**
     * Holds compiled components; id and name are kept exactly as read from the JSON, not
     * normalized.
     */
    static final class Definition {
        final String id;
        final String name;
        final String rotationOrder;
        final Axis scale;
        final Axis position;
        final Axis rotation;

        Definition(String id, String name, String rotationOrder, Axis scale, Axis position, Axis rotation) {
            this.id = id;
            this.name = name;
            this.rotationOrder = rotationOrder;
            this.scale = scale;
            this.position = position;
            this.rotation = rotation;
        }

        /**
         * Keys are found by their first quoted occurrence anywhere in the searched text, so "id"
         * is looked up across the whole document, nested blocks included. A missing block becomes
         * "{}", so its components fall back to scale 1, position 0 and rotation 0, and name falls
         * back to the id.
         */
        static Definition parse(String json) {
            String id = stringValue(json, "id", "");
            String name = stringValue(json, "name", id);
            String order = stringValue(json, "rotation_order", "xyz");
            String transform = objectValue(json, "transform");
            String scaleRaw = objectValue(transform, "scale");
            String positionRaw = objectValue(transform, "position");
            String rotationRaw = objectValue(transform, "rotation");
            Axis scale = new Axis(value(scaleRaw, "x", "1"), value(scaleRaw, "y", "1"), value(scaleRaw, "z", "1"));
            Axis position = new Axis(value(positionRaw, "x", "0"), value(positionRaw, "y", "0"), value(positionRaw, "z", "0"));
            Axis rotation = new Axis(value(rotationRaw, "x", "0"), value(rotationRaw, "y", "0"), value(rotationRaw, "z", "0"));
            return new Definition(id, name, order, scale, position, rotation);
        }
    }

    /**
     * A missing key gives the fallback; a quoted value is unquoted and a bare token is returned
     * trimmed.
     */
    private static String stringValue(String json, String key, String fallback) {
        String raw = rawValue(json, key);
        if (raw == null) return fallback;
        return unquote(raw);
    }

    /**
     * Same lookup as stringValue, used for expression components, so a bare number such as 0.5
     * comes back as the text "0.5".
     */
    private static String value(String json, String key, String fallback) {
        String raw = rawValue(json, key);
        if (raw == null) return fallback;
        return unquote(raw);
    }

    /**
     * Returns the brace-balanced text from the first '{' after the key's colon, skipping braces
     * inside quoted strings, e.g. objectValue("{\"transform\":{\"scale\":{}}}", "transform") gives
     * {"scale":{}}; a null input, missing key or unclosed object gives "{}".
     */
    private static String objectValue(String json, String key) {
        if (json == null) return "{}";
        int keyIndex = indexKey(json, key);
        if (keyIndex < 0) return "{}";
        int colon = json.indexOf(':', keyIndex);
        if (colon < 0) return "{}";
        int start = json.indexOf('{', colon);
        if (start < 0) return "{}";
        int depth = 0;
        boolean inString = false;
        boolean escape = false;
        for (int i = start; i < json.length(); i++) {
            char ch = json.charAt(i);
            if (inString) {
                if (escape) escape = false;
                else if (ch == '\\') escape = true;
                else if (ch == '"') inString = false;
                continue;
            }

            if (ch == '"') inString = true;
            else if (ch == '{') depth++;
            else if (ch == '}') {
                depth--;
                if (depth == 0) return json.substring(start, i + 1);
            }
        }

        return "{}";
    }

    /**
     * Matches the key with its surrounding quotes, so "x" does not match inside "max"; returns -1
     * when the text is null or the key is absent.
     */
    private static int indexKey(String json, String key) {
        if (json == null) return -1;
        return json.indexOf("\"" + key + "\"");
    }

    /**
     * A quoted value is returned with its quotes, honoring backslash escapes, and is null if
     * unterminated; a bare value runs to the next comma, '}' or line break, so an expression
     * containing commas such as max(t, 0.5) must be quoted.
     */
    private static String rawValue(String json, String key) {
        if (json == null) return null;
        int keyIndex = indexKey(json, key);
        if (keyIndex < 0) return null;
        int colon = json.indexOf(':', keyIndex);
        if (colon < 0) return null;
        int i = colon + 1;
        while (i < json.length() && Character.isWhitespace(json.charAt(i))) i++;
        if (i >= json.length()) return null;
        if (json.charAt(i) == '"') {
            boolean escape = false;
            for (int p = i + 1; p < json.length(); p++) {
                char ch = json.charAt(p);
                if (escape) escape = false;
                else if (ch == '\\') escape = true;
                else if (ch == '"') return json.substring(i, p + 1);
            }

            return null;
        }

        int end = i;
        while (end < json.length()) {
            char ch = json.charAt(end);
            if (ch == ',' || ch == '}' || ch == '\n' || ch == '\r') break;
            end++;
        }
        return json.substring(i, end).trim();
    }

    /**
     * Strips one pair of outer quotes and unescapes only \" and \\; other escape sequences stay as
     * literal text.
     */
    private static String unquote(String raw) {
        String value = raw.trim();
        if (value.length() >= 2 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') return value.substring(1, value.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        return value;
    }


    /**
     * Hands the shared map to AnimationRegistryRuntime.reloadInto, holding the same class lock as
     * initialize.
     */
    public static synchronized void reload() {
        AnimationRegistryRuntime.reloadInto(DEFINITIONS);
    }
}
