// Stand-in for the client's main loop: starts the client and mods, joins a world, and runs ticks and frames for the console.
package standin.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.blaze3d.vertex.PoseStack;

import standin.command.ChatCommands;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.DisplayRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.BlockDisplayEntityRenderState;
import net.minecraft.client.renderer.entity.state.DisplayEntityRenderState;
import net.minecraft.client.renderer.entity.state.ItemDisplayEntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class StandinClient {
    private static final float PARTIAL_TICK = 1.0F;

    private static final EntityRenderDispatcher ENTITY_RENDER_DISPATCHER = new EntityRenderDispatcher();
    private static final DisplayRenderer.BlockDisplayRenderer BLOCK_DISPLAY_RENDERER = new DisplayRenderer.BlockDisplayRenderer();
    private static final DisplayRenderer.ItemDisplayRenderer ITEM_DISPLAY_RENDERER = new DisplayRenderer.ItemDisplayRenderer();
    private static final ItemInHandRenderer ITEM_IN_HAND_RENDERER = new ItemInHandRenderer();
    private static final Frustum FRUSTUM = new Frustum();

    private static final Set<Entity> RENDERED_LAST_FRAME = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Map<Display, DisplayEntityRenderState> LAST_DISPLAY_STATES = new IdentityHashMap<>();
    private static final List<Runnable> AFTER_NEXT_TICK = new ArrayList<>();
    private static SubmitNodeCollector lastSubmitted = new SubmitNodeCollector();
    private static Minecraft minecraft;

    private StandinClient() {
    }

    /**
     * Called by the launcher in the game class loader: creates the client, runs the client entrypoints in order, joins a
     * world, registers client commands, then runs the console until quit or end of input.
     */
    public static void run(List<String> clientEntrypointClassNames) throws Exception {
        bootstrap();
        minecraft = new Minecraft();
        ClassLoader loader = StandinClient.class.getClassLoader();
        for (String className : clientEntrypointClassNames) {
            Object entrypoint = Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
            ((ClientModInitializer) entrypoint).onInitializeClient();
            System.out.println("[standin] entrypoint " + className + " ran");
        }
        joinWorld();
        registerClientCommands();
        GameCommands.registerAll();
        InteractionCommands.register();
        BlockCommands.registerAll();
        ScreenCommands.register();
        EntityCommands.register();
        System.out.flush();
        Console.run();
    }

    /** Registers the built-in blocks (with their items), the other items and the entity types, in that order. */
    private static void bootstrap() {
        // Reading one constant of each class registers its contents; blocks go first as they register their items.
        if (Blocks.AIR == null || Items.AIR == null || EntityType.PLAYER == null) {
            throw new IllegalStateException("registries not filled");
        }
        System.out.println("[standin] registered " + count(BuiltInRegistries.BLOCK) + " blocks, " + count(BuiltInRegistries.ITEM)
                + " items, " + count(BuiltInRegistries.ENTITY_TYPE) + " entity types");
    }

    private static int count(Iterable<?> registry) {
        int count = 0;
        for (Object ignored : registry) {
            count++;
        }
        return count;
    }

    /** A world of air with the player standing at 0.5 64 0.5, looking north. */
    private static void joinWorld() {
        ClientLevel level = new ClientLevel();
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(0.5, 64.0, 0.5);
        player.setYRot(180.0F);
        player.setOnGround(true);
        minecraft.level = level;
        minecraft.player = player;
        level.addEntity(player);
        System.out.println("[standin] joined world; player at 0.5 64 0.5 facing north");
    }

    /** Fires the client command registration once the world is joined; {@code chat /COMMAND} runs them. */
    private static void registerClientCommands() {
        ChatCommands.registerAll();
        Console.register("chat", (args, rest) -> ChatCommands.run(rest));
    }

    public static Minecraft minecraft() {
        return minecraft;
    }

    /** Runs once at the end of the next tick, after the end-of-tick event. */
    public static void afterNextTick(Runnable action) {
        AFTER_NEXT_TICK.add(action);
    }

    /** One client tick: what Minecraft.execute queued, then Fabric's END_CLIENT_TICK. */
    public static void tick() {
        minecraft.runAllTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
        runOnce(AFTER_NEXT_TICK);
    }

    private static void runOnce(List<Runnable> actions) {
        List<Runnable> copy = List.copyOf(actions);
        actions.clear();
        copy.forEach(Runnable::run);
    }

    /**
     * One frame: Fabric's START_MAIN, then every entity the dispatcher lets through (block and item displays are
     * extracted), the held item, and the open screen.
     */
    public static void frame() {
        LevelRenderEvents.START_MAIN.invoker().startMain();
        RENDERED_LAST_FRAME.clear();
        ClientLevel level = minecraft.level;
        LocalPlayer player = minecraft.player;
        if (level != null && player != null) {
            Vec3 camera = player.getEyePosition();
            for (Entity entity : level.entitiesForRendering()) {
                if (entity == player || !ENTITY_RENDER_DISPATCHER.shouldRender(entity, FRUSTUM, camera.x, camera.y, camera.z)) {
                    continue;
                }
                RENDERED_LAST_FRAME.add(entity);
                if (entity instanceof Display.BlockDisplay display) {
                    BlockDisplayEntityRenderState state = new BlockDisplayEntityRenderState();
                    BLOCK_DISPLAY_RENDERER.extract(display, state, PARTIAL_TICK);
                    LAST_DISPLAY_STATES.put(display, state);
                } else if (entity instanceof Display.ItemDisplay display) {
                    ItemDisplayEntityRenderState state = new ItemDisplayEntityRenderState();
                    ITEM_DISPLAY_RENDERER.extract(display, state, PARTIAL_TICK);
                    LAST_DISPLAY_STATES.put(display, state);
                }
            }
            lastSubmitted = new SubmitNodeCollector();
            ItemStack held = player.getMainHandItem();
            if (!held.isEmpty()) {
                int light = LightCoordsUtil.getLightCoords(level, BlockPos.containing(camera.x, camera.y, camera.z));
                ITEM_IN_HAND_RENDERER.renderItem(player, held, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, new PoseStack(),
                        lastSubmitted, light);
            }
        }
        if (minecraft.screen != null) {
            minecraft.screen.extractRenderState(new GuiGraphicsExtractor(), -1, -1, PARTIAL_TICK);
        }
    }

    public static boolean renderedLastFrame(Entity entity) {
        return RENDERED_LAST_FRAME.contains(entity);
    }

    /** The state the last frame that drew this display filled; null if none has. */
    public static DisplayEntityRenderState lastRenderState(Display display) {
        return LAST_DISPLAY_STATES.get(display);
    }

    /** What the last frame submitted for the hands. */
    public static SubmitNodeCollector lastSubmitted() {
        return lastSubmitted;
    }
}
