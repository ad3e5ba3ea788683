/*
 * Provides a herdingtest command that spawns a fixed test herd beside the calling player. The herd
 * is a level-36 Charizard tagged as leader, plus up to three followers tagged with its UUID and
 * species.
 */
package com.dalbelor.herding;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class HerdingCommands {
    private HerdingCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only sources passing the level-2 requirement can run it.
        dispatcher.register(Commands.m_82127_("herdingtest")
                .requires(source -> source.m_6761_(2))
                .executes(context -> spawnTestHerd(context.getSource())));
    }

    private static int spawnTestHerd(CommandSourceStack source) {
        ServerPlayer player;
        try {
            // Throws for non-player sources such as the console, which ends the command with an
            // error and result 0.
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("This command must be run by a player."));
            return 0;
        }

        ServerLevel level = player.m_284548_();
        Entity leader = CobblemonReflection.createPokemon(level, "charizard", 36);
        if (leader == null) {
            source.m_81352_(Component.m_237113_("Could not create Charizard. Check latest.log for the reflection error."));
            return 0;
        }

        leader.m_7678_(player.m_20185_() + 2.0D, player.m_20186_(), player.m_20189_() + 2.0D, player.m_146908_(), 0.0F);
        // Tagged before being added, so hasSpawnedHerd already reports true for it.
        CobblemonReflection.markLeader(leader);
        level.m_7967_(leader);

        int spawned = 0;
        String[] followers = {"charmander", "charmander", "charmeleon"};
        for (int i = 0; i < followers.length; i++) {
            // Levels are 18, 18, then 28 for index 2. A follower that fails to create is skipped
            // without stopping the rest.
            Entity follower = CobblemonReflection.createPokemon(level, followers[i], i == 2 ? 28 : 18);
            if (follower == null) {
                continue;
            }
            // Each index moves one block further out, giving offsets (-2, +2), (-3, +3) and (-4,
            // +4) on the first and third coordinates.
            follower.m_7678_(player.m_20185_() - 2.0D - i, player.m_20186_(), player.m_20189_() + 2.0D + i, player.m_146908_(), 0.0F);
            CobblemonReflection.markFollower(follower, leader.m_20148_(), "charizard");
            level.m_7967_(follower);
            spawned++;
        }

        // Copied into an effectively final variable so the message lambda can capture it.
        int finalSpawned = spawned;
        source.m_288197_(() -> Component.m_237113_("Spawned Charizard test herd with " + finalSpawned + " followers.").m_130940_(ChatFormatting.GREEN), true);
        HerdingBackportMod.LOGGER.info("Manual herdingtest spawned Charizard with {} followers", spawned);
        // Counts the leader as well, so a full herd returns 4.
        return spawned + 1;
    }
}
