// Stand-in console's built-in commands: set, block, tick, frame, wait, displays, entities, player, light, quit.
package standin.game;

import java.util.List;
import java.util.StringJoiner;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import com.mojang.math.Transformation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.BlockDisplayEntityRenderState;
import net.minecraft.client.renderer.entity.state.DisplayEntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Brightness;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Registers console commands that act on the client level directly: setting and reading blocks,
 * stepping ticks or frames, sleeping, moving the player, setting light, and listing entities and
 * display entities with what the last frame recorded for each. Each handler calls Console.expect
 * first, so a wrong argument count prints a usage error and nothing runs. A number that fails to
 * parse throws NumberFormatException, which Console prints as an error line because it is an
 * IllegalArgumentException. The quit command only sets Console's flag, so the input loop ends
 * after that line.
 */
final class GameCommands {
    private GameCommands() {
    }

    static void registerAll() {
        Console.register("set", GameCommands::set);
        Console.register("block", GameCommands::block);
        Console.register("tick", GameCommands::tick);
        Console.register("frame", GameCommands::frame);
        Console.register("wait", GameCommands::waitMillis);
        Console.register("displays", GameCommands::displays);
        Console.register("entities", GameCommands::entities);
        Console.register("player", GameCommands::player);
        Console.register("light", GameCommands::light);
        Console.register("quit", (args, rest) -> {
            System.out.println("bye");
            Console.quit();
        });
    }

    private static ClientLevel level() {
        return Minecraft.getInstance().level;
    }

    /** {@code set X Y Z ID[k=v,...]}: a placement as the server sends it (flags 3). */
    private static void set(String[] args, String rest) {
        Console.expect(args, 4, 4, "set X Y Z ID[k=v,...]");
        BlockPos pos = Console.pos(args, 0);
        BlockState state = BlockStateParser.parse(args[3]);
        boolean changed = level().setBlock(pos, state, 3);
        System.out.println("set " + at(pos) + " " + state + (changed ? " changed" : " unchanged"));
    }

    private static void block(String[] args, String rest) {
        Console.expect(args, 3, 3, "block X Y Z");
        BlockPos pos = Console.pos(args, 0);
        System.out.println("block " + at(pos) + " " + level().getBlockState(pos));
    }

    private static void tick(String[] args, String rest) {
        Console.expect(args, 0, 1, "tick [N]");
        // A count of zero or less runs no tick but still prints it, for example "ticked 0".
        int count = args.length == 0 ? 1 : Integer.parseInt(args[0]);
        for (int i = 0; i < count; i++) {
            StandinClient.tick();
        }
        System.out.println("ticked " + count);
    }

    private static void frame(String[] args, String rest) {
        Console.expect(args, 0, 1, "frame [N]");
        int count = args.length == 0 ? 1 : Integer.parseInt(args[0]);
        for (int i = 0; i < count; i++) {
            StandinClient.frame();
        }
        System.out.println("framed " + count);
    }

    private static void waitMillis(String[] args, String rest) throws InterruptedException {
        Console.expect(args, 1, 1, "wait MS");
        long millis = Long.parseLong(args[0]);
        Thread.sleep(millis);
        System.out.println("waited " + millis + " ms");
    }

    /**
     * One line per display entity (removed ones included): id, kind, block or item, position, transformation,
     * brightness override, view range, removed, and the tint layers, block light and model seed of the last frame that drew it.
     */
    private static void displays(String[] args, String rest) {
        Console.expect(args, 0, 0, "displays");
        List<Display> displays = level().allEntities().stream()
                .filter(Display.class::isInstance).map(Display.class::cast).toList();
        System.out.println("displays: " + displays.size());
        for (Display display : displays) {
            Transformation t = display.getTransformation();
            Vector3f translation = t.getTranslation();
            Quaternionf left = t.getLeftRotation();
            Vector3f scale = t.getScale();
            StringBuilder line = new StringBuilder("display id=").append(display.getId());
            if (display instanceof Display.BlockDisplay block) {
                line.append(" kind=block block=").append(block.getBlockState());
            } else if (display instanceof Display.ItemDisplay item) {
                line.append(" kind=item item=").append(item.getItemStack().getItem());
            }
            line.append(" pos=").append(Console.format(display.getX(), display.getY(), display.getZ()))
                    .append(" translation=").append(Console.format(translation.x, translation.y, translation.z))
                    .append(" left_rotation=").append(Console.format(left.x, left.y, left.z)).append(',').append(Console.format(left.w))
                    .append(" scale=").append(Console.format(scale.x, scale.y, scale.z))
                    .append(" brightness=").append(brightness(display.getBrightnessOverride()))
                    .append(" view_range=").append(Console.format(display.getViewRange()))
                    .append(" removed=").append(display.isRemoved());
            DisplayEntityRenderState state = StandinClient.lastRenderState(display);
            if (state instanceof BlockDisplayEntityRenderState blockState) {
                StringJoiner tints = new StringJoiner(",", "[", "]");
                blockState.blockModel.tintLayers.forEach(tint -> tints.add(String.format("%08x", tint)));
                line.append(" tints=").append(tints).append(" light=").append(light(blockState.blockModel.blockLightCoords))
                        .append(" seed=").append(blockState.blockModel.seed);
            } else if (state != null) {
                line.append(" tints=- light=").append(light(state.lightCoords));
            } else {
                line.append(" tints=- light=-");
            }
            System.out.println(line);
        }
    }

    /** One line per entity (removed ones included): id, type, position, whether the last frame drew it. */
    private static void entities(String[] args, String rest) {
        Console.expect(args, 0, 0, "entities");
        List<Entity> entities = level().allEntities();
        System.out.println("entities: " + entities.size());
        for (Entity entity : entities) {
            System.out.println("entity id=" + entity.getId() + " type=" + entity.getType()
                    + " pos=" + Console.format(entity.getX(), entity.getY(), entity.getZ())
                    + " rendered=" + StandinClient.renderedLastFrame(entity) + " removed=" + entity.isRemoved());
        }
    }

    /** {@code player X Y Z [YAW]}: moves the player (standing on the ground). */
    private static void player(String[] args, String rest) {
        Console.expect(args, 3, 4, "player X Y Z [YAW]");
        LocalPlayer player = Minecraft.getInstance().player;
        player.setPos(Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]));
        if (args.length == 4) {
            player.setYRot(Float.parseFloat(args[3]));
        }
        System.out.println("player pos=" + Console.format(player.getX(), player.getY(), player.getZ())
                + " yaw=" + Console.format(player.getYRot()));
    }

    /** {@code light X Y Z BLOCK SKY}. */
    private static void light(String[] args, String rest) {
        Console.expect(args, 5, 5, "light X Y Z BLOCK SKY");
        BlockPos pos = Console.pos(args, 0);
        int block = Integer.parseInt(args[3]);
        int sky = Integer.parseInt(args[4]);
        // Both levels are checked before setLight is called, so an out-of-range value leaves the
        // level unchanged.
        if (block < 0 || block > 15 || sky < 0 || sky > 15) {
            throw new IllegalArgumentException("light levels are 0..15");
        }
        level().setLight(pos, block, sky);
        System.out.println("light " + at(pos) + " block " + block + " sky " + sky);
    }

    private static String at(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    private static String brightness(Brightness brightness) {
        return brightness == null ? "none" : "block:" + brightness.block() + ",sky:" + brightness.sky();
    }

    private static String light(int coords) {
        return "block:" + LightCoordsUtil.block(coords) + ",sky:" + LightCoordsUtil.sky(coords);
    }
}
