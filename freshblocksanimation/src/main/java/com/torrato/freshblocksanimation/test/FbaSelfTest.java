/*
 * Runs an in-game self-test of the animation mod and prints one PASS, FAIL or SKIP line per check
 * to standard output or standard error. runAll drives nine phases in a fixed order, and each test
 * method writes into one shared Report. Because every mod and Minecraft type is reached by
 * reflection, a missing class or member becomes a FAIL line instead of a link error. Tests that
 * need a loaded world, a player or an active placement animation record a SKIP when those are
 * absent. The counters become the returned Summary, which also carries the elapsed time.
 */
package com.torrato.freshblocksanimation.test;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no instances. All state is the static running flag plus a Report that lives for one run and
 * is passed down to each test method.
 */
public final class FbaSelfTest {
    /**
     * Every printed line starts with this tag, so self-test output can be filtered out of a shared
     * log.
     */
    private static final String PREFIX = "[FBA TEST] ";
    /**
     * Set and cleared only inside runAll. It is volatile so any thread reading it sees the latest
     * value, while the synchronized method keeps two threads from running at once.
     */
    private static volatile boolean running;

    /**
     * These classes are only located, never initialized. Each name yields exactly one PASS or FAIL
     * line in phase 01.
     */
    private static final String[] REQUIRED = {
            "com.torrato.freshblocksanimation.AnimationInstance",
            "com.torrato.freshblocksanimation.AnimationLifecycle",
            "com.torrato.freshblocksanimation.AnimationEngine",
            "com.torrato.freshblocksanimation.AnimationPose",
            "com.torrato.freshblocksanimation.runtime.AnimationContext",
            "com.torrato.freshblocksanimation.render.RenderBackend",
            "com.torrato.freshblocksanimation.render.RenderBackends",
            "com.torrato.freshblocksanimation.render.legacy.LegacyBlockDisplayBackend",
            "com.torrato.freshblocksanimation.placement.PlacementController",
            "com.torrato.freshblocksanimation.placement.PlacementOwnership",
            "com.torrato.freshblocksanimation.placement.BlockStateHandoff",
            "com.torrato.freshblocksanimation.visual.VisualContextProvider",
            "com.torrato.freshblocksanimation.visual.LightingResolver",
            "com.torrato.freshblocksanimation.visual.CompositeBlockResolver",
            "com.torrato.freshblocksanimation.background.BackgroundRuntime",
            "com.torrato.freshblocksanimation.background.DeferredWorkRuntime",
            "com.torrato.freshblocksanimation.background.HandoffScheduler",
            "com.torrato.freshblocksanimation.background.FurnaceBackgroundSystem",
            "com.torrato.freshblocksanimation.cache.PlacementHotCache"
    };

    /**
     * The 23 built-in animation ids. Both phase 02 resource tests check every entry against the
     * JSON assets and against the registry.
     */
    private static final String[] ANIMATIONS = {
            "shake", "spring", "twist", "auto", "scale", "grow_up", "pop", "directional", "fall", "hand",
            "push", "cartoon", "top_wobble", "brick_lay", "soft_pop", "rail_drop", "attached", "secondary",
            "flow", "throw", "edge_spin", "fall_over", "pulse"
    };

    private FbaSelfTest() {}

    /**
     * Executes the tests in the listed order and returns the totals. A second call from the thread
     * already running the tests gets past the reentrant monitor but finds running set. It then
     * returns Summary(0, 0, 1, 0) without printing a result block.
     */
    public static synchronized Summary runAll() {
        if (running) {
            System.out.println(PREFIX + "SKIP | self-test already running");
            // Returns one skip and zero elapsed time, so a caller can tell a refused call apart
            // from a real run, which always has at least one PASS or FAIL.
            return new Summary(0, 0, 1, 0L);
        }
        running = true;
        long start = System.nanoTime();
        Report report = new Report();
        // Every test catches its own Throwable. This outer catch therefore only records errors
        // from banner or phase, or anything that escapes a test, as a single "test harness"
        // failure. Tests after that point do not run.
        try {
            banner("Fresh Blocks Animation 1.3.5 Big Bug Fix self-test");
            phase("01", "BOOT / ARCHITECTURE");
            testClasses(report);
            testMetadata(report);

            phase("02", "CONFIG / JSON REGISTRY");
            testConfig(report);
            testAnimationResources(report);
            testAnimationRegistry(report);

            phase("03", "ANIMATION CONTEXT / CACHE");
            testAnimationContext(report);
            testPlacementHotCache(report);

            phase("04", "LIFECYCLE / INSTANCE");
            testLifecycle(report);
            testLiveInstanceRegistry(report);

            phase("05", "ANIMATION ENGINE / POSE");
            testPose(report);
            testSyntheticEngine(report);
            testLiveEngine(report);

            phase("06", "RENDER BACKEND");
            testRenderBackend(report);

            phase("07", "PLACEMENT / HANDOFF");
            testPlacementLayer(report);
            testLiveHandoff(report);

            phase("08", "BACKGROUND / DEFERRED");
            testBackground(report);

            phase("09", "FINAL INVARIANTS");
            testFinalInvariants(report);
        } catch (Throwable t) {
            report.fail("test harness", t);
        } finally {
            // Cleared in finally so that an exception cannot leave the harness locked against all
            // later runs.
            running = false;
        }

        // Nanoseconds are truncated to whole milliseconds. For example, 2_750_000 ns gives 2 ms.
        long elapsedMs = (System.nanoTime() - start) / 1_000_000L;
        Summary summary = new Summary(report.pass, report.fail, report.skip, elapsedMs);
        System.out.println(PREFIX + "============================================================");
        // The run counts as RESULT PASS when there are zero failures, even if every check was
        // skipped.
        System.out.println(PREFIX + (summary.failures() == 0 ? "RESULT PASS" : "RESULT FAIL")
                + " | PASS=" + summary.passes()
                + " FAIL=" + summary.failures()
                + " SKIP=" + summary.skips()
                + " | " + summary.elapsedMs() + " ms");
        System.out.println(PREFIX + "============================================================");
        return summary;
    }

