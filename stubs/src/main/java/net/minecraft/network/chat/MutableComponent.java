// Stand-in for Minecraft 1.20.1's MutableComponent (SRG names): a text and its colour; prints as "[colour] text".
package net.minecraft.network.chat;

import java.util.Locale;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private ChatFormatting style;

    MutableComponent(String text) {
        this.text = text;
    }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting format) {
        style = format;
        return this;
    }

    @Override
    public String toString() {
        return style == null ? text : "[" + style.name().toLowerCase(Locale.ROOT) + "] " + text;
    }
}
