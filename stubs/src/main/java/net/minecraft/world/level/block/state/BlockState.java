// Stand-in for Minecraft 1.20.1's BlockState (SRG names): the flat world has only air and a solid block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    public static final BlockState AIR = new BlockState(new VoxelShape(true));
    public static final BlockState STONE = new BlockState(new VoxelShape(false));

    private final VoxelShape shape;

    private BlockState(VoxelShape shape) {
        this.shape = shape;
    }

    /** getCollisionShape */
    public VoxelShape m_60812_(Level level, BlockPos pos) {
        return shape;
    }
}