    /**
     * Immutable totals of one run: the number of passes, failures and skips, and the wall-clock
     * duration in milliseconds.
     */
    public record Summary(int passes, int failures, int skips, long elapsedMs) {}

    private static void testClasses(Report report) {
        for (String className : REQUIRED) {
            try {
                // Passing false for initialize loads and links the class without running its
                // static initializers, so this check cannot trigger mod startup code.
                Class.forName(className, false, FbaSelfTest.class.getClassLoader());
                report.pass("class available: " + shortName(className));
            } catch (Throwable t) {
                report.fail("class available: " + shortName(className), t);
            }
        }
    }

    private static void testMetadata(Report report) {
        try {
            // Every jar on the class path can carry its own fabric.mod.json. So all copies are
            // enumerated, and the search stops at the first copy that has both the id and the
            // version.
            Enumeration<URL> urls = FbaSelfTest.class.getClassLoader().getResources("fabric.mod.json");
            boolean found = false;
            while (urls.hasMoreElements()) {
                try (InputStream stream = urls.nextElement().openStream()) {
                    String json = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                    // The match is on literal text, including one space after each colon. A file
                    // whose keys carry the same values in different spacing would not count as
                    // found.
                    if (json.contains("\"id\": \"fresh-blocks-animation\"")
                            && json.contains("\"version\": \"1.3.5-big-bug-fix\"")) {
                        found = true;
                        break;
                    }
                }
            }
            report.check("mod metadata version = 1.3.5-big-bug-fix", found);
        } catch (Throwable t) {
            report.fail("mod metadata", t);
        }
    }

    private static void testConfig(Report report) {
        try {
            // staticField only sees public fields. A null INSTANCE fails the check, while a
            // missing class or field goes to the catch instead.
            Object main = staticField("com.torrato.freshblocksanimation.FreshBlocksConfig", "INSTANCE");
            report.check("FreshBlocksConfig.INSTANCE", main != null);
            Object fun = staticField("com.torrato.freshblocksanimation.FreshBlocksFunConfig", "INSTANCE");
            report.check("FreshBlocksFunConfig.INSTANCE", fun != null);
        } catch (Throwable t) {
            report.fail("config instances", t);
        }
    }

    /**
     * Sorts each id into a shipped JSON resource, a registry-only fallback, or a failure. Only
     * fallbacks and failures get their own line.
     */
    private static void testAnimationResources(Report report) {
        ClassLoader loader = FbaSelfTest.class.getClassLoader();
        int direct = 0;
        int builtin = 0;
        try {
            Class<?> registryClass = Class.forName("com.torrato.freshblocksanimation.animation.json.ModularAnimationRegistry");
            // Resources are looked up through the class loader, but the has fallback needs the
            // registry to be initialized first.
            registryClass.getMethod("initialize").invoke(null);
            Method has = registryClass.getMethod("has", String.class);
            for (String id : ANIMATIONS) {
                URL url = loader.getResource("assets/fresh-blocks-animation/animations/" + id + ".json");
                if (url != null) {
                    direct++;
                } else if (Boolean.TRUE.equals(has.invoke(null, id))) {
                    builtin++;
                    report.pass("built-in registry fallback: " + id);
                } else {
                    report.fail("animation definition: " + id, new IllegalStateException("missing JSON and registry fallback"));
                }
            }
            // This summary line is reported as a pass even when some ids failed above. For
            // example, 20 resources and 3 fallbacks print "resources=20, fallbacks=3" after three
            // fallback PASS lines.
            report.pass("animation definitions available: resources=" + direct + ", fallbacks=" + builtin);
        } catch (Throwable t) {
            report.fail("animation resources/fallbacks", t);
        }
    }

