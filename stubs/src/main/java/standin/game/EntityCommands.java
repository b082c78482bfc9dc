// Stand-in console's hand and entity commands: hold, offhand, spawn, and hand (the held items the last frame submitted).
package standin.game;

import org.joml.Vector3f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InteractionHand;
import net.minecraft.world.item.ItemStack;

final class EntityCommands {
    private EntityCommands() {
    }

    static void register() {
        Console.register("hold", (args, rest) -> hold(args, InteractionHand.MAIN_HAND));
        Console.register("offhand", (args, rest) -> hold(args, InteractionHand.OFF_HAND));
        Console.register("spawn", EntityCommands::spawn);
        Console.register("hand", EntityCommands::hand);
    }

    /** {@code hold ID} / {@code offhand ID}: puts one of that item in the hand ({@code air} empties it). */
    private static void hold(String[] args, InteractionHand hand) {
        Console.expect(args, 1, 1, (hand == InteractionHand.MAIN_HAND ? "hold" : "offhand") + " ID");
        Identifier id = Identifier.parse(args[0]);
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            throw new IllegalArgumentException("unknown item " + id);
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id));
        Minecraft.getInstance().player.setItemInHand(hand, stack);
        System.out.println((hand == InteractionHand.MAIN_HAND ? "main hand " : "off hand ") + stack.getItem());
    }

    /** {@code spawn TYPE X Y Z}: the entity as the server adds it: made from its type, placed, added to the level. */
    private static void spawn(String[] args, String rest) {
        Console.expect(args, 4, 4, "spawn TYPE X Y Z");
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(args[0]));
        ClientLevel level = Minecraft.getInstance().level;
        Entity entity = type == null ? null : type.create(level);
        if (entity == null) {
            throw new IllegalArgumentException("cannot spawn " + args[0]);
        }
        entity.setPos(Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
        level.addEntity(entity);
        System.out.println("spawned id=" + entity.getId() + " type=" + type
                + " pos=" + Console.format(entity.getX(), entity.getY(), entity.getZ()));
    }

    /** One line per held item the last frame submitted: context, item, and the translation and scale of its pose. */
    private static void hand(String[] args, String rest) {
        Console.expect(args, 0, 0, "hand");
        var items = StandinClient.lastSubmitted().items();
        System.out.println("hand items: " + items.size());
        for (SubmitNodeCollector.SubmittedItem item : items) {
            Vector3f translation = item.pose().getTranslation(new Vector3f());
            Vector3f scale = item.pose().getScale(new Vector3f());
            System.out.println("hand " + item.context() + " item=" + item.stack().getItem()
                    + " translation=" + Console.format(translation.x, translation.y, translation.z)
                    + " scale=" + Console.format(scale.x, scale.y, scale.z));
        }
    }
}
