/*
 * Adds an animation FPS slider to a settings screen through reflection, loading the slider and
 * tooltip classes from the screen's class loader. It returns the y position for the next row. That
 * is y plus 28 once the slider is added, so 40 becomes 68. It is y unchanged when the screen is
 * null or any step fails.
 */
package com.torrato.freshblocksanimation.compat;

import java.lang.reflect.Method;

public final class Ui1359Bridge {
    private Ui1359Bridge() {
    }

    public static int addBasicAnimationFps(Object screen, int frameX, int y) {
        if (screen == null) {
            return y;
        }

        try {
            ClassLoader loader = screen.getClass().getClassLoader();
            Class<?> sliderClass = Class.forName("com.torrato.freshblocksanimation.AnimationFpsSlider", true, loader);
            Object slider = sliderClass
                    .getConstructor(int.class, int.class, int.class)
                    .newInstance(frameX, y, 228);

            // Tooltip setup is optional; any failure there is ignored and the slider is still
            // added.
            try {
                Class<?> supportClass = Class.forName("com.torrato.freshblocksanimation.UiTooltipSupport", true, loader);
                supportClass.getMethod("apply", Object.class).invoke(null, slider);
            } catch (Throwable ignored) {
            }

            Method add = findAddWidget(screen.getClass(), sliderClass);
            if (add == null) {
                throw new NoSuchMethodException("addRenderableWidget");
            }

            add.setAccessible(true);
            add.invoke(screen, slider);
            return y + 28;
        } catch (Throwable error) {
            System.err.println("[FBA 1.3.5 Big Bug Fix] Failed to add Animation FPS slider: " + error);
            return y;
        }
    }

    /**
     * Walks from the screen's class up through its superclasses and uses declared methods, so
     * non-public addRenderableWidget overloads are found. The first one-argument overload whose
     * parameter accepts the slider wins.
     */
    private static Method findAddWidget(Class<?> screenClass, Class<?> sliderClass) {
        Class<?> current = screenClass;
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                if (!method.getName().equals("addRenderableWidget") || method.getParameterCount() != 1) {
                    continue;
                }
                Class<?> parameter = method.getParameterTypes()[0];
                if (parameter.isAssignableFrom(sliderClass)) {
                    return method;
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }
}
