// Stand-in for Minecraft 1.20.1's CommandSourceStack (SRG names): who runs a command, with what permission, and where its feedback goes.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;
    private final Consumer<Component> feedback;

    /** player is null for the console. */
    public CommandSourceStack(ServerPlayer player, int permissionLevel, Consumer<Component> feedback) {
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.feedback = feedback;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        feedback.accept(message);
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        feedback.accept(message.get());
    }
}
