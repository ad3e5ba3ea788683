/*
 * Runs a lightweight per-tick behaviour layer for a server-side mob. When a monster is in range
 * the mob flees from the nearest one; otherwise it follows a timed activity kept in its persistent
 * data. tick is the entry point: it reads or re-rolls the stored activity, then hands off to the
 * flee, land or air movement helpers, which pick random destinations through findNearbyLand and
 * findNearbyAir. The activity name and its expiry game time are state shared across ticks through
 * the entity tag, so one roll governs many ticks. All randomness comes from one shared Random.
 */
package com.dalbelor.herding;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class PokemonBrainOverlay {
    private static final Random RANDOM = new Random();

    // Persistent data keys for the current activity and the game time it expires at
    private static final String ACTIVITY = "CobblemonHerdingBackportBrainActivity";
    private static final String MEMORY_UNTIL = "CobblemonHerdingBackportBrainActivityUntil";

    /**
     * These are the activity values stored under ACTIVITY. tick compares them with equals, so
     * IDLE, FLEE or any unrecognised string all end in the final branch, which drops the
     * destination.
     */
    private static final String IDLE = "idle";
    private static final String WANDER = "wander";
    private static final String AIR_WANDER = "air_wander";
    private static final String LAND = "land";
    private static final String FLEE = "flee";

    // Species allowed to pick the airborne activities
    private static final Set<String> FLIGHT_CAPABLE = flightCapableSpecies(
            "altaria",
            "swablu",
            "charizard",
            "butterfree",
            "beedrill",
            "pidgey",
            "pidgeotto",
            "pidgeot",
            "zubat",
            "golbat",
            "crobat",
            "farfetchd",
            "doduo",
            "dodrio",
            "scyther",
            "gyarados",
            "dragonite",
            "hoothoot",
            "noctowl",
            "ledyba",
            "ledian",
            "togetic",
            "natu",
            "xatu",
            "murkrow",
            "delibird",
            "mantine",
            "skarmory",
            "taillow",
            "swellow",
            "wingull",
            "pelipper",
            "masquerain",
            "swablu",
            "tropius",
            "salamence",
            "starly",
            "staravia",
            "staraptor",
            "honchkrow",
            "chatot",
            "drifloon",
            "drifblim",
            "togekiss",
            "pidove",
            "tranquill",
            "unfezant",
            "woobat",
            "swoobat",
            "sigilyph",
            "archen",
            "archeops",
            "ducklett",
            "swanna",
            "rufflet",
            "braviary",
            "vullaby",
            "mandibuzz",
            "fletchling",
            "fletchinder",
            "talonflame",
            "hawlucha",
            "noibat",
            "noivern",
            "rookidee",
            "corvisquire",
            "corviknight");

    private PokemonBrainOverlay() {
    }

    /**
     * A name listed twice, as swablu is, is stored once. Set.copyOf returns an unmodifiable set,
     * so the constant can't be altered later.
     */
    private static Set<String> flightCapableSpecies(final String... species) {
        final HashSet<String> values = new HashSet<>();
        for (final String value : species) {
            values.add(value);
        }
        return Set.copyOf(values);
    }

    static void tick(final ServerLevel level, final Mob pokemon) {
        // Three conditions on the mob end the tick before anything else, so while any of them
        // holds the overlay neither flees nor moves the mob.
        if (pokemon.m_20159_() || pokemon.m_21523_() || pokemon.m_5448_() != null) {
            return;
        }

        // The flee check runs on every tick and overrides the stored activity. Because FLEE is
        // stored for 80 ticks, a monster that leaves range early sends later ticks into the stop
        // branch until those ticks run out.
        final Optional<Mob> hostile = nearestHostile(level, pokemon);
        if (hostile.isPresent()) {
            rememberActivity(pokemon, FLEE, 80);
            fleeFrom(pokemon, hostile.get());
            return;
        }

        final CompoundTag data = pokemon.getPersistentData();
        String activity = data.m_128461_(ACTIVITY);
        // A blank stored value counts as idle.
        if (activity.isBlank()) {
            activity = IDLE;
        }

        // The expiry is compared with the current game time, and a new activity is rolled once it
        // has passed. The new duration is 80 + nextInt(100), which is 80 to 179 ticks, so one
        // choice lasts several seconds instead of being re-rolled every tick.
        if (data.m_128454_(MEMORY_UNTIL) <= level.m_46467_()) {
            activity = chooseActivity(pokemon);
            rememberActivity(pokemon, activity, 80 + RANDOM.nextInt(100));
            // A new activity drops the old destination, so its first move picks a fresh one.
            pokemon.m_21573_().m_26573_();
        }

        if (AIR_WANDER.equals(activity)) {
            moveToAirTarget(level, pokemon);
        } else if (LAND.equals(activity)) {
            moveToLandTarget(level, pokemon);
        } else if (WANDER.equals(activity)) {
            moveToLandTarget(level, pokemon);
        } else {
            pokemon.m_21573_().m_26573_();
        }
    }

    private static Optional<Mob> nearestHostile(final ServerLevel level, final Mob pokemon) {
        // The search box is the mob's bounds grown by the configured flee distance on every side.
        // Only monsters passing the filter are kept, and the closest one to the mob wins. The
        // final map only widens Monster to Mob.
        final AABB box = pokemon.m_20191_().m_82400_(HerdingConfig.brainAiFleeDistance);
        final List<Monster> hostiles = level.m_6443_(Monster.class, box, LivingEntity::m_6084_);
        return hostiles.stream()
                .min(Comparator.comparingDouble(hostile -> hostile.m_20280_(pokemon)))
                .map(hostile -> hostile);
    }

    private static String chooseActivity(final Mob pokemon) {
        final Optional<String> species = CobblemonReflection.species(pokemon);
        final boolean canFly = species.map(FLIGHT_CAPABLE::contains).orElse(false);
        // For example, with flightChance 0.3, a flier that rolls 0.2 passes; a second roll of 0.5
        // then gives AIR_WANDER, and 0.8 gives LAND. A species lookup that returns nothing counts
        // as not flying and goes straight to the wander roll.
        if (canFly && RANDOM.nextDouble() <= HerdingConfig.brainAiFlightChance) {
            return RANDOM.nextDouble() < 0.75 ? AIR_WANDER : LAND;
        }
        if (RANDOM.nextDouble() <= HerdingConfig.brainAiWanderChance) {
            return WANDER;
        }
        return IDLE;
    }

    private static void rememberActivity(final Mob pokemon, final String activity, final int durationTicks) {
        final CompoundTag data = pokemon.getPersistentData();
        data.m_128359_(ACTIVITY, activity);
        // The expiry is absolute (game time plus duration), so tick only has to compare it with
        // the clock.
        data.m_128356_(MEMORY_UNTIL, pokemon.m_9236_().m_46467_() + durationTicks);
    }

    private static void fleeFrom(final Mob pokemon, final Mob hostile) {
        // The vector runs from the hostile to the mob. Normalised and scaled to 10, it marks a
        // point 10 blocks straight away from the hostile.
        Vec3 away = pokemon.m_20182_().m_82546_(hostile.m_20182_());
        // Pick a random horizontal direction when standing on top of the hostile
        if (away.m_82556_() < 0.01) {
            away = new Vec3(RANDOM.nextDouble() - 0.5, 0.0, RANDOM.nextDouble() - 0.5);
        }
        final Vec3 target = pokemon.m_20182_().m_82549_(away.m_82541_().m_82490_(10.0));
        // The flee target keeps the mob's own height, and findNearbyLand then searches within 5
        // blocks of it. If that search finds nothing, it returns the mob's current position.
        final BlockPos destination = findNearbyLand(pokemon, BlockPos.m_274561_(target.f_82479_, pokemon.m_20186_(), target.f_82481_), 5);
        pokemon.m_21573_().m_26519_(destination.m_123341_() + 0.5, destination.m_123342_(), destination.m_123343_() + 0.5, HerdingConfig.brainAiFleeSpeed);
    }

    private static void moveToAirTarget(final ServerLevel level, final Mob pokemon) {
        // The current destination is kept until the navigation reaches it.
        final BlockPos destination = pokemon.m_21573_().m_26571_() ? findNearbyAir(level, pokemon.m_20183_(), 10) : pokemon.m_21573_().m_26567_();
        // Air targets are centred with +0.5 on all three axes, while land targets keep the block's
        // base height.
        pokemon.m_21573_().m_26519_(destination.m_123341_() + 0.5, destination.m_123342_() + 0.5, destination.m_123343_() + 0.5, HerdingConfig.followSpeed);
        // Nudge the velocity toward the air target, since ground navigation alone won't lift the mob
        final Vec3 lift = new Vec3(destination.m_123341_() + 0.5 - pokemon.m_20185_(), destination.m_123342_() + 0.5 - pokemon.m_20186_(), destination.m_123343_() + 0.5 - pokemon.m_20189_());
        // Each tick adds 0.08 along the unit direction to the current velocity. The push stops
        // once the offset's measure falls to 1.0 or less, so it doesn't push near the target.
        if (lift.m_82556_() > 1.0) {
            pokemon.m_20256_(pokemon.m_20184_().m_82549_(lift.m_82541_().m_82490_(0.08)));
        }
    }

    private static void moveToLandTarget(final ServerLevel level, final Mob pokemon) {
        // The same reuse rule as in the air case applies: a fresh search within 10 blocks happens
        // only once the navigation has finished, and otherwise the existing destination is
        // re-issued at the follow speed.
        final BlockPos destination = pokemon.m_21573_().m_26571_() ? findNearbyLand(pokemon, pokemon.m_20183_(), 10) : pokemon.m_21573_().m_26567_();
        pokemon.m_21573_().m_26519_(destination.m_123341_() + 0.5, destination.m_123342_(), destination.m_123343_() + 0.5, HerdingConfig.followSpeed);
    }

    private static BlockPos findNearbyLand(final Mob pokemon, final BlockPos origin, final int radius) {
        final ServerLevel level = (ServerLevel) pokemon.m_9236_();
        // Up to 16 random columns are tried. With radius 10, nextInt(21) - 10 gives an offset of
        // -10 to 10 on x and z.
        for (int attempt = 0; attempt < 16; attempt++) {
            final int x = origin.m_123341_() + RANDOM.nextInt(radius * 2 + 1) - radius;
            final int z = origin.m_123343_() + RANDOM.nextInt(radius * 2 + 1) - radius;
            final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, origin.m_123342_() + 5, z);
            // Scan downward for a solid block with two free blocks above it
            while (pos.m_123342_() > level.m_141937_() + 1) {
                final BlockState below = level.m_8055_(pos.m_7495_());
                final BlockState current = level.m_8055_(pos);
                final BlockState above = level.m_8055_(pos.m_7494_());
                if (!below.m_60812_(level, pos.m_7495_()).m_83281_()
                        && current.m_60812_(level, pos).m_83281_()
                        && above.m_60812_(level, pos.m_7494_()).m_83281_()) {
                    return pos.m_7949_();
                }
                pos.m_122184_(0, -1, 0);
            }
        }
        // Falling back to the mob's own position means a failed search leaves it where it stands.
        return pokemon.m_20183_();
    }

    private static BlockPos findNearbyAir(final ServerLevel level, final BlockPos origin, final int radius) {
        for (int attempt = 0; attempt < 16; attempt++) {
            final int x = origin.m_123341_() + RANDOM.nextInt(radius * 2 + 1) - radius;
            final int z = origin.m_123343_() + RANDOM.nextInt(radius * 2 + 1) - radius;
            // The height is 3 to 10 above the origin (3 + nextInt(8)), clamped to stay 2 blocks
            // inside the world's bottom and top.
            final int y = Mth.m_14045_(origin.m_123342_() + 3 + RANDOM.nextInt(8), level.m_141937_() + 2, level.m_151558_() - 2);
            final BlockPos pos = new BlockPos(x, y, z);
            // A spot is accepted only if both the chosen block and the one above are free, which
            // leaves room for the mob.
            if (level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                    && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()) {
                return pos;
            }
        }
        // After 16 misses the fallback is offset from the origin by 3, without any check of the
        // space there.
        return origin.m_6630_(3);
    }
}
