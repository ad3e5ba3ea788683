package com.dalbelor.herding;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.world.entity.Entity;

/** The stand-in server started as the README's start command does, with the config lines given and its console kept. */
final class TestServer implements AutoCloseable {
    static final String LEADER_UUID = "CobblemonHerdingBackportLeaderUuid";

    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    final DedicatedServer server;

    /** With no lines, no config file is written before the start. */
    TestServer(Path runFolder, String... configLines) throws Exception {
        if (configLines.length > 0) {
            Files.createDirectories(runFolder.resolve("config"));
            Files.writeString(runFolder.resolve("config/cobblemon_herding_backport-common.toml"), String.join("\n", configLines));
        }
        server = DedicatedServer.start(runFolder, List.of(Path.of("stubs/packs/cobblemon")), new PrintStream(console, true));
    }

    /** Runs console lines and returns what the console printed since the last call. */
    String run(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
        String printed = console.toString();
        console.reset();
        return printed;
    }

    List<PokemonEntity> pokemon(String species) {
        return server.level().entities().stream().filter(entity -> entity instanceof PokemonEntity pokemon
                && pokemon.getPokemon().getSpecies().name().equals(species)).map(PokemonEntity.class::cast).toList();
    }

    List<PokemonEntity> followersOf(Entity leader) {
        return server.level().entities().stream().filter(entity -> entity instanceof PokemonEntity
                && leader.m_20148_().equals(leaderUuid(entity))).map(PokemonEntity.class::cast).toList();
    }

    static UUID leaderUuid(Entity entity) {
        return entity.getPersistentData().m_128403_(LEADER_UUID) ? entity.getPersistentData().m_128342_(LEADER_UUID) : null;
    }

    @Override
    public void close() {
        server.close();
    }
}
