/*
 * Declares a Forge config spec covering herd rules, evolution-leader chances, a brain-style
 * wander/flee overlay and follower pathing, and copies every value into public static fields
 * whenever onLoad receives a mod config event. Each define call registers its key on the one
 * shared builder, and SPEC is built only after all of them, so any new setting must be declared
 * above SPEC. Other code reads the static fields, not the spec values, so a new setting also needs
 * a field and an assignment in onLoad. Rule strings are parsed into HerdRule objects and published
 * as one unmodifiable list.
 */
package com.dalbelor.herding;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Registering on the MOD bus lets Forge call the static onLoad method when a ModConfigEvent is
 * posted.
 */
@Mod.EventBusSubscriber(modid = HerdingBackportMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class HerdingConfig {
    /**
     * Every ForgeConfigSpec value below is attached to this single builder, and the order of the
     * define calls sets the order of keys in the generated config.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    private static final ForgeConfigSpec.BooleanValue ENABLED = BUILDER
            .comment("Enables wild Cobblemon herding backport logic.")
            .define("enabled", true);
    private static final ForgeConfigSpec.BooleanValue PROMOTE_FOLLOWER_SPAWNS = BUILDER
            .comment(
                    "If a lower or middle evolution from a herd rule naturally spawns, it can either lead its own local herd or be joined by a higher-evolution leader.",
                    "Higher evolutions are chosen randomly from matching evolution-line herd rules instead of always replacing the natural spawn.")
            .define("promoteFollowerSpawns", true);
    private static final ForgeConfigSpec.BooleanValue INCLUDE_ALL_EVOLUTION_LINES = BUILDER
            .comment(
                    "Automatically creates herd rules from every implemented Cobblemon species evolution line.",
                    "Examples: Charmeleon leads Charmander; Charizard leads Charmander and Charmeleon; Charmander can lead a low-stage Charmander group.")
            .define("includeAllEvolutionLines", true);
    private static final ForgeConfigSpec.BooleanValue LOW_STAGE_GROUPS = BUILDER
            .comment("Automatically lets base evolution Pokemon form same-species groups that follow one natural group member.")
            .define("lowStageGroups", true);
    /**
     * This chance and the middle-evolution chance are separate settings, each kept in 0 to 1 by
     * defineInRange, and nothing here requires their sum to stay at or below 1.
     */
    private static final ForgeConfigSpec.DoubleValue HIGHEST_EVOLUTION_LEADER_CHANCE = BUILDER
            .comment(
                    "Chance that a lower or middle evolution natural spawn creates a herd led by the highest available evolution.",
                    "Example: Charmander or Charmeleon can roll to create a Charizard-led herd.")
            .defineInRange("highestEvolutionLeaderChance", 0.35D, 0.0D, 1.0D);
    private static final ForgeConfigSpec.DoubleValue MIDDLE_EVOLUTION_LEADER_CHANCE = BUILDER
            .comment(
                    "Chance that a lower evolution natural spawn creates a herd led by a middle evolution, or that a natural middle evolution leads its own herd.",
                    "Example: Charmander can roll to create a Charmeleon-led herd.")
            .defineInRange("middleEvolutionLeaderChance", 0.55D, 0.0D, 1.0D);
    private static final ForgeConfigSpec.BooleanValue BRAIN_STYLE_AI_OVERLAY = BUILDER
            .comment(
                    "Adds a lightweight Brain-style AI overlay inspired by Cobblemon 1.7.",
                    "This does not replace Cobblemon's internal PokemonEntity Brain; it periodically switches wild Pokemon between memory-like activities such as wander, flee, air-wander, and land.")
            .define("brainStyleAiOverlay", true);
    /**
     * In ticks at 20 per second, so the default 40 is a rescan every two seconds; the allowed
     * range is half a second to ten seconds.
     */
    private static final ForgeConfigSpec.IntValue BRAIN_AI_SCAN_TICKS = BUILDER
            .comment("How often wild Pokemon reconsider the Brain-style overlay activity.")
            .defineInRange("brainAiScanTicks", 40, 10, 200);
    private static final ForgeConfigSpec.DoubleValue BRAIN_AI_WANDER_CHANCE = BUILDER
            .comment("Chance that an idle wild Pokemon chooses a wander target during an overlay scan.")
            .defineInRange("brainAiWanderChance", 0.45D, 0.0D, 1.0D);
    private static final ForgeConfigSpec.DoubleValue BRAIN_AI_FLIGHT_CHANCE = BUILDER
            .comment("Chance that flight-capable wild Pokemon choose an air target instead of a land wander target.")
            .defineInRange("brainAiFlightChance", 0.45D, 0.0D, 1.0D);
    /**
     * In blocks, bounded to 2 through 48 so a config value cannot ask the overlay to search an
     * unbounded area for hostile mobs.
     */
    private static final ForgeConfigSpec.DoubleValue BRAIN_AI_FLEE_DISTANCE = BUILDER
            .comment("Distance used by the overlay to detect nearby hostile mobs and flee.")
            .defineInRange("brainAiFleeDistance", 12.0D, 2.0D, 48.0D);
    private static final ForgeConfigSpec.DoubleValue BRAIN_AI_FLEE_SPEED = BUILDER
            .comment("Navigation speed used when the overlay makes a wild Pokemon flee.")
            .defineInRange("brainAiFleeSpeed", 1.35D, 0.1D, 4.0D);
    private static final ForgeConfigSpec.BooleanValue LOG_HERDING = BUILDER
            .comment("Logs herd creation at info level. Useful for verifying that rules are triggering.")
            .define("logHerding", true);
    /**
     * Holds the lowest chance used for a matching rule; at the default 1.0 every matching spawn
     * forms a herd whatever chance its rule string gives.
     */
    private static final ForgeConfigSpec.DoubleValue MINIMUM_HERD_CHANCE = BUILDER
            .comment(
                    "Minimum chance used for any matching herd rule.",
                    "Default 1.0 makes every matching wild spawn form some herd so the backport is visible in normal play.")
            .defineInRange("minimumHerdChance", 1.0D, 0.0D, 1.0D);
    /**
     * At 20 ticks per second the default 20 means followers re-check their path about once a
     * second.
     */
    private static final ForgeConfigSpec.IntValue LEADER_SCAN_TICKS = BUILDER
            .comment("How often followers reconsider their path to the leader.")
            .defineInRange("leaderScanTicks", 20, 5, 200);
    private static final ForgeConfigSpec.DoubleValue FOLLOW_SPEED = BUILDER
            .comment("Vanilla navigation speed used by followers moving to their leader.")
            .defineInRange("followSpeed", 1.08D, 0.1D, 4.0D);
    /**
     * Defaults of 4 for closeEnough and 9 for tooFar leave a gap between the distance where
     * pathing stops and the distance where it starts again.
     */
    private static final ForgeConfigSpec.DoubleValue CLOSE_ENOUGH = BUILDER
            .comment("Followers stop pathing when they are within this distance of the leader.")
            .defineInRange("closeEnough", 4.0D, 1.0D, 32.0D);
    private static final ForgeConfigSpec.DoubleValue TOO_FAR = BUILDER
            .comment("Followers start pathing when farther than this distance from the leader.")
            .defineInRange("tooFar", 9.0D, 2.0D, 64.0D);
    private static final ForgeConfigSpec.DoubleValue TELEPORT_DISTANCE = BUILDER
            .comment("Followers teleport near their leader if separated by more than this distance. Set very high to disable.")
            .defineInRange("teleportDistance", 34.0D, 8.0D, 256.0D);
    /**
     * The element check runs HerdRule.parse on each entry, so only strings that parse to a
     * non-null rule pass validation; the defaults come from HerdRule.defaults().
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> RULES = BUILDER
            .comment(
                    "Herd rules. Format:",
                    "leader=<species>;followers=<species>:<min>:<max>[,<species>:<min>:<max>];chance=<0-1>",
                    "Species names use Cobblemon property names, usually lowercase species ids.")
            .defineList("rules", HerdRule.defaults(), value -> value instanceof String text && HerdRule.parse(text) != null);

    /**
     * Built only after every define call above, so all keys belong to this spec; it is
     * package-private, so registering it with Forge happens elsewhere.
     */
    static final ForgeConfigSpec SPEC = BUILDER.build();

    /**
     * Until onLoad first runs, these fields keep Java defaults (false, 0 and 0.0) rather than the
     * config defaults, so code that reads them earlier sees every feature switched off.
     */
    public static boolean enabled;
    public static boolean promoteFollowerSpawns;
    public static boolean includeAllEvolutionLines;
    public static boolean lowStageGroups;
    public static double highestEvolutionLeaderChance;
    public static double middleEvolutionLeaderChance;
    public static boolean brainStyleAiOverlay;
    public static int brainAiScanTicks;
    public static double brainAiWanderChance;
    public static double brainAiFlightChance;
    public static double brainAiFleeDistance;
    public static double brainAiFleeSpeed;
    public static boolean logHerding;
    public static double minimumHerdChance;
    public static int leaderScanTicks;
    public static double followSpeed;
    public static double closeEnough;
    public static double tooFar;
    public static double teleportDistance;
    /**
     * Starts as an empty immutable list so any reader before the first load gets no rules instead
     * of null.
     */
    public static List<HerdRule> rules = List.of();

    private HerdingConfig() {
    }

    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
        enabled = ENABLED.get();
        promoteFollowerSpawns = PROMOTE_FOLLOWER_SPAWNS.get();
        includeAllEvolutionLines = INCLUDE_ALL_EVOLUTION_LINES.get();
        lowStageGroups = LOW_STAGE_GROUPS.get();
        highestEvolutionLeaderChance = HIGHEST_EVOLUTION_LEADER_CHANCE.get();
        middleEvolutionLeaderChance = MIDDLE_EVOLUTION_LEADER_CHANCE.get();
        brainStyleAiOverlay = BRAIN_STYLE_AI_OVERLAY.get();
        brainAiScanTicks = BRAIN_AI_SCAN_TICKS.get();
        brainAiWanderChance = BRAIN_AI_WANDER_CHANCE.get();
        brainAiFlightChance = BRAIN_AI_FLIGHT_CHANCE.get();
        brainAiFleeDistance = BRAIN_AI_FLEE_DISTANCE.get();
        brainAiFleeSpeed = BRAIN_AI_FLEE_SPEED.get();
        logHerding = LOG_HERDING.get();
        minimumHerdChance = MINIMUM_HERD_CHANCE.get();
        leaderScanTicks = LEADER_SCAN_TICKS.get();
        followSpeed = FOLLOW_SPEED.get();
        closeEnough = CLOSE_ENOUGH.get();
        tooFar = TOO_FAR.get();
        teleportDistance = TELEPORT_DISTANCE.get();

        // Rules are parsed again here because the spec stores only strings; entries for which
        // parse returns null are dropped instead of stopping the load.
        ArrayList<HerdRule> parsedRules = new ArrayList<>();
        for (String rawRule : RULES.get()) {
            HerdRule rule = HerdRule.parse(rawRule);
            if (rule != null) {
                parsedRules.add(rule);
            }
        }
        // List.copyOf yields an unmodifiable list and rejects null elements, which the null check
        // above keeps out; the field is swapped in one assignment, so readers see either the old
        // list or the new one.
        rules = List.copyOf(parsedRules);
    }
}
