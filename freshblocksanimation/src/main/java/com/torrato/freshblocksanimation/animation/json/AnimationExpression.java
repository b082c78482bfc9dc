/*
 * Compiles a small arithmetic expression language into a tree of Node lambdas, which are then
 * evaluated against a Context holding t and eased. compile runs a recursive-descent Parser whose
 * methods go from lowest to highest precedence: expression (+, -), term (*, /, %), power (^),
 * unary (sign), primary (numbers, names, calls, parentheses). Parsing happens once, and each
 * resulting Node only does arithmetic when evaluated. Every syntax or arity error is reported as
 * an IllegalArgumentException carrying the position and the source text.
 */
package com.torrato.freshblocksanimation.animation.json;

import java.util.ArrayList;
import java.util.List;

final class AnimationExpression {
    /**
     * A compiled expression; eval recomputes the value from the given context on every call.
     */
    interface Node {
        double eval(Context context);
    }

    /**
     * The inputs an expression can read: t is exposed as "t" and eased as "e" or "eased".
     */
    record Context(double t, double eased) {
    }

    /**
     * Null or blank text compiles to a constant 0. Any text left over after a complete expression
     * is rejected, so "1 2" throws instead of silently evaluating to 1.
     */
    static Node compile(String expression) {
        if (expression == null || expression.isBlank()) {
            return ctx -> 0.0;
        }
        Parser parser = new Parser(expression);
        Node node = parser.expression();
        // Skipping first lets trailing whitespace pass the end check.
        parser.skip();
        if (!parser.end()) {
            throw new IllegalArgumentException("Unexpected token at " + parser.pos + " in: " + expression);
        }
        return node;
    }

    private static final class Parser {
        final String src;
        int pos;

        Parser(String src) {
            this.src = src;
        }

        boolean end() {
            return pos >= src.length();
        }

        void skip() {
            while (!end() && Character.isWhitespace(src.charAt(pos))) pos++;
        }

