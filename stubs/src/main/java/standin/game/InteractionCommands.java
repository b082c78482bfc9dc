// Stand-in console's player action commands: look, use, progress, event, fall.
package standin.game;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

final class InteractionCommands {
    private InteractionCommands() {
    }

    static void register() {
        Console.register("look", InteractionCommands::look);
        Console.register("use", InteractionCommands::use);
        Console.register("progress", InteractionCommands::progress);
        Console.register("event", InteractionCommands::event);
        Console.register("fall", InteractionCommands::fall);
    }

    private static Minecraft minecraft() {
        return Minecraft.getInstance();
    }

    /** {@code look X Y Z}: the crosshair on that block, on the face toward the player's eyes. */
    private static void look(String[] args, String rest) {
        Console.expect(args, 3, 3, "look X Y Z");
        BlockPos pos = Console.pos(args, 0);
        Vec3 toEye = minecraft().player.getEyePosition().subtract(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5));
        double ax = Math.abs(toEye.x), ay = Math.abs(toEye.y), az = Math.abs(toEye.z);
        Direction face;
        if (ax >= ay && ax >= az) {
            face = toEye.x >= 0 ? Direction.EAST : Direction.WEST;
        } else if (ay >= az) {
            face = toEye.y >= 0 ? Direction.UP : Direction.DOWN;
        } else {
            face = toEye.z >= 0 ? Direction.SOUTH : Direction.NORTH;
        }
        minecraft().hitResult = new BlockHitResult(pos, face);
        System.out.println("look " + at(pos) + " face " + face);
    }

    /** {@code use [N]}: holds the use key down through the next N ticks (1 if not given), then lets it go. */
    private static void use(String[] args, String rest) {
        Console.expect(args, 0, 1, "use [N]");
        int ticks = args.length == 0 ? 1 : Integer.parseInt(args[0]);
        if (ticks < 1) {
            throw new IllegalArgumentException("N is at least 1");
        }
        minecraft().options.keyUse.setDown(true);
        releaseAfter(ticks);
        System.out.println("use held for " + ticks + " tick(s)");
    }

    private static void releaseAfter(int ticks) {
        StandinClient.afterNextTick(() -> {
            if (ticks <= 1) {
                minecraft().options.keyUse.setDown(false);
            } else {
                releaseAfter(ticks - 1);
            }
        });
    }

    /** {@code progress X Y Z STAGE}: the player's break progress on that block (0..9; any other value ends it). */
    private static void progress(String[] args, String rest) {
        Console.expect(args, 4, 4, "progress X Y Z STAGE");
        BlockPos pos = Console.pos(args, 0);
        int stage = Integer.parseInt(args[3]);
        minecraft().level.destroyBlockProgress(minecraft().player.getId(), pos, stage);
        System.out.println("progress " + at(pos) + " stage " + stage);
    }

    /** {@code event ID X Y Z [DATA]}: a level event as the server sends it. */
    private static void event(String[] args, String rest) {
        Console.expect(args, 4, 5, "event ID X Y Z [DATA]");
        int id = Integer.parseInt(args[0]);
        BlockPos pos = Console.pos(args, 1);
        int data = args.length == 5 ? Integer.parseInt(args[4]) : 0;
        minecraft().level.levelEvent(null, id, pos, data);
    }

    /** {@code fall VY}: the player is in the air with that vertical speed for the next tick, then lands where it is. */
    private static void fall(String[] args, String rest) {
        Console.expect(args, 1, 1, "fall VY");
        LocalPlayer player = minecraft().player;
        double speed = Double.parseDouble(args[0]);
        player.setOnGround(false);
        player.setDeltaMovement(new Vec3(0.0, speed, 0.0));
        StandinClient.afterNextTick(() -> {
            player.setOnGround(true);
            player.setDeltaMovement(Vec3.ZERO);
            System.out.println("player landed at " + Console.format(player.getX(), player.getY(), player.getZ()));
        });
        System.out.println("player falling at " + Console.format(speed));
    }

    private static String at(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }
}
