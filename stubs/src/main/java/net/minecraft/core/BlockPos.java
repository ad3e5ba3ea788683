// Stand-in for Minecraft 1.20.1's BlockPos (SRG names): an integer block position, only what the mod calls.
package net.minecraft.core;

public class BlockPos {
    protected int x;
    protected int y;
    protected int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** containing: the block that holds the point. */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int m_123341_() {
        return x;
    }

    public int m_123342_() {
        return y;
    }

    public int m_123343_() {
        return z;
    }

    /** above */
    public BlockPos m_7494_() {
        return m_6630_(1);
    }

    /** below */
    public BlockPos m_7495_() {
        return m_6630_(-1);
    }

    /** above(n) */
    public BlockPos m_6630_(int n) {
        return new BlockPos(x, y + n, z);
    }

    /** immutable */
    public BlockPos m_7949_() {
        return new BlockPos(x, y, z);
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        /** move */
        public MutableBlockPos m_122184_(int dx, int dy, int dz) {
            x += dx;
            y += dy;
            z += dz;
            return this;
        }
    }
}
