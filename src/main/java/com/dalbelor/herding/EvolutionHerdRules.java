/*
 * Derives herd rules from the Cobblemon species JSON files the server has loaded, when the
 * evolution-line option is on. reload collects evolution edges between species and turns each
 * species with a known pre-evolution into a leader followed by all of its earlier stages. It can
 * also add own-kind groups for base stages. The result sits in a static cache that allRules merges
 * ahead of the configured rules, so reload must have run for generated rules to appear.
 */
package com.dalbelor.herding;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;

final class EvolutionHerdRules {
    /**
     * Only ever replaced whole with an immutable list, so readers see either the previous or the
     * new set.
     */
    private static List<HerdRule> cachedRules = List.of();

    private EvolutionHerdRules() {
    }

    static void reload(MinecraftServer server) {
        // Turning the option off also discards rules from an earlier reload.
        if (!HerdingConfig.includeAllEvolutionLines) {
            cachedRules = List.of();
            return;
        }

        Map<String, Set<String>> parentToChildren = new HashMap<>();
        Map<String, Set<String>> childToParents = new HashMap<>();
        Set<String> knownSpecies = new HashSet<>();
        List<Edge> edges = new ArrayList<>();

        // The filter keeps only ids in the cobblemon namespace whose path ends in .json.
        Map<ResourceLocation, Resource> resourceStacks = server.m_177941_()
                .m_214159_("species", id -> id.m_135827_().equals("cobblemon") && id.m_135815_().endsWith(".json"));

        for (Map.Entry<ResourceLocation, Resource> entry : resourceStacks.entrySet()) {
            // Taken from the file name, e.g. species/generation1/bulbasaur.json gives bulbasaur.
            String parent = speciesFromPath(entry.getKey().m_135815_());
            if (parent.isBlank()) {
                continue;
            }
            try (BufferedReader reader = entry.getValue().m_215508_()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                // Skipped before being recorded as known, so an unimplemented species adds no
                // edges, and edges pointing to it are dropped later.
                if (json.has("implemented") && !json.get("implemented").getAsBoolean()) {
                    continue;
                }
                knownSpecies.add(parent);
                JsonArray evolutions = json.getAsJsonArray("evolutions");
                if (evolutions == null) {
                    continue;
                }
                for (JsonElement evolutionElement : evolutions) {
                    if (!evolutionElement.isJsonObject()) {
                        continue;
                    }
                    JsonObject evolution = evolutionElement.getAsJsonObject();
                    if (!evolution.has("result")) {
                        continue;
                    }
                    String child = normalizeResult(evolution.get("result").getAsString());
                    if (child.isBlank()) {
                        continue;
                    }
                    edges.add(new Edge(parent, child));
                }
            } catch (Exception e) {
                HerdingBackportMod.LOGGER.warn("Could not read Cobblemon species file {}", entry.getKey(), e);
            }
        }

        // Children are checked only after every file is read; parents need no check because edges
        // are recorded only after their parent is added to knownSpecies.
        for (Edge edge : edges) {
            if (!knownSpecies.contains(edge.child())) {
                continue;
            }
            childToParents.computeIfAbsent(edge.child(), ignored -> new HashSet<>()).add(edge.parent());
            parentToChildren.computeIfAbsent(edge.parent(), ignored -> new HashSet<>()).add(edge.child());
        }

        List<HerdRule> rules = new ArrayList<>();
        // Leaders are visited in name order, and each transitive ancestor becomes a 1–3 follower
        // at chance 1.0. For bulbasaur → ivysaur → venusaur, ivysaur leads bulbasaur, and venusaur
        // leads bulbasaur and ivysaur.
        childToParents.keySet().stream().sorted().forEach(leader -> {
            Set<String> ancestors = ancestorsOf(leader, childToParents, new HashSet<>());
            if (ancestors.isEmpty()) {
                return;
            }
            List<HerdRule.Follower> followers = ancestors.stream()
                    .sorted()
                    .map(species -> new HerdRule.Follower(species, 1, 3))
                    .toList();
            rules.add(new HerdRule(leader, followers, 1.0D));
        });

        // A species that evolves but has no known parent, such as bulbasaur, would lead a 2–4
        // group of itself at chance 0.85.
        if (HerdingConfig.lowStageGroups) {
            // Base-stage species that evolve form groups of their own kind
            knownSpecies.stream()
                    .filter(species -> !childToParents.containsKey(species) && parentToChildren.containsKey(species))
                    .sorted()
                    .forEach(species -> rules.add(new HerdRule(species, List.of(new HerdRule.Follower(species, 2, 4)), 0.85D)));
        }

        cachedRules = List.copyOf(rules);
        HerdingBackportMod.LOGGER.info("Generated {} automatic Cobblemon evolution herd rules.", cachedRules.size());
    }

    /**
     * Returns a fresh list with generated rules first. With the option off or nothing generated,
     * it returns the configured list itself.
     */
    static List<HerdRule> allRules() {
        if (HerdingConfig.includeAllEvolutionLines && !cachedRules.isEmpty()) {
            List<HerdRule> combined = new ArrayList<>(cachedRules);
            combined.addAll(HerdingConfig.rules);
            return combined;
        }
        return HerdingConfig.rules;
    }

    /**
     * The visiting set is shared across the whole walk, so each species is expanded once at most.
     * This stops cycles and avoids re-walking ancestors shared by branching lines.
     */
    private static Set<String> ancestorsOf(String leader, Map<String, Set<String>> childToParents, Set<String> visiting) {
        Set<String> ancestors = new HashSet<>();
        for (String parent : childToParents.getOrDefault(leader, Set.of())) {
            if (!visiting.add(parent)) {
                continue;
            }
            ancestors.add(parent);
            ancestors.addAll(ancestorsOf(parent, childToParents, visiting));
        }
        return ancestors;
    }

    /**
     * A name without .json yields an empty string, which reload skips.
     */
    private static String speciesFromPath(String path) {
        int slash = path.lastIndexOf('/');
        String fileName = slash >= 0 ? path.substring(slash + 1) : path;
        if (!fileName.endsWith(".json")) {
            return "";
        }
        return fileName.substring(0, fileName.length() - ".json".length());
    }

    // Drops any form/aspect text after the species name
    private static String normalizeResult(String result) {
        // For example, "cobblemon:Raichu alolan" becomes raichu.
        String normalized = HerdRule.normalizeSpecies(result);
        int formSeparator = normalized.indexOf(' ');
        return formSeparator >= 0 ? normalized.substring(0, formSeparator) : normalized;
    }

    /**
     * Held until all files are read so each child can be checked against the complete known set.
     */
    private record Edge(String parent, String child) {
    }
}
