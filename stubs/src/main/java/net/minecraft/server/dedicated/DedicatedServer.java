// Stand-in for the Forge dedicated server of Minecraft 1.20.1: loads the mod as Forge does, holds one flat level and
// reads console lines. It is no game server: no network, no chunks, no real mob AI or physics.
package net.minecraft.server.dedicated;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class DedicatedServer extends MinecraftServer implements AutoCloseable {
    private final ServerLevel level = new ServerLevel(this);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final PrintStream console;

    private DedicatedServer(List<Path> packs, PrintStream console) {
        super(new ResourceManager(packs));
        this.console = console;
    }

    /** Arguments: the run folder, then the pack folders (each holds data/<namespace>/...). */
    public static void main(String[] args) throws Exception {
        List<Path> packs = Arrays.stream(args).skip(1).map(Path::of).toList();
        try (DedicatedServer server = start(Path.of(args[0]), packs, System.out);
             BufferedReader input = new BufferedReader(new InputStreamReader(System.in))) {
            for (String line; (line = input.readLine()) != null && !line.trim().equals("stop"); ) {
                server.run(line);
            }
        }
    }

    /** Loads the mod, then posts RegisterCommandsEvent and ServerStartedEvent. */
    public static DedicatedServer start(Path runFolder, List<Path> packs, PrintStream console) throws Exception {
        DedicatedServer server = new DedicatedServer(packs, console);
        server.loadMod(runFolder.resolve("config"));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    /**
     * As Forge does: the modId from META-INF/mods.toml, the @Mod class with that id among the
     * classes beside it, constructed with a loading context; then the mod's
     * EventBusSubscriber classes on their bus; then each registered config loaded and announced.
     */
    private void loadMod(Path configFolder) throws Exception {
        ClassLoader loader = DedicatedServer.class.getClassLoader();
        URL modsToml = loader.getResource("META-INF/mods.toml");
        List<Config> mods;
        try (var reader = new InputStreamReader(modsToml.openStream())) {
            mods = new TomlParser().parse(reader).get("mods");
        }
        // Only the first entry of the mods list is read, so only one mod is loaded, whereas Forge
        // loads every [[mods]] entry of the file.
        String modId = mods.get(0).get("modId");
        Path root = Path.of(modsToml.toURI()).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
            }
        }
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                type.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
            }
        }
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId)) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? context.getModEventBus() : MinecraftForge.EVENT_BUS).register(type);
            }
        }
        Files.createDirectories(configFolder);
        context.configs().forEach((type, spec) -> {
            // Every config type is read from the run's config folder here; Forge reads SERVER
            // configs per world, from the serverconfig folder of the save.
            spec.load(configFolder.resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
            context.getModEventBus().post(new ModConfigEvent());
        });
    }

    /** Runs one console line; its output goes to the console. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> add(new ServerPlayer(level, words[1], words.length > 5 && words[5].equals("op") ? 4 : 0), words, 2);
                case "spawn" -> add(new PokemonEntity(level, new Pokemon(new Species(words[1]), Integer.parseInt(words[2]),
                        words.length > 6 ? words[6] : null)), words, 3);
                case "zombie" -> add(new Monster(level), words, 1);
                case "tick" -> {
                    for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                        level.tick();
                        runTasks();
                    }
                }
                case "kill" -> level.entities().remove(Integer.parseInt(words[1]) - 1).kill();
                case "list" -> {
                    for (int i = 0; i < level.entities().size(); i++) {
                        console.println((i + 1) + " " + describe(level.entities().get(i)));
                    }
                }
                case "as" -> command(player(words[1]), line.trim().split("\\s+", 3)[2]);
                default -> command(null, line.trim());
            }
        } catch (RuntimeException e) {
            console.println("Error: " + e);
        }
    }

    /** Runs a command as the player, or as the console (permission 4) for null; returns its result, 0 when it failed. */
    public int command(ServerPlayer player, String text) {
        CommandSourceStack source = new CommandSourceStack(player, player == null ? 4 : player.permissionLevel,
                message -> console.println(player == null ? message : "[" + player.name + "] " + message));
        try {
            return dispatcher.execute(text, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        }
    }

    public ServerPlayer player(String name) {
        return level.entities().stream().filter(entity -> entity instanceof ServerPlayer player && player.name.equals(name))
                .map(ServerPlayer.class::cast).findFirst().orElseThrow(() -> new IllegalArgumentException("No player " + name));
    }

    public ServerLevel level() {
        return level;
    }

    /** Stops the server: the listeners its mod registered on the game bus are dropped. */
    @Override
    public void close() {
        // Only the game bus listeners are dropped; stopping the real server also saves the levels,
        // disconnects the players and shuts down its threads.
        MinecraftForge.EVENT_BUS.clear();
    }

    /** Places the entity at the coordinates words[at..at+2], then adds it as the world's spawner does. */
    private void add(Entity entity, String[] words, int at) {
        entity.m_7678_(Double.parseDouble(words[at]), Double.parseDouble(words[at + 1]), Double.parseDouble(words[at + 2]), 0.0F, 0.0F);
        level.m_7967_(entity);
    }

    private static String describe(Entity entity) {
        String kind = entity instanceof PokemonEntity pokemon ? pokemon.getPokemon().toString()
                : entity instanceof ServerPlayer player ? "player " + player.name : "zombie";
        String target = entity instanceof Mob mob && mob.m_21573_().target() != null ? mob.m_21573_().target().toString() : "-";
        return entity.m_20148_() + " " + kind + " at " + entity.m_20182_() + " going " + target + " " + entity.getPersistentData();
    }
}