    private static void testAnimationRegistry(Report report) {
        try {
            Class<?> registryClass = Class.forName("com.torrato.freshblocksanimation.animation.json.ModularAnimationRegistry");
            // initialize is invoked again here, so this test does not rely on the previous test
            // having reached or passed its own call.
            registryClass.getMethod("initialize").invoke(null);
            Method has = registryClass.getMethod("has", String.class);
            int loaded = 0;
            for (String id : ANIMATIONS) {
                if (Boolean.TRUE.equals(has.invoke(null, id))) loaded++;
                else report.fail("registry animation: " + id, new IllegalStateException("has() = false"));
            }
            // The aggregate PASS appears only when all 23 ids resolve. Otherwise the output holds
            // just the individual FAIL lines.
            if (loaded == ANIMATIONS.length) report.pass("JSON registry resolves all built-ins (" + loaded + ")");
        } catch (Throwable t) {
            report.fail("JSON registry initialize/has", t);
        }
    }

    private static void testAnimationContext(Report report) {
        try {
            Class<?> contextClass = Class.forName("com.torrato.freshblocksanimation.runtime.AnimationContext");
            // The constructor is looked up by this exact nine-parameter signature. Any change to
            // its parameter types makes the whole test fail with NoSuchMethodException.
            Constructor<?> constructor = contextClass.getConstructor(Object.class, Object.class, Object.class,
                    Object.class, Object.class, long.class, String.class, Object.class, Map.class);
            // Each argument is a fresh new Object(), and the checks below compare with ==. A pass
            // therefore proves the context returns the very references it received.
            Object pos = new Object();
            Object state = new Object();
            Object direction = new Object();
            Object basePosition = new Object();
            Object lighting = new Object();
            Object compositeInfo = new Object();
            Map<String, Object> environment = new LinkedHashMap<>();
            environment.put("selfTest", Boolean.TRUE);
            Object context = constructor.newInstance(pos, state, direction, basePosition, lighting, 12345L, "MODEL", compositeInfo, environment);
            report.check("context position snapshot", contextClass.getMethod("position").invoke(context) == pos);
            report.check("context state snapshot", contextClass.getMethod("blockState").invoke(context) == state);
            report.check("context seed snapshot", ((Number) contextClass.getMethod("randomSeed").invoke(context)).longValue() == 12345L);
            Object changedState = new Object();
            // refresh takes no position argument. Afterwards only the block state and the seed are
            // checked: the state must be the new object and the seed must go from 12345 to 54321.
            contextClass.getMethod("refresh", Object.class, Object.class, Object.class, long.class, String.class, Object.class, Map.class)
                    .invoke(context, changedState, basePosition, lighting, 54321L, "UPDATED", compositeInfo, Map.of("refresh", Boolean.TRUE));
            report.check("context event refresh", contextClass.getMethod("blockState").invoke(context) == changedState
                    && ((Number) contextClass.getMethod("randomSeed").invoke(context)).longValue() == 54321L);
        } catch (Throwable t) {
            report.fail("AnimationContext snapshot/refresh", t);
        }
    }

    private static void testPlacementHotCache(Report report) {
        try {
            Class<?> cacheClass = Class.forName("com.torrato.freshblocksanimation.cache.PlacementHotCache");
            // Each check matches by method name only across all public methods, so any overload or
            // signature of that name passes.
            for (String method : List.of("getBlockState", "bind", "refreshState", "collectWorldTints", "getLightCoords", "clear")) {
                boolean present = Arrays.stream(cacheClass.getMethods()).anyMatch(m -> m.getName().equals(method));
                report.check("cache API: " + method, present);
            }
            Object minecraft = minecraft();
            // Reads the client fields directly, not through accessors. A missing field or a null
            // value leads to the SKIP below.
            Object level = fieldOrNull(minecraft, "level");
            Object player = fieldOrNull(minecraft, "player");
            if (level == null || player == null) {
                report.skip("live cache read \u2014 no world/player");
                return;
            }
            Object pos = invokeNoArg(player, "blockPosition");
            // The method is chosen by the runtime types of level and pos rather than a fixed
            // signature.
            Method first = findCompatible(cacheClass, "getBlockState", level, pos);
            Object firstState = first.invoke(null, level, pos);
            Object secondState = first.invoke(null, level, pos);
            // Two reads of the same position must return the identical object, not merely an equal
            // one. A null state also fails.
            report.check("live cache repeated state read", firstState != null && firstState == secondState);
        } catch (Throwable t) {
            report.fail("PlacementHotCache", t);
        }
    }

