/*
 * Spawns herds around wild Pokemon entities as they join a server level, and on later ticks moves
 * each tagged follower back toward its leader. A join schedules trySpawnHerd on the server
 * executor. Tauros, Bouffalant, Altaria and Drifblim spawns get fixed herd shapes, and every other
 * species goes through chooseSpawnPlan against the rules in EvolutionHerdRules. Leaders and
 * followers are tagged through CobblemonReflection, and the follower tag's leader UUID and species
 * are what onLivingTick reads to path, stop or teleport each follower. Every roll here except
 * followerLevel comes from the one shared RANDOM.
 */
package com.dalbelor.herding;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The handler methods are instance methods, so an instance of this class must be registered on the
 * event bus; all herd logic below is static.
 */
final class HerdingManager {
    private static final Random RANDOM = new Random();
    /**
     * These names are compared against HerdRule.normalizeSpecies output, so they must match that
     * normalized form or the special herds never trigger.
     */
    private static final String TAUROS = "tauros";
    private static final String BOUFFALANT = "bouffalant";
    private static final String ALTARIA = "altaria";
    private static final String SWABLU = "swablu";
    private static final String DRIFBLIM = "drifblim";
    private static final String DRIFLOON = "drifloon";

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        HerdingCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // chooseSpawnPlan reads EvolutionHerdRules.allRules(), so herd choice depends on the rules
        // loaded here.
        EvolutionHerdRules.reload(event.getServer());
    }

    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!HerdingConfig.enabled || event.getLevel().m_5776_()) return;
        // The pattern binding supplies the ServerLevel needed both for spawning and for the
        // executor call below.
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        Entity entity = event.getEntity();
        // Followers spawned by this class also raise this event, so entities already tagged as
        // backport followers are skipped here rather than seeding herds of their own.
        if (!CobblemonReflection.isPokemonEntity(entity) || CobblemonReflection.isBackportFollower(entity)) return;

        // Deferred to the server thread so the joining entity is fully set up first
        level.m_7654_().execute(() -> trySpawnHerd(level, entity));
    }

    @SubscribeEvent
    public void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        if (!HerdingConfig.enabled || livingEntity.m_9236_().m_5776_()) return;
        if (!(livingEntity instanceof Mob follower)) return;
        if (!CobblemonReflection.isPokemonEntity(follower)) return;
        // Untagged Pokemon only get the optional brain overlay, throttled by the tick counter:
        // with brainAiScanTicks at 20 it runs when f_19797_ is 0, 20, 40 and so on, and only for
        // wild entities. A zero brainAiScanTicks would make the modulo throw ArithmeticException.
        if (!CobblemonReflection.isBackportFollower(follower)) {
            if (HerdingConfig.brainStyleAiOverlay
                    && follower.f_19797_ % HerdingConfig.brainAiScanTicks == 0
                    && CobblemonReflection.isWild(follower)
                    && follower.m_9236_() instanceof ServerLevel level) {
                PokemonBrainOverlay.tick(level, follower);
            }
            return;
        }

        // Same throttling for followers; leaderScanTicks must also be non-zero.
        if (follower.f_19797_ % HerdingConfig.leaderScanTicks != 0) return;
        if (follower.m_20159_() || follower.m_21523_()) return;
        followLeader(follower);
    }

    private static void trySpawnHerd(ServerLevel level, Entity naturalSpawn) {
        // This runs after the join event, so the entity is checked again here, and an entity
        // already flagged by hasSpawnedHerd never gets a second herd.
        if (!naturalSpawn.m_6084_() || CobblemonReflection.hasSpawnedHerd(naturalSpawn)) return;
        if (!CobblemonReflection.isWild(naturalSpawn)) return;

        Optional<String> species = CobblemonReflection.species(naturalSpawn);
        if (species.isEmpty()) return;

        // Normalized once so the constant comparisons below and the rule lookups in
        // chooseSpawnPlan work on the same form.
        String normalizedSpecies = HerdRule.normalizeSpecies(species.get());
        // The special species skip the rule table and every chance roll, so each such wild spawn
        // leads a herd.
        if (isTaurosBouffalant(normalizedSpecies)) {
            trySpawnTaurosBouffalantHerd(level, naturalSpawn, normalizedSpecies);
            return;
        }
        if (ALTARIA.equals(normalizedSpecies)) {
            trySpawnAltariaHerd(level, naturalSpawn);
            return;
        }
        if (DRIFBLIM.equals(normalizedSpecies)) {
            trySpawnDrifblimHerd(level, naturalSpawn);
            return;
        }

        // Null means either no rule mentions the species or every candidate failed its roll.
        SpawnPlan plan = chooseSpawnPlan(normalizedSpecies);
        if (plan == null) return;

        // A natural-leader plan keeps the spawn as leader; otherwise a new leader is created and
        // the spawn joins it as a follower.
        if (plan.usesNaturalLeader()) {
            trySpawnFollowers(level, naturalSpawn, plan.rule());
        } else {
            tryPromoteFollowerSpawn(level, naturalSpawn, plan.rule());
        }
    }

    // Picks a herd for the species: prefers promoting to the final evolution, then a middle stage,
    // and otherwise lets the natural spawn lead
    private static SpawnPlan chooseSpawnPlan(String species) {
        String normalized = HerdRule.normalizeSpecies(species);
        List<HerdRule> rules = EvolutionHerdRules.allRules();
        // Gathers every species that is a follower in any rule; a leader absent from this set is
        // treated as a final stage.
        Set<String> speciesWithHigherEvolution = rules.stream()
                .flatMap(rule -> rule.followers().stream().map(HerdRule.Follower::species))
                .collect(Collectors.toSet());
        ArrayList<SpawnPlan> candidates = new ArrayList<>();

        // The else-if means a rule whose leader is the spawn's own species yields only a
        // natural-leader plan, even if that species is also among its followers.
        for (HerdRule rule : rules) {
            if (rule.leader().equals(normalized)) {
                candidates.add(new SpawnPlan(rule, true, stageScore(rule)));
            } else if (HerdingConfig.promoteFollowerSpawns && rule.followers().stream().anyMatch(follower -> follower.species().equals(normalized))) {
                candidates.add(new SpawnPlan(rule, false, stageScore(rule)));
            }
        }

        if (candidates.isEmpty()) return null;

        // Each candidate survives its own roll, so with two candidates at effective chance 0.5
        // both, one or neither may remain.
        List<SpawnPlan> eligible = candidates.stream()
                .filter(plan -> RANDOM.nextDouble() <= effectiveChance(plan.rule()))
                .sorted(Comparator.comparingInt(SpawnPlan::stageScore))
                .toList();
        if (eligible.isEmpty()) return null;

        // Final-stage tier: promotion plans whose leader never appears as a follower, e.g. a spawn
        // listed as follower of a leader that follows no one.
        List<SpawnPlan> highestEvolutionPlans = eligible.stream()
                .filter(plan -> !plan.usesNaturalLeader())
                .filter(plan -> !speciesWithHigherEvolution.contains(plan.rule().leader()))
                .toList();
        if (!highestEvolutionPlans.isEmpty() && RANDOM.nextDouble() <= HerdingConfig.highestEvolutionLeaderChance) {
            return randomPlan(highestEvolutionPlans);
        }

        // Middle tier: leaders that are themselves followers elsewhere, excluding same-species
        // groups; natural-leader plans also land here when the spawn is a middle stage.
        List<SpawnPlan> middleEvolutionPlans = eligible.stream()
                .filter(plan -> speciesWithHigherEvolution.contains(plan.rule().leader()))
                .filter(plan -> !isSameSpeciesGroup(plan.rule()))
                .toList();
        if (!middleEvolutionPlans.isEmpty() && RANDOM.nextDouble() <= HerdingConfig.middleEvolutionLeaderChance) {
            return randomPlan(middleEvolutionPlans);
        }

        // A middle-stage spawn whose own rule is not a same-species group is excluded here, so if
        // the middle roll fails, it gets no herd.
        List<SpawnPlan> naturalFallbackPlans = eligible.stream()
                .filter(SpawnPlan::usesNaturalLeader)
                .filter(plan -> !speciesWithHigherEvolution.contains(plan.rule().leader()) || isSameSpeciesGroup(plan.rule()))
                .toList();
        if (!naturalFallbackPlans.isEmpty()) {
            return randomPlan(naturalFallbackPlans);
        }

        return null;
    }

    private static boolean isTaurosBouffalant(String species) {
        return TAUROS.equals(species) || BOUFFALANT.equals(species);
    }

    private static SpawnPlan randomPlan(List<SpawnPlan> plans) {
        return plans.get(RANDOM.nextInt(plans.size()));
    }

    private static boolean isSameSpeciesGroup(HerdRule rule) {
        // An empty follower list counts as a same-species group, since allMatch on an empty stream
        // is true.
        return rule.followers().stream().allMatch(follower -> follower.species().equals(rule.leader()));
    }

    private static void trySpawnTaurosBouffalantHerd(ServerLevel level, Entity leader, String leaderSpecies) {
        CobblemonReflection.markLeader(leader);
        int leaderLevel = CobblemonReflection.level(leader);
        // Three to seven attempts; a null from createPokemon skips that slot without retrying, so
        // fewer may spawn.
        int followersToSpawn = 3 + RANDOM.nextInt(5);
        int spawned = 0;
        for (int i = 0; i < followersToSpawn; i++) {
            // Each member flips independently between the two species, whichever one the leader
            // is.
            String followerSpecies = RANDOM.nextBoolean() ? TAUROS : BOUFFALANT;
            Entity follower = CobblemonReflection.createPokemon(level, followerSpecies, followerLevel(leaderLevel));
            if (follower == null) continue;

            // Ground spot within a random radius of 4 to 7 blocks around the leader.
            BlockPos spawnPos = findNearbySpawn(level, leader.m_20183_(), 4 + RANDOM.nextInt(4));
            // The +0.5 centres the follower on the block; it takes the leader's yaw and zero
            // pitch.
            follower.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, leader.m_146908_(), 0.0F);
            // The follower tag is written before the entity is added to the level, so any
            // join-event handling already sees it.
            CobblemonReflection.markFollower(follower, leader.m_20148_(), leaderSpecies);
            level.m_7967_(follower);
            spawned++;
        }
        logHerd("Spawned {} mixed Tauros/Bouffalant herd members for {} leader", spawned, leaderSpecies);
    }

    private static void trySpawnAltariaHerd(ServerLevel level, Entity leader) {
        CobblemonReflection.markLeader(leader);
        int leaderLevel = CobblemonReflection.level(leader);
        // Three to six Swablu attempts.
        int followersToSpawn = 3 + RANDOM.nextInt(4);
        int spawned = 0;
        for (int i = 0; i < followersToSpawn; i++) {
            Entity follower = CobblemonReflection.createPokemon(level, SWABLU, followerLevel(leaderLevel));
            if (follower == null) continue;

            // About 60% of members start in open air above the leader, the rest on the ground,
            // both within 5 blocks.
            BlockPos spawnPos = RANDOM.nextDouble() < 0.6
                    ? findNearbyAirSpawn(level, leader.m_20183_(), 5)
                    : findNearbySpawn(level, leader.m_20183_(), 5);
            follower.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, leader.m_146908_(), 0.0F);
            CobblemonReflection.markFollower(follower, leader.m_20148_(), ALTARIA);
            level.m_7967_(follower);
            spawned++;
        }
        logHerd("Spawned {} Swablu flock members for Altaria leader", spawned);
    }

    private static void trySpawnDrifblimHerd(ServerLevel level, Entity leader) {
        CobblemonReflection.markLeader(leader);
        int leaderLevel = CobblemonReflection.level(leader);
        // Three to six Drifloon attempts.
        int followersToSpawn = 3 + RANDOM.nextInt(4);
        int spawned = 0;
        for (int i = 0; i < followersToSpawn; i++) {
            Entity follower = CobblemonReflection.createPokemon(level, DRIFLOON, followerLevel(leaderLevel));
            if (follower == null) continue;

            // About 80% start in air within 6 blocks, the rest on ground within 5, giving a mostly
            // airborne flock.
            BlockPos spawnPos = RANDOM.nextDouble() < 0.8
                    ? findNearbyAirSpawn(level, leader.m_20183_(), 6)
                    : findNearbySpawn(level, leader.m_20183_(), 5);
            follower.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, leader.m_146908_(), 0.0F);
            CobblemonReflection.markFollower(follower, leader.m_20148_(), DRIFBLIM);
            level.m_7967_(follower);
            spawned++;
        }
        logHerd("Spawned {} Drifloon flock members for Drifblim leader", spawned);
    }

    private static int stageScore(HerdRule rule) {
        // Counts distinct follower species, e.g. followers of species a, a and b score 2.
        return (int) rule.followers().stream().map(HerdRule.Follower::species).distinct().count();
    }

    private static void trySpawnFollowers(ServerLevel level, Entity leader, HerdRule rule) {
        CobblemonReflection.markLeader(leader);
        int leaderLevel = CobblemonReflection.level(leader);
        int spawned = spawnFollowers(level, leader, rule, leaderLevel);
        // Nothing is logged when every creation failed or every roll gave zero.
        if (spawned > 0) {
            logHerd("Spawned {} herd followers for {} leader", spawned, rule.leader());
        }
    }

    private static void tryPromoteFollowerSpawn(ServerLevel level, Entity naturalFollower, HerdRule rule) {
        int followerLevel = CobblemonReflection.level(naturalFollower);
        // The new leader sits two levels above the natural spawn: a level 10 spawn gives a level
        // 12 leader, whose extra followers then roll between 4 and 10.
        int leaderLevel = followerLevel + 2;
        Entity leader = CobblemonReflection.createPokemon(level, rule.leader(), leaderLevel);
        // If the leader cannot be created, the natural spawn stays unherded and untagged.
        if (leader == null) return;

        BlockPos leaderPos = findNearbySpawn(level, naturalFollower.m_20183_(), 5);
        leader.m_7678_(leaderPos.m_123341_() + 0.5, leaderPos.m_123342_(), leaderPos.m_123343_() + 0.5, naturalFollower.m_146908_(), 0.0F);
        CobblemonReflection.markLeader(leader);
        level.m_7967_(leader);
        // The natural spawn is tagged only after the leader is in the level, so it points at the
        // new leader's UUID.
        CobblemonReflection.markFollower(naturalFollower, leader.m_20148_(), rule.leader());

        int spawned = spawnFollowers(level, leader, rule, leaderLevel);
        logHerd("Promoted wild {} into a {} herd with {} extra followers",
                CobblemonReflection.species(naturalFollower).orElse("pokemon"), rule.leader(), spawned);
    }

    private static int spawnFollowers(ServerLevel level, Entity leader, HerdRule rule, int leaderLevel) {
        int spawned = 0;
        for (HerdRule.Follower followerRule : rule.followers()) {
            // Each follower entry rolls its own count; a roll of zero adds nothing for that
            // species.
            int count = followerRule.roll(RANDOM);
            for (int i = 0; i < count; i++) {
                Entity follower = CobblemonReflection.createPokemon(level, followerRule.species(), followerLevel(leaderLevel));
                if (follower == null) continue;

                // Radius 3 to 7 blocks, chosen anew for each follower.
                BlockPos spawnPos = findNearbySpawn(level, leader.m_20183_(), 3 + RANDOM.nextInt(5));
                follower.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, leader.m_146908_(), 0.0F);
                CobblemonReflection.markFollower(follower, leader.m_20148_(), rule.leader());
                level.m_7967_(follower);
                spawned++;
            }
        }
        return spawned;
    }

    /**
     * Followers land 2 to 8 levels below the leader, floored at 1: leader 5 gives min 1 and max 3;
     * leader 1 gives min 1, max 1, so always level 1.
     */
    private static int followerLevel(int leaderLevel) {
        int min = Math.max(1, leaderLevel - 8);
        int max = Math.max(min, leaderLevel - 2);
        return Mth.m_216287_(RandomSource.m_216327_(), min, max);
    }

    // Scans downward from above the origin for a solid block with two free blocks on top
    private static BlockPos findNearbySpawn(ServerLevel level, BlockPos origin, int radius) {
        for (int attempt = 0; attempt < 16; attempt++) {
            // nextInt(2r+1) - r spans -r to r, so radius 4 gives offsets -4 through 4.
            int x = origin.m_123341_() + RANDOM.nextInt(radius * 2 + 1) - radius;
            int z = origin.m_123343_() + RANDOM.nextInt(radius * 2 + 1) - radius;
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, origin.m_123342_() + 4, z);
            // Stops one block above the world minimum, so the block below is always inside the
            // build range.
            while (pos.m_123342_() > level.m_141937_() + 1) {
                BlockState below = level.m_8055_(pos.m_7495_());
                BlockState current = level.m_8055_(pos);
                BlockState above = level.m_8055_(pos.m_7494_());
                if (!below.m_60812_(level, pos.m_7495_()).m_83281_()
                        && current.m_60812_(level, pos).m_83281_()
                        && above.m_60812_(level, pos.m_7494_()).m_83281_()) {
                    return pos.m_7949_();
                }
                pos.m_122184_(0, -1, 0);
            }
        }
        // After 16 failed columns the origin itself is returned, possibly inside blocks.
        return origin;
    }

    private static BlockPos findNearbyAirSpawn(ServerLevel level, BlockPos origin, int radius) {
        for (int attempt = 0; attempt < 16; attempt++) {
            int x = origin.m_123341_() + RANDOM.nextInt(radius * 2 + 1) - radius;
            int z = origin.m_123343_() + RANDOM.nextInt(radius * 2 + 1) - radius;
            // Height is 3 to 8 blocks above origin, clamped two blocks inside the world's vertical
            // limits.
            int y = Mth.m_14045_(origin.m_123342_() + 3 + RANDOM.nextInt(6), level.m_141937_() + 2, level.m_151558_() - 2);
            BlockPos pos = new BlockPos(x, y, z);
            // Only checks that this block and the one above have no collision shape; no ground is
            // required beneath.
            if (level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                    && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()) {
                return pos;
            }
        }
        // Falls back to a ground search with the same radius.
        return findNearbySpawn(level, origin, radius);
    }

    private static void followLeader(Mob follower) {
        Optional<UUID> leaderUuid = CobblemonReflection.leaderUuid(follower);
        if (leaderUuid.isEmpty() || !(follower.m_9236_() instanceof ServerLevel level)) return;

        // The lookup only covers this level, so a leader in another dimension or unloaded counts
        // as gone and the follower stops moving.
        Entity leader = level.m_8791_(leaderUuid.get());
        if (leader == null || !leader.m_6084_()) {
            follower.m_21573_().m_26573_();
            return;
        }

        // Flying flocks use their own logic before the distance checks below.
        if (isAirLandHerdFollower(follower)) {
            followAirLandLeader(level, follower, leader);
            return;
        }

        double distance = follower.m_20270_(leader);
        // Beyond teleportDistance the follower jumps to a ground spot within 4 blocks of the
        // leader instead of pathing.
        if (distance > HerdingConfig.teleportDistance) {
            BlockPos pos = findNearbySpawn(level, leader.m_20183_(), 4);
            follower.m_6021_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
            return;
        }

        // Pathing aims at a random point around the leader at the leader's height; between
        // closeEnough and tooFar the current path is left running, which keeps followers from
        // stopping and starting every scan.
        if (distance > HerdingConfig.tooFar) {
            double[] offset = randomOffset();
            follower.m_21573_().m_26519_(
                    leader.m_20185_() + offset[0],
                    leader.m_20186_(),
                    leader.m_20189_() + offset[1],
                    HerdingConfig.followSpeed
            );
        } else if (distance < HerdingConfig.closeEnough) {
            follower.m_21573_().m_26573_();
        }
    }

    private static boolean isAirLandHerdFollower(Entity follower) {
        return CobblemonReflection.leaderSpecies(follower)
                .map(leaderSpecies -> ALTARIA.equals(leaderSpecies) || DRIFBLIM.equals(leaderSpecies))
                .orElse(false);
    }

    private static void followAirLandLeader(ServerLevel level, Mob follower, Entity leader) {
        double distance = follower.m_20270_(leader);
        if (distance > HerdingConfig.teleportDistance) {
            BlockPos pos = findNearbyAirSpawn(level, leader.m_20183_(), 5);
            follower.m_6021_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
            return;
        }

        // Even when in range, roughly 45% of scans choose a new target, keeping the flock drifting
        // around its leader.
        if (distance > HerdingConfig.tooFar || RANDOM.nextDouble() < 0.45) {
            // About 35% of those targets are on the ground within 5 blocks, the rest in air within
            // 7.
            BlockPos destination = RANDOM.nextDouble() < 0.35
                    ? findNearbySpawn(level, leader.m_20183_(), 5)
                    : findNearbyAirSpawn(level, leader.m_20183_(), 7);
            follower.m_21573_().m_26519_(
                    destination.m_123341_() + 0.5,
                    destination.m_123342_(),
                    destination.m_123343_() + 0.5,
                    HerdingConfig.followSpeed
            );
        } else if (distance < HerdingConfig.closeEnough) {
            follower.m_21573_().m_26573_();
        }
    }

    private static double[] randomOffset() {
        // Offset radius runs from closeEnough across a span of at least 1 block: closeEnough 2 and
        // tooFar 6 give 2 to 6; if tooFar is not above closeEnough the span is still 1.
        double distance = HerdingConfig.closeEnough + RANDOM.nextDouble() * Math.max(1.0, HerdingConfig.tooFar - HerdingConfig.closeEnough);
        double angle = RANDOM.nextDouble() * Math.PI * 2.0;
        return new double[]{Math.cos(angle) * distance, Math.sin(angle) * distance};
    }

    private static double effectiveChance(HerdRule rule) {
        // Clamps to between minimumHerdChance and 1: a rule chance of 0.05 with minimum 0.2 gives
        // 0.2, and 1.5 gives 1.0.
        return Math.min(1.0, Math.max(rule.chance(), HerdingConfig.minimumHerdChance));
    }

    private static void logHerd(String message, Object... args) {
        // logHerding raises herd messages from debug to info level.
        if (HerdingConfig.logHerding) {
            HerdingBackportMod.LOGGER.info(message, args);
        } else {
            HerdingBackportMod.LOGGER.debug(message, args);
        }
    }

    /**
     * usesNaturalLeader selects between trySpawnFollowers and tryPromoteFollowerSpawn; stageScore
     * only orders the eligible list.
     */
    private record SpawnPlan(HerdRule rule, boolean usesNaturalLeader, int stageScore) {
    }
}
