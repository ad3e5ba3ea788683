/*
 * Checks the herdingtest command. Run by an operator player, it spawns a Charizard herd near them
 * and reports the herd in the console. From the console it needs a player, and a non-operator gets
 * Unknown command; neither refused run spawns anything.
 */
package com.dalbelor.herding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HerdingCommandsTest {
    @TempDir
    Path run;

    @Test
    void herdingtestSpawnsACharizardHerdForAnOperatorOnly() throws Exception {
        try (TestServer server = new TestServer(run, "brainStyleAiOverlay = false")) {
            server.run("join boss 10 64 10 op", "join guest 0 64 0");

            // The command's feedback is read on the next run call, which returns everything the
            // console printed since the previous one.
            assertEquals(4, server.server.command(server.server.player("boss"), "herdingtest"));
            assertEquals("[boss] [green] Spawned Charizard test herd with 3 followers.\n", server.run("tick 1"));
            PokemonEntity leader = server.pokemon("charizard").get(0);
            assertEquals(36, leader.getPokemon().getLevel());
            assertEquals(12.0D, leader.m_20185_());
            List<String> followers = server.followersOf(leader).stream()
                    .map(follower -> follower.getPokemon().getSpecies().name() + " " + follower.getPokemon().getLevel()).toList();
            // Follower species and levels are compared as an ordered list.
            assertEquals(List.of("charmander 18", "charmander 18", "charmeleon 28"), followers);
            assertEquals(6, server.server.level().entities().size());

            // The console source has no player, so the command reports that a player is required.
            assertEquals("This command must be run by a player.\n", server.run("herdingtest"));
            // The dispatcher reports a failed requirement as Unknown command, the same as a
            // command that does not exist.
            assertTrue(server.run("as guest herdingtest").startsWith("[guest] Unknown command"));
            // The count stays at 6, so neither refused run spawned anything.
            assertEquals(6, server.server.level().entities().size());
        }
    }
}
