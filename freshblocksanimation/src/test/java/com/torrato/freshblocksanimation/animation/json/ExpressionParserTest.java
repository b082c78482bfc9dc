/*
 * Evaluates expressions with ModularAnimationRegistry.Parser in a context built from 0.5 and 0.75.
 * The tests check precedence, associativity, unary minus, variables, functions and that malformed
 * input throws, and one test checks constants in the older AnimationExpression compiler.
 */
package com.torrato.freshblocksanimation.animation.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ExpressionParserTest {
    private static double eval(String expression) {
        ModularAnimationRegistry.Context context = ModularAnimationRegistry.Context.of(0.5F, 0.75F, null);
        return new ModularAnimationRegistry.Parser(expression).parse().eval(context);
    }

    @Test
    void precedenceAndAssociativity() {
        assertEquals(7.0, eval("1 + 2 * 3"));
        assertEquals(-4.0, eval("1 - 2 - 3"));
        // The power operator is right-associative: 3 ^ 2 = 9 comes first, then 2 ^ 9 = 512,
        // whereas left to right would give 8 ^ 2 = 64.
        assertEquals(512.0, eval("2 ^ 3 ^ 2"));
        // The result 4 shows that unary minus binds tighter than ^ here, so this is (-2)^2 and not
        // -(2^2) = -4.
        assertEquals(4.0, eval("-2^2"));
        assertEquals(9.0, eval("(1 + 2) * 3"));
        assertEquals(1.25, eval("t + e"));
        assertEquals(3.0, eval("lerp(2, 4, 0.5)"));
        assertEquals(1.0, eval("clamp(5, 0, 1)"));
    }

    @Test
    void upperCaseEIsEulersConstantAndLowerCaseEIsEasedInTheEarlierParserToo() {
        AnimationExpression.Context context = new AnimationExpression.Context(0.5, 0.75);
        // E is Math.E and e reads the context's second value, 0.75, so the sum is Math.E + 0.75.
        assertEquals(Math.E + 0.75, AnimationExpression.compile("E + e").eval(context));
    }

    @Test
    void malformedInputIsRejected() {
        assertThrows(RuntimeException.class, () -> eval("1 2"));
        assertThrows(RuntimeException.class, () -> eval("nosuch(1)"));
        assertThrows(RuntimeException.class, () -> eval("(1 + 2"));
    }
}
