// Stand-in for Minecraft 1.20.1's Resource (SRG names): one data file of a pack folder.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public record Resource(Path file) {
    /** openAsReader */
    public BufferedReader m_215508_() throws IOException {
        return Files.newBufferedReader(file);
    }
}