    private static void testLifecycle(Report report) {
        try {
            Class<?> lifecycleClass = Class.forName("com.torrato.freshblocksanimation.AnimationLifecycle");
            // The enum constants are joined into text such as "[PREPARED, ACTIVE, ...]", and each
            // required name is matched as a substring of that text.
            String states = Arrays.toString(lifecycleClass.getEnumConstants());
            for (String required : List.of("PREPARED", "ACTIVE", "HANDOFF_PENDING", "COMPLETE", "CANCELLED", "DISPOSED")) {
                report.check("lifecycle state: " + required, states.contains(required));
            }
            // Allocating without a constructor leaves every field at its default: null, zero or
            // false. Only the lifecycle state and its timestamp are then set, so the transition
            // methods run against otherwise empty fields.
            Object instance = allocateWithoutConstructor(Class.forName("com.torrato.freshblocksanimation.AnimationInstance"));
            setField(instance, "lifecycle", enumValue(lifecycleClass, "PREPARED"));
            setField(instance, "lifecycleChangedAtNanos", System.nanoTime());
            // The three calls must stay in this order. Each check expects the state reached from
            // the one before: PREPARED, then ACTIVE, then HANDOFF_PENDING, then COMPLETE.
            invokeDeclared(instance, "activate");
            report.check("lifecycle PREPARED -> ACTIVE", String.valueOf(invokeNoArg(instance, "lifecycle")).equals("ACTIVE"));
            invokeDeclared(instance, "handoffPending");
            report.check("lifecycle ACTIVE -> HANDOFF_PENDING", String.valueOf(invokeNoArg(instance, "lifecycle")).equals("HANDOFF_PENDING"));
            invokeDeclared(instance, "complete");
            report.check("lifecycle HANDOFF_PENDING -> COMPLETE", String.valueOf(invokeNoArg(instance, "lifecycle")).equals("COMPLETE"));
        } catch (Throwable t) {
            report.fail("AnimationInstance lifecycle emulation", t);
        }
    }

    private static void testLiveInstanceRegistry(Report report) {
        try {
            Class<?> registry = Class.forName("com.torrato.freshblocksanimation.AnimationInstanceRegistry");
            // Any count, including zero, passes. The check only proves the registry and its
            // activeCount method can be reached.
            int active = ((Number) registry.getMethod("activeCount").invoke(null)).intValue();
            report.pass("instance registry reachable; active=" + active);
        } catch (Throwable t) {
            report.fail("AnimationInstanceRegistry", t);
        }
    }

    private static void testPose(Report report) {
        try {
            Class<?> poseClass = Class.forName("com.torrato.freshblocksanimation.AnimationPose");
            // The constructor takes exactly fifteen floats.
            Constructor<?> constructor = poseClass.getConstructor(float.class, float.class, float.class,
                    float.class, float.class, float.class, float.class, float.class, float.class,
                    float.class, float.class, float.class, float.class, float.class, float.class);
            Object pose = constructor.newInstance(0.5F, 0.75F, 1.0F, 2.0F, 3.0F, 0.0F, 0.0F, 0.0F,
                    1.0F, 0.80F, 0.90F, 1.0F, 0.5F, 0.5F, 0.5F);
            // Floats are compared within 0.0001, not exactly. progress must read back 0.5 and qw
            // must read 1.0.
            report.check("AnimationPose data object", Math.abs(poseClass.getField("progress").getFloat(pose) - 0.5F) < 0.0001F
                    && Math.abs(poseClass.getField("qw").getFloat(pose) - 1.0F) < 0.0001F);
        } catch (Throwable t) {
            report.fail("AnimationPose", t);
        }
    }

    private static void testSyntheticEngine(Report report) {
        try {
            // Building the synthetic animation loads Minecraft classes. If they are not present,
            // the resulting exception lands in the FAIL branch below.
            Object animation = syntheticBlockAnimation();
            if (animation == null) {
                report.skip("synthetic AnimationEngine \u2014 Minecraft primitives unavailable");
                return;
            }
            Class<?> engine = Class.forName("com.torrato.freshblocksanimation.AnimationEngine");
            // The public static evaluate(Object) is invoked with the synthetic animation. A null
            // result is turned into an exception so it is reported as a failure.
            Object pose = engine.getMethod("evaluate", Object.class).invoke(null, animation);
            if (pose == null) throw new IllegalStateException("evaluate returned null");
            Class<?> poseClass = pose.getClass();
            float progress = poseClass.getField("progress").getFloat(pose);
            float sx = poseClass.getField("sx").getFloat(pose);
            float sy = poseClass.getField("sy").getFloat(pose);
            float sz = poseClass.getField("sz").getFloat(pose);
            // Passes only if progress and the three scale factors are all finite and progress lies
            // in the closed range 0 to 1.
            report.check("synthetic engine evaluate", finite(progress, sx, sy, sz)
                    && progress >= 0.0F && progress <= 1.0F);
        } catch (Throwable t) {
            report.fail("synthetic AnimationEngine.evaluate", t);
        }
    }

