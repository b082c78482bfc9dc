// Stand-in for Minecraft's CollisionContext: who is colliding (here only the empty context).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {
        @Override
        public String toString() {
            return "CollisionContext.empty";
        }
    };

    static CollisionContext empty() {
        return EMPTY;
    }
}
