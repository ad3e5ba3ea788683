// Stand-in for Minecraft 1.20.1's ResourceLocation (SRG names): a namespace and a path.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    /** getNamespace */
    public String m_135827_() {
        return namespace;
    }

    /** getPath, e.g. species/generation1/charmander.json */
    public String m_135815_() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