    private static void testLiveEngine(Report report) {
        try {
            Map<?, ?> live = liveAnimations();
            if (live == null || live.isEmpty()) {
                report.skip("live engine evaluate \u2014 no active placement animation");
                return;
            }
            // Takes whichever entry the map's iterator yields first. With several active
            // animations, the one tested depends on the map's ordering.
            Object animation = live.values().iterator().next();
            Class<?> engine = Class.forName("com.torrato.freshblocksanimation.AnimationEngine");
            Object pose = engine.getMethod("evaluate", Object.class).invoke(null, animation);
            report.check("live engine evaluates active animation", pose != null);
        } catch (Throwable t) {
            report.fail("live AnimationEngine.evaluate", t);
        }
    }

    /**
     * The two checks on backend are recorded first. If backend is null, the getClass call that
     * follows throws, and the rest is reported as one RenderBackend API failure.
     */
    private static void testRenderBackend(Report report) {
        try {
            Class<?> registry = Class.forName("com.torrato.freshblocksanimation.render.RenderBackends");
            Object backend = registry.getMethod("current").invoke(null);
            report.check("current RenderBackend", backend != null);
            report.check("legacy backend selected", backend != null && backend.getClass().getName().endsWith("LegacyBlockDisplayBackend"));
            // Wrapping null in an explicit Object array passes a single null argument. A bare null
            // would be taken by invoke as the whole argument array.
            Object handle = backend.getClass().getMethod("create", Object.class).invoke(backend, new Object[]{null});
            report.check("backend creates opaque null-safe handle", handle != null);
            Object pose = newPose();
            // applyPose and destroy are located by the runtime types of handle and pose and are
            // called on a handle created from a null visual. A pass means neither call threw.
            findCompatible(backend.getClass(), "applyPose", handle, pose).invoke(backend, handle, pose);
            report.pass("backend applyPose null-visual path");
            findCompatible(backend.getClass(), "destroy", handle).invoke(backend, handle);
            report.pass("backend destroy null-visual path");
        } catch (Throwable t) {
            report.fail("RenderBackend API", t);
        }
    }

    private static void testPlacementLayer(Report report) {
        try {
            Class<?> ownershipClass = Class.forName("com.torrato.freshblocksanimation.placement.PlacementOwnership");
            // Uses whichever HideMode constant is declared first, since the test does not depend
            // on which mode it is.
            Object hideMode = Class.forName("com.torrato.freshblocksanimation.placement.PlacementOwnership$HideMode")
                    .getEnumConstants()[0];
            // Expects the first declared constructor to take (animation, position, state, long
            // generation, HideMode, boolean), in that order.
            Constructor<?> constructor = ownershipClass.getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            Object animation = new Object();
            Object pos = new Object();
            Object state = new Object();
            // The generation 77 is read back through generation(). The false flag gives the
            // ownership object an initial value for its last constructor parameter.
            Object ownership = constructor.newInstance(animation, pos, state, 77L, hideMode, false);
            report.check("ownership position/state", invokeNoArg(ownership, "position") == pos
                    && invokeNoArg(ownership, "intendedState") == state);
            report.check("ownership generation token", ((Number) invokeNoArg(ownership, "generation")).longValue() == 77L);
            // markRestored is private or otherwise declared-only, so it goes through
            // invokeDeclared. The restored accessor must then report TRUE.
            invokeDeclared(ownership, "markRestored");
            report.check("ownership restore flag", Boolean.TRUE.equals(invokeNoArg(ownership, "restored")));

            Object controllerInternal = Class.forName("com.torrato.freshblocksanimation.placement.PlacementController")
                    .getMethod("isInternalBlockUpdate").invoke(null);
            Object handoffInternal = Class.forName("com.torrato.freshblocksanimation.placement.BlockStateHandoff")
                    .getMethod("isInternalBlockUpdate").invoke(null);
            // With no block update in progress, both static guards must report FALSE. A null or
            // non-Boolean result fails as well.
            report.check("placement internal-update guards idle", Boolean.FALSE.equals(controllerInternal)
                    && Boolean.FALSE.equals(handoffInternal));
        } catch (Throwable t) {
            report.fail("placement ownership/handoff model", t);
        }
    }

    private static void testLiveHandoff(Report report) {
        try {
            Map<?, ?> live = liveAnimations();
            if (live == null || live.isEmpty()) {
                report.skip("live handoff timing \u2014 no active placement animation");
                return;
            }
            Object animation = live.values().iterator().next();
            Class<?> scheduler = Class.forName("com.torrato.freshblocksanimation.background.HandoffScheduler");
            // invoke boxes a primitive boolean return into Boolean. This check therefore passes
            // for either answer and fails only on a missing method or a non-boolean result.
            Object ready = findCompatible(scheduler, "shouldFinalize", animation).invoke(null, animation);
            report.check("live handoff timing returns boolean", ready instanceof Boolean);
        } catch (Throwable t) {
            report.fail("live HandoffScheduler", t);
        }
    }

