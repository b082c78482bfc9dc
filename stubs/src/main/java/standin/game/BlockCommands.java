// Stand-in console's block commands: attack (a left click on a block), collide (its collision shape), banner (its pattern count).
package standin.game;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.InteractionHand;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

final class BlockCommands {
    private static final String[] PATTERNS = {"minecraft:stripe_bottom", "minecraft:cross", "minecraft:border", "minecraft:creeper"};

    private BlockCommands() {
    }

    static void registerAll() {
        Console.register("attack", BlockCommands::attack);
        Console.register("collide", BlockCommands::collide);
        Console.register("banner", BlockCommands::banner);
    }

    /** {@code attack X Y Z}: AttackBlockCallback as a left click with the main hand on the face toward the player. */
    private static void attack(String[] args, String rest) {
        Console.expect(args, 3, 3, "attack X Y Z");
        BlockPos pos = Console.pos(args, 0);
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        Direction face = faceToward(pos, player.getEyePosition());
        InteractionResult result = AttackBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, pos, face);
        System.out.println("attack " + at(pos) + " face " + face + " " + result + " block " + level.getBlockState(pos));
    }

    /** {@code collide X Y Z}: the collision shape the block state there reports. */
    private static void collide(String[] args, String rest) {
        Console.expect(args, 3, 3, "collide X Y Z");
        BlockPos pos = Console.pos(args, 0);
        ClientLevel level = Minecraft.getInstance().level;
        BlockState state = level.getBlockState(pos);
        System.out.println("collide " + at(pos) + " " + state + " shape " + state.getCollisionShape(level, pos));
    }

    /** {@code banner X Y Z PATTERNS}: gives the banner entity there that many pattern layers. */
    private static void banner(String[] args, String rest) {
        Console.expect(args, 4, 4, "banner X Y Z PATTERNS");
        BlockPos pos = Console.pos(args, 0);
        int count = Integer.parseInt(args[3]);
        if (count < 0) {
            throw new IllegalArgumentException("pattern count must be 0 or more");
        }
        BlockEntity blockEntity = Minecraft.getInstance().level.getBlockEntity(pos);
        if (!(blockEntity instanceof BannerBlockEntity banner)) {
            throw new IllegalArgumentException("no banner at " + at(pos));
        }
        List<String> layers = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            layers.add(PATTERNS[i % PATTERNS.length]);
        }
        banner.setPatterns(new BannerPatternLayers(layers));
        System.out.println("banner " + at(pos) + " patterns " + banner.getPatterns().layers());
    }

    /** The block face whose axis points most toward the eye. */
    private static Direction faceToward(BlockPos pos, Vec3 eye) {
        double dx = eye.x - (pos.getX() + 0.5);
        double dy = eye.y - (pos.getY() + 0.5);
        double dz = eye.z - (pos.getZ() + 0.5);
        if (Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= Math.abs(dz)) {
            return dy >= 0 ? Direction.UP : Direction.DOWN;
        }
        if (Math.abs(dx) >= Math.abs(dz)) {
            return dx >= 0 ? Direction.EAST : Direction.WEST;
        }
        return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    private static String at(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }
}
