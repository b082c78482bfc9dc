// Stand-in for Minecraft's VoxelShape: a block shape made of boxes in block-local coordinates (0..1, fences up to 1.5).
package net.minecraft.world.phys.shapes;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : boxes.stream().map(AABB::toString).collect(Collectors.joining(" + "));
    }
}
