// Stand-in for Minecraft 1.20.1's Mth (SRG names): only the helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** clamp */
    public static int m_14045_(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** randomBetweenInclusive */
    public static int m_216287_(RandomSource random, int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
