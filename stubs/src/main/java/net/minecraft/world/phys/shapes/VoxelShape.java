// Stand-in for Minecraft 1.20.1's VoxelShape (SRG names): a collision shape that is either a full block or empty.
package net.minecraft.world.phys.shapes;

public record VoxelShape(boolean empty) {
    /** isEmpty */
    public boolean m_83281_() {
        return empty;
    }
}
