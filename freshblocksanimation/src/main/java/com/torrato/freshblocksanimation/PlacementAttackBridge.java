/*
 * Ends a placement animation early when the player attacks its block. It registers a listener on
 * Fabric's AttackBlockCallback entirely through reflection and a dynamic proxy. On an attack it
 * looks up BlockAnimationRuntime's animation map, and if an animation sits at the attacked
 * position with its real block not yet restored, handoff restores the block, marks it restored,
 * discards its display entities and removes the map entry. The listener then answers with the
 * callback's PASS value. Reflected methods are cached in volatile fields on first use.
 */
package com.torrato.freshblocksanimation;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;

public final class PlacementAttackBridge implements ClientModInitializer {
    /**
     * Set only after registration succeeds, so a failed attempt can be retried by a later
     * initialize call.
     */
    private static volatile boolean registered;
    private static volatile Method restoreRealBlock;
    private static volatile Method minecraftGetInstance;
    private static volatile Method getAnimations;

    @Override
    public void onInitializeClient() {
        initialize();
    }

    /**
     * synchronized so that two concurrent calls cannot both pass the registered check and register
     * two listeners.
     */
    public static synchronized void initialize() {
        if (registered) {
            return;
        }

        try {
            Class<?> eventType = Class.forName("net.fabricmc.fabric.api.event.player.AttackBlockCallback");
            Object event = eventType.getField("EVENT").get(null);
            InvocationHandler handler = (proxy, method, arguments) -> {
                // Object methods called on the proxy are answered here, so the event system can
                // store and compare the listener without running the attack logic.
                if (method.getDeclaringClass() == Object.class) {
                    return switch (method.getName()) {
                        case "toString" -> "FBA PlacementAttackBridge";
                        case "hashCode" -> System.identityHashCode(proxy);
                        case "equals" -> proxy == arguments[0];
                        default -> null;
                    };
                }

                // arguments[3] is taken as the attacked position. If it is not an animated key,
                // every argument is tried and the first one found in the animation map is used; if
                // none matches, handoff finds no animation and does nothing.
                if ("interact".equals(method.getName()) && arguments != null && arguments.length >= 4) {
                    try {
                        Object target = arguments[3];
                        if (!hasActiveAnimation(target)) {
                            for (Object candidate : arguments) {
                                if (hasActiveAnimation(candidate)) {
                                    target = candidate;
                                    break;
                                }
                            }
                        }

                        handoff(target);
                    } catch (Throwable cause) {
                        System.err.println("[FBA lifecycle] attack handoff failed: " + cause);
                    }
                }

                try {
                    // Returns the static PASS constant of the callback's return type so the attack
                    // proceeds normally; null if that type has no such field.
                    return method.getReturnType().getField("PASS").get(null);
                } catch (Throwable ignored) {
                    return null;
                }
            };
            Object listener = Proxy.newProxyInstance(
                    eventType.getClassLoader(),
                    new Class<?>[]{eventType},
                    handler);
            Class.forName("net.fabricmc.fabric.api.event.Event")
                    .getMethod("register", Object.class)
                    .invoke(event, listener);

            registered = true;
            System.out.println("[FBA lifecycle] AttackBlockCallback handoff registered via public Event API");
        } catch (Throwable throwable) {
            System.err.println("[FBA lifecycle] Failed to register AttackBlockCallback: " + throwable);
        }
    }

    /**
     * True only when candidate is a key of the current animation map; any reflection failure reads
     * as false.
     */
    private static boolean hasActiveAnimation(Object candidate) {
        try {
            if (candidate == null) {
                return false;
            }

            Map<?, ?> animations = animations();
            return animations != null && animations.containsKey(candidate);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Resolves getAnimations by name on first use and caches it; handoff removes entries from the
     * map this returns.
     */
    private static Map<?, ?> animations() throws Exception {
        if (getAnimations == null) {
            getAnimations = Class.forName("com.torrato.freshblocksanimation.BlockAnimationRuntime")
                    .getMethod("getAnimations");
        }

        return (Map<?, ?>) getAnimations.invoke(null);
    }

    /**
     * Order matters: the real block is restored before realBlockRestored is set, and the entry is
     * removed last, so an exception from restoreRealBlock leaves the animation unmarked and still
     * in the map.
     */
    private static void handoff(Object target) throws Exception {
        if (target == null) {
            return;
        }

        Map<?, ?> animations = animations();
        if (animations == null) {
            return;
        }

        Object animation = animations.get(target);
        if (animation == null) {
            return;
        }

        Class<?> animationClass = animation.getClass();
        // getField finds only public fields, so realBlockRestored must be public on the
        // animation's class.
        Field realRestored = animationClass.getField("realBlockRestored");

        if (realRestored.getBoolean(animation)) {
            return;
        }

        if (minecraftGetInstance == null) {
            minecraftGetInstance = Class.forName("net.minecraft.client.Minecraft").getMethod("getInstance");
        }

        Object minecraft = minecraftGetInstance.invoke(null);
        if (minecraft == null) {
            return;
        }

        if (restoreRealBlock == null) {
            // Parameter types come from the runtime classes of the Minecraft instance and the
            // animation, so the declared signature must match them exactly; the method is cached
            // after the first lookup.
            restoreRealBlock = Class.forName("com.torrato.freshblocksanimation.BlockAnimationRuntime")
                    .getDeclaredMethod("restoreRealBlock", minecraft.getClass(), animationClass);
            restoreRealBlock.setAccessible(true);
        }

        restoreRealBlock.invoke(null, minecraft, animation);
        realRestored.setBoolean(animation, true);

        discardField(animationClass, animation, "display");
        discardField(animationClass, animation, "shadowDisplay");

        // Two-argument remove deletes the entry only if it still maps to this animation, so an
        // animation started meanwhile at the same position is kept.
        animations.remove(target, animation);
        System.out.println("[FBA lifecycle] placement handed off at " + target + " reason=attack-block");
    }

    /**
     * Calls discard() on the entity held in the named public field, if set; a missing field or a
     * failing call is ignored so the other field is still handled.
     */
    private static void discardField(Class<?> animationClass, Object animation, String fieldName) {
        try {
            Object display = animationClass.getField(fieldName).get(animation);
            if (display != null) {
                display.getClass().getMethod("discard").invoke(display);
            }
        } catch (Throwable ignored) {
        }
    }
}
