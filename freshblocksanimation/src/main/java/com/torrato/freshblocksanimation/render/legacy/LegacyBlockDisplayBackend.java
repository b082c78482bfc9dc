/*
 * Drives block-display entities entirely through reflection, so the game types are never
 * referenced at compile time. Each animation class and each display class is resolved once into a
 * bundle of Field, Method and Constructor handles, and that bundle is cached by runtime class.
 * create reads an animation's display and optional shadow into a handle. applyPose moves the
 * display to a base position and sets a transformation built from the pose, updateState changes
 * the block state, and destroy discards displays that are not already removed. Reflective failures
 * are rethrown as IllegalStateException, except in isDestroyed.
 */
package com.torrato.freshblocksanimation.render.legacy;

import com.torrato.freshblocksanimation.AnimationPose;
import com.torrato.freshblocksanimation.render.RenderBackend;
import com.torrato.freshblocksanimation.render.RenderHandle;
import com.torrato.freshblocksanimation.visual.VisualContextProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LegacyBlockDisplayBackend implements RenderBackend {
    /**
     * Caches are keyed by runtime class and filled through computeIfAbsent. If resolution throws,
     * no mapping is stored, so the next call for that class tries again.
     */
    private final Map<Class<?>, AnimationAccess> animationAccess = new ConcurrentHashMap<>();
    private final Map<Class<?>, DisplayAccess> displayAccess = new ConcurrentHashMap<>();

    @Override
    public RenderHandle create(Object animation) {
        // With a null animation the handle is empty. applyPose and updateState then do nothing,
        // and isDestroyed reports true.
        if (animation == null) {
            return new LegacyBlockDisplayHandle(null, null, null);
        }
        try {
            AnimationAccess access = animationAccess.computeIfAbsent(animation.getClass(), this::resolveAnimationAccessUnchecked);
            Object display = access.display.get(animation);
            // The shadowDisplay field is optional; when the animation class lacks it, the handle's
            // shadow is null.
            Object shadow = access.shadowDisplay == null ? null : access.shadowDisplay.get(animation);
            return new LegacyBlockDisplayHandle(animation, display, shadow);
        } catch (Throwable throwable) {
            throw failure("create legacy render handle", throwable);
        }
    }

    public Object createVisual(Object entityType, Object level) {
        if (entityType == null || level == null) {
            return null;
        }
        try {
            // The class is loaded through the entity type's class loader, so the display class is
            // resolved from the same loader as the objects passed in.
            Class<?> displayType = Class.forName(
                    "net.minecraft.world.entity.Display$BlockDisplay",
                    true,
                    entityType.getClass().getClassLoader()
            );
            // Any public two-argument constructor whose parameter types accept the given objects
            // is used, and the first match wins.
            for (Constructor<?> constructor : displayType.getConstructors()) {
                Class<?>[] parameters = constructor.getParameterTypes();
                if (parameters.length == 2
                        && parameters[0].isInstance(entityType)
                        && parameters[1].isInstance(level)) {
                    return constructor.newInstance(entityType, level);
                }
            }
            throw new NoSuchMethodException("BlockDisplay(EntityType, Level)");
        } catch (Throwable throwable) {
            throw failure("create legacy BlockDisplay", throwable);
        }
    }

    /**
     * Wraps an existing display without an animation. applyPose returns early for such a handle,
     * but updateState, destroy and isRenderedBy still act on the display.
     */
    public RenderHandle attachDisplay(Object display) {
        return new LegacyBlockDisplayHandle(null, display, null);
    }

    @Override
    public void applyPose(RenderHandle handle, AnimationPose pose) {
        if (pose == null) {
            return;
        }
        LegacyBlockDisplayHandle legacy = require(handle);
        Object display = legacy.display();
        if (display == null) {
            return;
        }
        try {
            // The handle holds the animation weakly, so once the animation is collected, pose
            // updates are silently skipped.
            Object animation = legacy.animation();
            if (animation == null) {
                return;
            }
            AnimationAccess animationAccess = this.animationAccess.computeIfAbsent(animation.getClass(), this::resolveAnimationAccessUnchecked);
            DisplayAccess displayAccess = this.displayAccess.computeIfAbsent(display.getClass(), this::resolveDisplayAccessUnchecked);
            Object basePosition = VisualContextProvider.basePosition(animation);
            // When the provider yields no base position, the animation's pos field is converted by
            // the static atLowerCornerOf, which is invoked with a null receiver.
            if (basePosition == null) {
                Object pos = animationAccess.pos.get(animation);
                basePosition = animationAccess.lowerCorner.invoke(null, pos);
            }
            displayAccess.setPosVec.invoke(display, basePosition);
            // Arguments follow the order translation, left rotation, scale, right rotation. The
            // right rotation is the identity quaternion (0, 0, 0, 1), so only the pose's
            // quaternion rotates the display.
            Object translation = animationAccess.vec3fCtor.newInstance(pose.tx, pose.ty, pose.tz);
            Object left = animationAccess.quatCtor.newInstance(pose.qx, pose.qy, pose.qz, pose.qw);
            Object scale = animationAccess.vec3fCtor.newInstance(pose.sx, pose.sy, pose.sz);
            Object right = animationAccess.quatCtor.newInstance(0.0f, 0.0f, 0.0f, 1.0f);
            Object transformation = animationAccess.transformationCtor.newInstance(translation, left, scale, right);
            displayAccess.setTransformation.invoke(display, transformation);
            // The shadow is updated only when the handle has a shadow and the animation class
            // declares updateShadow. It receives the same scale vector that was passed to the
            // transformation.
            if (legacy.shadowDisplay() != null && animationAccess.updateShadow != null) {
                animationAccess.updateShadow.invoke(animation, pose.progress, scale);
            }
        } catch (Throwable throwable) {
            throw failure("apply legacy pose", throwable);
        }
    }

    @Override
    public void updateState(RenderHandle handle, Object blockState) {
        if (blockState == null) {
            return;
        }
        LegacyBlockDisplayHandle legacy = require(handle);
        Object display = legacy.display();
        if (display == null) {
            return;
        }
        try {
            DisplayAccess access = displayAccess.computeIfAbsent(display.getClass(), this::resolveDisplayAccessUnchecked);
            access.setBlockState.invoke(display, blockState);
        } catch (Throwable throwable) {
            throw failure("update legacy block state", throwable);
        }
    }

    @Override
    public void destroy(RenderHandle handle) {
        LegacyBlockDisplayHandle legacy = require(handle);
        destroyVisual(legacy.display());
        Object shadowDisplay = legacy.shadowDisplay();
        // The shadow is discarded separately unless it is the same object as the main display,
        // which would otherwise be discarded twice.
        if (shadowDisplay != null && shadowDisplay != legacy.display()) {
            destroyVisual(shadowDisplay);
        }
    }

    private void destroyVisual(Object display) {
        if (display == null) {
            return;
        }
        try {
            DisplayAccess access = displayAccess.computeIfAbsent(display.getClass(), this::resolveDisplayAccessUnchecked);
            // When isRemoved is not available, discard is called unconditionally.
            if (access.isRemoved != null) {
                Object removed = access.isRemoved.invoke(display);
                if (Boolean.TRUE.equals(removed)) {
                    return;
                }
            }
            access.discard.invoke(display);
        } catch (Throwable throwable) {
            throw failure("destroy legacy visual", throwable);
        }
    }

    @Override
    public boolean isRenderedBy(RenderHandle handle, Object display) {
        if (display == null) {
            return false;
        }
        LegacyBlockDisplayHandle legacy = require(handle);
        // Matches by identity, not equals, against either the main display or the shadow.
        return legacy.display() == display || legacy.shadowDisplay() == display;
    }

    @Override
    public boolean isDestroyed(RenderHandle handle) {
        Object display = require(handle).display();
        // A handle without a display counts as destroyed.
        if (display == null) {
            return true;
        }
        try {
            DisplayAccess access = displayAccess.computeIfAbsent(display.getClass(), this::resolveDisplayAccessUnchecked);
            // Without an isRemoved method the display is never reported destroyed. Reflection
            // errors return false rather than throwing, although require can still throw for a
            // foreign handle.
            return access.isRemoved != null && Boolean.TRUE.equals(access.isRemoved.invoke(display));
        } catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * Wraps checked exceptions so the resolver can serve as a computeIfAbsent mapping function.
     */
    private AnimationAccess resolveAnimationAccessUnchecked(Class<?> animationClass) {
        try {
            return resolveAnimationAccess(animationClass);
        } catch (Throwable throwable) {
            throw failure("resolve animation access", throwable);
        }
    }

    private AnimationAccess resolveAnimationAccess(Class<?> animationClass) throws Exception {
        // pos and display must be public fields, which may be inherited. A missing one aborts
        // resolution for the whole class.
        Field pos = animationClass.getField("pos");
        Field display = animationClass.getField("display");
        Field shadowDisplay = null;
        try {
            shadowDisplay = animationClass.getField("shadowDisplay");
        } catch (NoSuchFieldException ignored) {
            // Optional field.
        }
        ClassLoader loader = animationClass.getClassLoader();
        Class<?> vec3i = Class.forName("net.minecraft.core.Vec3i", true, loader);
        Class<?> vector3f = Class.forName("org.joml.Vector3f", true, loader);
        Class<?> quaternionf = Class.forName("org.joml.Quaternionf", true, loader);
        Class<?> transformation = Class.forName("com.mojang.math.Transformation", true, loader);
        Class<?> positionContext = Class.forName(
                "com.torrato.freshblocksanimation.PositionVisualContext",
                true,
                loader
        );
        Method lowerCorner = positionContext.getMethod("atLowerCornerOf", vec3i);
        Method updateShadow = null;
        try {
            // getDeclaredMethod finds updateShadow only on this exact class, at any access level,
            // never on a superclass. setAccessible lets it be invoked even when private.
            updateShadow = animationClass.getDeclaredMethod("updateShadow", float.class, vector3f);
            updateShadow.setAccessible(true);
        } catch (NoSuchMethodException ignored) {
            // Optional method; shadow updates are skipped without it.
        }
        Constructor<?> vec3fCtor = vector3f.getConstructor(float.class, float.class, float.class);
        Constructor<?> quatCtor = quaternionf.getConstructor(float.class, float.class, float.class, float.class);
        Constructor<?> transformationCtor = null;
        // Takes the first public four-parameter constructor in the order getConstructors returns
        // them.
        for (Constructor<?> constructor : transformation.getConstructors()) {
            if (constructor.getParameterCount() == 4) {
                transformationCtor = constructor;
                break;
            }
        }
        if (transformationCtor == null) {
            throw new NoSuchMethodException("Transformation(4 args)");
        }
        return new AnimationAccess(pos, display, shadowDisplay, lowerCorner, updateShadow, vec3fCtor, quatCtor, transformationCtor);
    }

    private DisplayAccess resolveDisplayAccessUnchecked(Class<?> displayClass) {
        try {
            return resolveDisplayAccess(displayClass);
        } catch (Throwable throwable) {
            throw failure("resolve display access", throwable);
        }
    }

    private DisplayAccess resolveDisplayAccess(Class<?> displayClass) throws Exception {
        ClassLoader loader = displayClass.getClassLoader();
        Class<?> vec3 = Class.forName("net.minecraft.world.phys.Vec3", true, loader);
        Class<?> transformation = Class.forName("com.mojang.math.Transformation", true, loader);
        Method setPosVec = displayClass.getMethod("setPos", vec3);
        Method setTransformation = displayClass.getMethod("setTransformation", transformation);
        Method discard = displayClass.getMethod("discard");
        Method isRemoved = null;
        try {
            isRemoved = displayClass.getMethod("isRemoved");
        } catch (NoSuchMethodException ignored) {
            // Optional method.
        }
        Method setBlockState = null;
        // setBlockState is matched by name and arity alone; if several overloads qualify, the
        // first in getMethods order is used.
        for (Method method : displayClass.getMethods()) {
            if (method.getName().equals("setBlockState") && method.getParameterCount() == 1) {
                setBlockState = method;
                break;
            }
        }
        if (setBlockState == null) {
            throw new NoSuchMethodException("setBlockState(1 arg)");
        }
        return new DisplayAccess(setPosVec, setTransformation, setBlockState, discard, isRemoved);
    }

    private static LegacyBlockDisplayHandle require(RenderHandle handle) {
        // A null handle also fails this check and throws IllegalArgumentException.
        if (handle instanceof LegacyBlockDisplayHandle legacy) {
            return legacy;
        }
        throw new IllegalArgumentException("RenderHandle does not belong to LegacyBlockDisplayBackend: " + handle);
    }

    private static IllegalStateException failure(String action, Throwable throwable) {
        Throwable root = throwable;
        // Walks to the deepest cause and stops at a self-referencing cause to avoid looping. For a
        // reflective invoke, this unwraps InvocationTargetException to the exception the target
        // threw.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        String detail = root.getMessage();
        // Example: action "update legacy block state" with a root NoSuchMethodException carrying
        // the message "setBlockState(1 arg)" gives "LegacyBlockDisplayBackend failed to update
        // legacy block state: NoSuchMethodException: setBlockState(1 arg)". The full original
        // throwable is kept as the cause.
        return new IllegalStateException(
                "LegacyBlockDisplayBackend failed to " + action + ": "
                        + root.getClass().getSimpleName()
                        + (detail == null ? "" : ": " + detail),
                throwable
        );
    }

    /**
     * Handles resolved once per animation class. shadowDisplay and updateShadow may be null when
     * the class lacks them.
     */
    private record AnimationAccess(
            Field pos,
            Field display,
            Field shadowDisplay,
            Method lowerCorner,
            Method updateShadow,
            Constructor<?> vec3fCtor,
            Constructor<?> quatCtor,
            Constructor<?> transformationCtor
    ) {
    }

    /**
     * Handles resolved once per display class; only isRemoved may be null.
     */
    private record DisplayAccess(
            Method setPosVec,
            Method setTransformation,
            Method setBlockState,
            Method discard,
            Method isRemoved
    ) {
    }
}