    private static void testBackground(Report report) {
        Object minecraft = null;
        // Any failure to reach the client leaves minecraft as null. The two background scans below
        // are still called with that null.
        try { minecraft = minecraft(); } catch (Throwable ignored) {}
        // The two try blocks are separate, so a failure in the background scans does not prevent
        // the deferred-work tick from being attempted.
        try {
            Class<?> runtime = Class.forName("com.torrato.freshblocksanimation.background.BackgroundRuntime");
            runtime.getMethod("scanJukeboxes", Object.class).invoke(null, minecraft);
            report.pass("jukebox background no-op path");
            runtime.getMethod("scanFurnaceSmoke", Object.class).invoke(null, minecraft);
            report.pass("furnace background scheduler path");
        } catch (Throwable t) {
            report.fail("BackgroundRuntime", t);
        }

        try {
            if (minecraft == null) {
                report.skip("deferred work tick \u2014 Minecraft unavailable");
            } else {
                Class<?> deferred = Class.forName("com.torrato.freshblocksanimation.background.DeferredWorkRuntime");
                // tick is located by the client's runtime type, so it is found whatever exact
                // parameter type the method declares.
                findCompatible(deferred, "tick", minecraft).invoke(null, minecraft);
                report.pass("deferred work tick");
            }
        } catch (Throwable t) {
            report.fail("DeferredWorkRuntime.tick", t);
        }
    }

    private static void testFinalInvariants(Report report) {
        try {
            Class<?> provider = Class.forName("com.torrato.freshblocksanimation.visual.VisualContextProvider");
            // Both counters are only printed. Any values pass, as long as they can be read and are
            // Numbers.
            int contexts = ((Number) provider.getMethod("activeCount").invoke(null)).intValue();
            Class<?> instances = Class.forName("com.torrato.freshblocksanimation.AnimationInstanceRegistry");
            int activeInstances = ((Number) instances.getMethod("activeCount").invoke(null)).intValue();
            report.pass("runtime counters readable: instances=" + activeInstances + ", contexts=" + contexts);
            Class<?> registry = Class.forName("com.torrato.freshblocksanimation.render.RenderBackends");
            // Repeats the phase 06 lookup to confirm that the backend registry still returns a
            // backend after every earlier test has run.
            report.check("render backend still available after tests", registry.getMethod("current").invoke(null) != null);
        } catch (Throwable t) {
            report.fail("final invariants", t);
        }
    }

    private static Object syntheticBlockAnimation() throws Exception {
        ClassLoader loader = FbaSelfTest.class.getClassLoader();
        // Passing true for initialize runs static initializers. Unlike testClasses, this builds
        // real Minecraft values, and a failure propagates to the caller.
        Class<?> animationClass = Class.forName("com.torrato.freshblocksanimation.BlockAnimation", true, loader);
        // The animation is allocated without a constructor, so only the fields set below carry
        // values and every other field keeps its default.
        Object animation = allocateWithoutConstructor(animationClass);
        Class<?> blockPosClass = Class.forName("net.minecraft.core.BlockPos", true, loader);
        // A position at (0, 64, 0) and the default state of STONE, so the engine has a real block
        // to evaluate.
        Object pos = blockPosClass.getConstructor(int.class, int.class, int.class).newInstance(0, 64, 0);
        Class<?> blocksClass = Class.forName("net.minecraft.world.level.block.Blocks", true, loader);
        Object stone = blocksClass.getField("STONE").get(null);
        Object state = invokeNoArg(stone, "defaultBlockState");
        Class<?> vec3Class = Class.forName("net.minecraft.world.phys.Vec3", true, loader);
        Object direction = vec3Class.getConstructor(double.class, double.class, double.class).newInstance(1.0D, 0.0D, 0.0D);
        setField(animation, "pos", pos);
        setField(animation, "state", state);
        setField(animation, "display", null);
        setField(animation, "shadowDisplay", null);
        // The start is placed 60 ms in the past, so evaluate sees an animation that is already
        // underway.
        setField(animation, "startTime", System.currentTimeMillis() - 60L);
        setField(animation, "direction", direction);
        setField(animation, "usesBarrier", false);
        setField(animation, "usesNoCollisionHide", false);
        setField(animation, "throwPlacement", false);
        setField(animation, "placementDistance", 0.0D);
        setField(animation, "realBlockRestored", false);
        // SCALE is fixed as the resolved mode, so the engine takes that mode's path rather than
        // resolving one itself.
        Object mode = enumValue(Class.forName("com.torrato.freshblocksanimation.AnimationMode", true, loader), "SCALE");
        setField(animation, "resolvedMode", mode);
        return animation;
    }

