// Stand-in for Minecraft 1.20.1's ResourceManager (SRG names): reads data/<namespace>/... from pack folders; a later pack overrides an earlier one.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private final List<Path> packs;

    public ResourceManager(List<Path> packs) {
        this.packs = packs;
    }

    /** listResources: every file under the folder, in any namespace, whose location passes the filter. */
    public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
        // The map is a HashMap, so the locations come back in no set order, unlike the game's
        // manager, which returns them sorted.
        Map<ResourceLocation, Resource> found = new HashMap<>();
        for (Path pack : packs) {
            Path data = pack.resolve("data");
            if (!Files.isDirectory(data)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(data)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    String[] id = data.relativize(file).toString().replace(File.separatorChar, '/').split("/", 2);
                    if (id.length < 2 || !id[1].startsWith(folder + "/")) {
                        continue;
                    }
                    ResourceLocation location = new ResourceLocation(id[0], id[1]);
                    if (filter.test(location)) {
                        found.put(location, new Resource(file));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }
}
