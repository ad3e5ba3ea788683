// Stand-in for Minecraft 1.20.1's Component (SRG names): chat text, printed by the stand-in server's console.
package net.minecraft.network.chat;

public interface Component {
    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }
}