    /**
     * Builds a fifteen-float pose for the backend tests. Only its existence and type matter to
     * applyPose there.
     */
    private static Object newPose() throws Exception {
        Class<?> poseClass = Class.forName("com.torrato.freshblocksanimation.AnimationPose");
        Constructor<?> constructor = poseClass.getConstructor(float.class, float.class, float.class,
                float.class, float.class, float.class, float.class, float.class, float.class,
                float.class, float.class, float.class, float.class, float.class, float.class);
        return constructor.newInstance(0.5F, 0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F,
                1.0F, 1.0F, 1.0F, 0.5F, 0.5F, 0.5F);
    }

    private static Map<?, ?> liveAnimations() throws Exception {
        Class<?> runtime = Class.forName("com.torrato.freshblocksanimation.BlockAnimationRuntime");
        // The unchecked cast assumes getAnimations returns a Map. Its keys are never used; callers
        // read only the first value.
        return (Map<?, ?>) runtime.getMethod("getAnimations").invoke(null);
    }

    private static Object minecraft() throws Exception {
        Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
        // Fetches the client singleton. Callers treat an exception or a null field in the result
        // as "no client available".
        return minecraftClass.getMethod("getInstance").invoke(null);
    }

    /**
     * Uses getField, so only public static fields can be read. field.get(null) reads the static
     * value.
     */
    private static Object staticField(String className, String fieldName) throws Exception {
        Class<?> cls = Class.forName(className);
        Field field = cls.getField(fieldName);
        return field.get(null);
    }

