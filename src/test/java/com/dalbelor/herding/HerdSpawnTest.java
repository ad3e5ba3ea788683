/*
 * Starts test servers with different config lines to check two things: which rules
 * EvolutionHerdRules builds, and what a spawn produces. A spawned leader is tagged in persistent
 * data, its followers carry its UUID and species, and no herd forms for owned or rule-less species
 * or when herding is disabled. assertHerd holds the follower checks shared by several tests, and
 * rule and follower only shorten HerdRule construction for the expected list.
 */
package com.dalbelor.herding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HerdSpawnTest {
    @TempDir
    Path run;

    @Test
    void evolutionRulesComeFromTheImplementedSpeciesData() throws Exception {
        // With an empty rules list, every expected rule comes from species data: evolution leaders
        // at 1.0 with 1 to 3 lower-stage followers, then each low-stage species alone at 0.85 with
        // 2 to 4 of its own kind. List equality makes the order part of the check.
        try (TestServer ignored = new TestServer(run, "rules = []")) {
            assertEquals(List.of(
                    rule("altaria", 1.0D, follower("swablu", 1, 3)),
                    rule("charizard", 1.0D, follower("charmander", 1, 3), follower("charmeleon", 1, 3)),
                    rule("charmeleon", 1.0D, follower("charmander", 1, 3)),
                    rule("drifblim", 1.0D, follower("drifloon", 1, 3)),
                    rule("ninetales", 1.0D, follower("vulpix", 1, 3)),
                    rule("charmander", 0.85D, follower("charmander", 2, 4)),
                    rule("drifloon", 0.85D, follower("drifloon", 2, 4)),
                    rule("swablu", 0.85D, follower("swablu", 2, 4)),
                    rule("vulpix", 0.85D, follower("vulpix", 2, 4))), EvolutionHerdRules.allRules());
        }
        // Each block rewrites the config file in the same run folder, so no earlier line carries
        // over; turning lowStageGroups off drops the four 0.85 groups, leaving 9 - 4 = 5.
        try (TestServer ignored = new TestServer(run, "lowStageGroups = false", "rules = []")) {
            assertEquals(5, EvolutionHerdRules.allRules().size());
        }
        // With includeAllEvolutionLines off, the result must be exactly the configured rules.
        try (TestServer ignored = new TestServer(run, "includeAllEvolutionLines = false")) {
            assertEquals(HerdingConfig.rules, EvolutionHerdRules.allRules());
        }
    }

    @Test
    void wildLeaderGetsFollowersThatCarryItsUuidAndSpecies() throws Exception {
        try (TestServer server = new TestServer(run, "brainStyleAiOverlay = false")) {
            server.run("spawn charizard 40 0 64 0", "tick 1");

            PokemonEntity leader = server.pokemon("charizard").get(0);
            // getBoolean gives false when the key is absent, so the tag must be present and true.
            assertTrue(leader.getPersistentData().m_128471_("CobblemonHerdingBackportLeader"));
            List<PokemonEntity> followers = assertHerd(server, leader, "charizard", Set.of("charmander", "charmeleon"), 2, 6);
            // No follower started a herd of its own.
            assertEquals(followers.size() + 1, server.server.level().entities().size());
        }
    }

    @Test
    void lowerStageIsPromotedIntoAHerdLedByTheHighestEvolution() throws Exception {
        // A leader chance of 1.0 makes the charmander spawn always lead to a promoted herd.
        try (TestServer server = new TestServer(run, "highestEvolutionLeaderChance = 1.0", "brainStyleAiOverlay = false")) {
            server.run("spawn charmander 20 0 64 0", "tick 1");

            // The test takes the first entity to be the charmander spawned by the console line; it
            // stays in the level and must point at the new charizard.
            Entity natural = server.server.level().entities().get(0);
            PokemonEntity leader = server.pokemon("charizard").get(0);
            assertEquals(22, leader.getPokemon().getLevel());
            assertTrue(leader.getPersistentData().m_128471_("CobblemonHerdingBackportLeader"));
            // leaderUuid gives null when the tag is missing, so a missing link fails this
            // equality.
            assertEquals(leader.m_20148_(), TestServer.leaderUuid(natural));
            assertTrue(server.followersOf(leader).size() > 1);
        }
    }

    @Test
    void taurosAltariaAndDrifblimLeadTheirOwnHerds() throws Exception {
        try (TestServer server = new TestServer(run, "brainStyleAiOverlay = false")) {
            server.run("spawn tauros 30 0 64 0", "spawn altaria 30 100 64 0", "spawn drifblim 30 200 64 0", "tick 1");

            // The test relies on entities() listing the three spawned leaders first, in spawn
            // order, ahead of any follower.
            List<Entity> leaders = server.server.level().entities().subList(0, 3);
            assertHerd(server, leaders.get(0), "tauros", Set.of("tauros", "bouffalant"), 3, 7);
            assertHerd(server, leaders.get(1), "altaria", Set.of("swablu"), 3, 6);
            assertHerd(server, leaders.get(2), "drifblim", Set.of("drifloon"), 3, 6);
        }
    }

    @Test
    void noHerdForOwnedOrUnnamedSpeciesOrWhenDisabled() throws Exception {
        try (TestServer server = new TestServer(run, "brainStyleAiOverlay = false")) {
            // An owned charizard and a species with no rule add nothing, so the count stays at the
            // two spawned.
            server.run("spawn charizard 40 0 64 0 ash", "spawn eevee 20 50 64 0", "tick 1");
            assertEquals(2, server.server.level().entities().size());
        }
        // With enabled = false, the charizard stays alone.
        try (TestServer server = new TestServer(run, "enabled = false")) {
            server.run("spawn charizard 40 0 64 0", "tick 1");
            assertEquals(1, server.server.level().entities().size());
        }
    }

    /** The leader's followers: within the count, of the species, carrying its species, 2 to 8 levels below it. */
    private static List<PokemonEntity> assertHerd(TestServer server, Entity leader, String leaderSpecies, Set<String> species, int min, int max) {
        List<PokemonEntity> followers = server.followersOf(leader);
        // The follower count must lie from min to max inclusive.
        assertTrue(followers.size() >= min && followers.size() <= max, followers.size() + " followers");
        // The cast throws if the leader passed in is not a PokemonEntity.
        int leaderLevel = ((PokemonEntity) leader).getPokemon().getLevel();
        for (PokemonEntity follower : followers) {
            assertTrue(species.contains(follower.getPokemon().getSpecies().name()));
            assertEquals(leaderSpecies, follower.getPersistentData().m_128461_("CobblemonHerdingBackportLeaderSpecies"));
            int level = follower.getPokemon().getLevel();
            // For example, a level 40 leader allows followers of levels 32 to 38.
            assertTrue(level >= leaderLevel - 8 && level <= leaderLevel - 2, "level " + level);
        }
        return followers;
    }

    private static HerdRule rule(String leader, double chance, HerdRule.Follower... followers) {
        return new HerdRule(leader, List.of(followers), chance);
    }

    private static HerdRule.Follower follower(String species, int min, int max) {
        return new HerdRule.Follower(species, min, max);
    }
}