        /**
         * Because eat skips whitespace before matching, spaces are allowed between any tokens.
         */
        boolean eat(char c) {
            skip();
            if (!end() && src.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        /**
         * Loops instead of recursing, so + and - group to the left: "8-3-2" evaluates as (8-3)-2 =
         * 3.
         */
        Node expression() {
            Node left = term();
            while (true) {
                if (eat('+')) {
                    Node r = term();
                    // left is reassigned on each pass, and a lambda may only capture effectively
                    // final locals, so the current left is copied into l before it is wrapped.
                    Node l = left;
                    left = c -> l.eval(c) + r.eval(c);
                } else if (eat('-')) {
                    Node r = term();
                    Node l = left;
                    left = c -> l.eval(c) - r.eval(c);
                } else return left;
            }
        }

        Node term() {
            Node left = power();
            while (true) {
                if (eat('*')) {
                    Node r = power();
                    Node l = left;
                    left = c -> l.eval(c) * r.eval(c);
                } else if (eat('/')) {
                    Node r = power();
                    Node l = left;
                    left = c -> l.eval(c) / r.eval(c);
                } else if (eat('%')) {
                    Node r = power();
                    Node l = left;
                    left = c -> l.eval(c) % r.eval(c);
                } else return left;
            }
        }

        /**
         * Recursing on the exponent makes ^ right-associative: "2^3^2" is 2^9 = 512. The base
         * comes from unary, so "-2^2" is (-2)^2 = 4, while "2^-1" is 0.5.
         */
        Node power() {
            Node base = unary();
            if (eat('^')) {
                Node exp = power();
                return c -> Math.pow(base.eval(c), exp.eval(c));
            }
            return base;
        }

        /**
         * Signs nest through recursion, so "--3" gives 3 and "+x" is just x.
         */
        Node unary() {
            if (eat('+')) return unary();
            if (eat('-')) {
                Node inner = unary();
                return c -> -inner.eval(c);
            }
            return primary();
        }

        Node primary() {
            skip();
            if (eat('(')) {
                Node inner = expression();
                if (!eat(')')) throw error("Missing )");
                return inner;
            }
            // A number must start with a digit or a dot; a leading sign is already handled by
            // unary.
            if (!end() && (Character.isDigit(src.charAt(pos)) || src.charAt(pos) == '.')) {
                return number();
            }
            String id = identifier();
            if (id.isEmpty()) throw error("Expected value");
            // Names are matched case-insensitively, except that "e" is the eased value and "E"
            // is Euler's constant.
            if (id.equalsIgnoreCase("t")) return c -> c.t();
            if (id.equals("e") || id.equalsIgnoreCase("eased")) return c -> c.eased();
            if (id.equalsIgnoreCase("PI")) return c -> Math.PI;
            if (id.equalsIgnoreCase("E")) return c -> Math.E;
            // Only an identifier followed by "(" is a call. An empty list "()" parses here, but
            // function then rejects it through require.
            if (eat('(')) {
                List<Node> args = new ArrayList<>();
                if (!eat(')')) {
                    do {
                        args.add(expression());
                    } while (eat(','));
                    if (!eat(')')) throw error("Missing ) after function");
                }
                return function(id, args);
            }
            throw error("Unknown identifier: " + id);
        }

        /**
         * Reads digits, dots and an exponent. A sign is only taken right after e or E, so "1.5e-3"
         * gives 0.0015 while "3-1" stops before the "-". An e directly after digits is read into
         * the number, so multiplying by eased needs an explicit "*".
         */
        Node number() {
            skip();
            int start = pos;
            while (!end()) {
                char ch = src.charAt(pos);
                if (Character.isDigit(ch) || ch == '.' || ch == 'e' || ch == 'E' || ch == '+' || ch == '-') {
                    if ((ch == '+' || ch == '-') && pos > start && src.charAt(pos - 1) != 'e' && src.charAt(pos - 1) != 'E') {
                        break;
                    }
                    pos++;
                } else {
                    break;
                }
            }
            double value = Double.parseDouble(src.substring(start, pos));
            return c -> value;
        }

        String identifier() {
            skip();
            int start = pos;
            while (!end()) {
                char ch = src.charAt(pos);
                if (Character.isLetterOrDigit(ch) || ch == '_') pos++;
                else break;
            }
            return src.substring(start, pos);
        }

        /**
         * Names are lowercased, so "SIN" and "Sin" both match. Argument counts are checked here at
         * compile time, not during evaluation.
         */
        Node function(String name, List<Node> args) {
            String f = name.toLowerCase();
            return switch (f) {
                case "sin" -> one(f, args, Math::sin);
                case "cos" -> one(f, args, Math::cos);
                case "tan" -> one(f, args, Math::tan);
                case "abs" -> one(f, args, Math::abs);
                case "sqrt" -> one(f, args, Math::sqrt);
                case "floor" -> one(f, args, Math::floor);
                case "ceil" -> one(f, args, Math::ceil);
                case "min" -> two(f, args, Math::min);
                case "max" -> two(f, args, Math::max);
                case "pow" -> two(f, args, Math::pow);
                case "clamp" -> {
                    require(f, args, 3);
                    Node x = args.get(0), min = args.get(1), max = args.get(2);
                    // Limits x to the range [min, max]: clamp(1.5, 0, 1) gives max(0, min(1, 1.5))
                    // = 1.
                    yield c -> Math.max(min.eval(c), Math.min(max.eval(c), x.eval(c)));
                }
                case "lerp" -> {
                    require(f, args, 3);
                    Node a = args.get(0), b = args.get(1), t = args.get(2);
                    // Linear blend: lerp(2, 4, 0.25) gives 2 + (4 - 2) * 0.25 = 2.5.
                    yield c -> a.eval(c) + (b.eval(c) - a.eval(c)) * t.eval(c);
                }
                // Удобные встроенные easing-хелперы для JSON
                case "easeoutquint" -> one(f, args, x -> {
                    double inv = 1.0 - x;
                    return 1.0 - inv * inv * inv * inv * inv;
                });
                case "easeincubic" -> one(f, args, x -> x * x * x);
                case "easeoutcubic" -> one(f, args, x -> {
                    double inv = 1.0 - x;
                    return 1.0 - inv * inv * inv;
                });
                // The two branches meet at x = 0.5, where both give 0.5.
                case "easeinoutcubic" -> one(f, args, x -> x < 0.5 ? 4.0 * x * x * x : 1.0 - Math.pow(-2.0 * x + 2.0, 3.0) / 2.0);
                // Starts at 0 for x = 0 (1 - 2.70158 + 1.70158) and ends at 1 for x = 1,
                // overshooting in between.
                case "easeoutback" -> one(f, args, x -> {
                    double a = 1.70158;
                    return 1.0 + (a + 1.0) * Math.pow(x - 1.0, 3.0) + a * Math.pow(x - 1.0, 2.0);
                });
                default -> throw error("Unknown function: " + name);
            };
        }

        interface UnaryOp { double apply(double v); }
        interface BinaryOp { double apply(double a, double b); }

        Node one(String name, List<Node> args, UnaryOp op) {
            require(name, args, 1);
            Node a = args.get(0);
            return c -> op.apply(a.eval(c));
        }

        Node two(String name, List<Node> args, BinaryOp op) {
            require(name, args, 2);
            Node a = args.get(0), b = args.get(1);
            return c -> op.apply(a.eval(c), b.eval(c));
        }

        void require(String name, List<Node> args, int count) {
            if (args.size() != count) throw error(name + " expects " + count + " args");
        }

        /**
         * Returns the exception instead of throwing it, so callers write "throw error(...)" and
         * the compiler sees that the branch ends.
         */
        IllegalArgumentException error(String message) {
            return new IllegalArgumentException(message + " at " + pos + " in: " + src);
        }
    }
}