    // Walks up the class hierarchy; any reflection failure yields null.
    private static Object fieldOrNull(Object target, String name) {
        // A null target returns null at once. So does a field whose value is null, which callers
        // cannot tell apart from an absent field.
        if (target == null) return null;
        try {
            Class<?> cls = target.getClass();
            while (cls != null) {
                try {
                    Field field = cls.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(target);
                } catch (NoSuchFieldException ignored) {
                    cls = cls.getSuperclass();
                }
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * getMethod finds public methods, including inherited ones. The fallback only searches methods
     * declared on the runtime class itself, not on its superclasses.
     */
    private static Object invokeNoArg(Object target, String methodName) throws Exception {
        Method method;
        try {
            method = target.getClass().getMethod(methodName);
        } catch (NoSuchMethodException ignored) {
            method = target.getClass().getDeclaredMethod(methodName);
            method.setAccessible(true);
        }
        return method.invoke(target);
    }

    /**
     * Only searches the target's own class. A method declared in a superclass throws
     * NoSuchMethodException here.
     */
    private static Object invokeDeclared(Object target, String methodName) throws Exception {
        Method method = target.getClass().getDeclaredMethod(methodName);
        method.setAccessible(true);
        return method.invoke(target);
    }

    // Finds a method whose parameters accept the given arguments (null matches any type),
    // searching public methods first, then declared ones.
    private static Method findCompatible(Class<?> owner, String name, Object... args) throws Exception {
        // Returns the first match in getMethods order. When two overloads both accept the
        // arguments, the choice between them is not fixed.
        for (Method method : owner.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
            Class<?>[] params = method.getParameterTypes();
            boolean compatible = true;
            for (int i = 0; i < params.length; i++) {
                Object arg = args[i];
                if (arg == null) continue;
                // Primitive parameters are boxed so wrapper arguments match them. For example, a
                // Long argument is accepted by a long parameter because box(long) is Long.
                Class<?> boxed = box(params[i]);
                if (!boxed.isInstance(arg)) {
                    compatible = false;
                    break;
                }
            }
            if (compatible) {
                method.setAccessible(true);
                return method;
            }
        }
        // The second pass reaches non-public methods declared on the owner class itself, with
        // setAccessible applied before returning.
        for (Method method : owner.getDeclaredMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
            Class<?>[] params = method.getParameterTypes();
            boolean compatible = true;
            for (int i = 0; i < params.length; i++) {
                Object arg = args[i];
                if (arg == null) continue;
                Class<?> boxed = box(params[i]);
                if (!boxed.isInstance(arg)) {
                    compatible = false;
                    break;
                }
            }
            if (compatible) {
                method.setAccessible(true);
                return method;
            }
        }
        // The exception message names only the owner and the method, not the argument types that
        // were tried.
        throw new NoSuchMethodException(owner.getName() + "." + name);
    }

    /**
     * Turns a primitive class into its wrapper and returns reference types unchanged. void.class
     * falls through and is returned unchanged.
     */
    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }

    private static Object enumValue(Class<?> enumClass, String name) {
        // Names are compared exactly and case-sensitively. An unknown name throws instead of
        // returning null.
        for (Object constant : enumClass.getEnumConstants()) {
            if (((Enum<?>) constant).name().equals(name)) return constant;
        }
        throw new IllegalArgumentException("enum " + enumClass.getName() + " has no " + name);
    }

    // Creates an instance via sun.misc.Unsafe so no constructor side effects run.
    private static Object allocateWithoutConstructor(Class<?> type) throws Exception {
        // theUnsafe is a private static field, so it is read through setAccessible rather than
        // through a public accessor.
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Field field = unsafeClass.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Object unsafe = field.get(null);
        Method allocate = unsafeClass.getMethod("allocateInstance", Class.class);
        return allocate.invoke(unsafe, type);
    }

    // Falls back to Unsafe writes when reflection refuses (e.g. final fields).
    private static void setField(Object target, String name, Object value) throws Exception {
        // getDeclaredField only sees fields declared on the runtime class. A field inherited from
        // a superclass throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        try {
            field.set(target, value);
            return;
        } catch (IllegalAccessException ignored) {
            // On this path, value must be a Number for numeric fields and a Boolean for boolean
            // fields. A null value for a primitive field throws during unboxing.
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field unsafeField = unsafeClass.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            long offset = ((Number) unsafeClass.getMethod("objectFieldOffset", Field.class).invoke(unsafe, field)).longValue();
            Class<?> type = field.getType();
            // The write method is chosen by the field's declared type. For example, a long
            // startTime set from a Long goes through putLong at that field's offset.
            if (type == long.class) unsafeClass.getMethod("putLong", Object.class, long.class, long.class).invoke(unsafe, target, offset, ((Number) value).longValue());
            else if (type == boolean.class) unsafeClass.getMethod("putBoolean", Object.class, long.class, boolean.class).invoke(unsafe, target, offset, (Boolean) value);
            else if (type == double.class) unsafeClass.getMethod("putDouble", Object.class, long.class, double.class).invoke(unsafe, target, offset, ((Number) value).doubleValue());
            else if (type == float.class) unsafeClass.getMethod("putFloat", Object.class, long.class, float.class).invoke(unsafe, target, offset, ((Number) value).floatValue());
            else if (type == int.class) unsafeClass.getMethod("putInt", Object.class, long.class, int.class).invoke(unsafe, target, offset, ((Number) value).intValue());
            else unsafeClass.getMethod("putObject", Object.class, long.class, Object.class).invoke(unsafe, target, offset, value);
        }
    }

    /**
     * Returns true for an empty argument list. Any NaN or infinite value makes it false.
     */
    private static boolean finite(float... values) {
        for (float value : values) if (!Float.isFinite(value)) return false;
        return true;
    }

    /**
     * Keeps the text after the last dot. For example, "a.b.Cache" becomes "Cache", and a name
     * without a dot is returned whole.
     */
    private static String shortName(String className) {
        int dot = className.lastIndexOf('.');
        return dot < 0 ? className : className.substring(dot + 1);
    }

    private static void phase(String index, String title) {
        System.out.println(PREFIX + "---------------- [" + index + "] " + title + " ----------------");
    }

    private static void banner(String title) {
        System.out.println(PREFIX + "============================================================");
        System.out.println(PREFIX + title);
        System.out.println(PREFIX + "============================================================");
    }

    /**
     * Holds the mutable counters for one run. Every test adds to them and runAll copies them into
     * the Summary.
     */
    private static final class Report {
        int pass;
        int fail;
        int skip;

        void pass(String name) {
            pass++;
            System.out.println(PREFIX + "PASS | " + name);
        }

        void skip(String name) {
            skip++;
            System.out.println(PREFIX + "SKIP | " + name);
        }

        /**
         * A false condition is recorded through fail with a fixed exception, so it prints
         * "IllegalStateException: assertion failed".
         */
        void check(String name, boolean condition) {
            if (condition) pass(name);
            else fail(name, new IllegalStateException("assertion failed"));
        }

        /**
         * Failures go to standard error while passes and skips go to standard output, so the two
         * streams can interleave differently in a log.
         */
        void fail(String name, Throwable t) {
            fail++;
            System.err.println(PREFIX + "FAIL | " + name + " | " + rootMessage(t));
        }
    }

    /**
     * Walks to the deepest cause so that reflection wrappers do not hide the real error. For
     * example, an InvocationTargetException caused by IllegalStateException("x") prints
     * "IllegalStateException: x". The loop stops at a cause that is itself.
     */
    private static String rootMessage(Throwable t) {
        Throwable root = t;
        while (root.getCause() != null && root.getCause() != root) root = root.getCause();
        String msg = root.getMessage();
        // A null or blank message leaves just the simple class name, with no trailing colon.
        return root.getClass().getSimpleName() + (msg == null || msg.isBlank() ? "" : ": " + msg);
    }
}
