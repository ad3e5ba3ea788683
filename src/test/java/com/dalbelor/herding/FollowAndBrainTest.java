/*
 * Drives a test server through console lines and game ticks to check two behaviours: how herd
 * followers move relative to their leader, and how wild Pokémon pick, keep and change an activity
 * held in their persistent data. Each test opens a new TestServer in its own JUnit temp folder,
 * optionally writing config lines first. It then spawns entities, advances ticks, and reads
 * navigation targets and the two persistent-data keys below. CompoundTag gives "" or 0 for an
 * absent key, so the range and equality checks also show that a key was written.
 */
package com.dalbelor.herding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FollowAndBrainTest {
    /**
     * Key holding the activity name; the assertions expect values such as flee, idle, wander,
     * air_wander or land.
     */
    private static final String ACTIVITY = "CobblemonHerdingBackportBrainActivity";
    /**
     * Key holding a long read as the activity's end; after 40 ticks the test expects 120 up to
     * 219, and no change while that time has not come.
     */
    private static final String UNTIL = "CobblemonHerdingBackportBrainActivityUntil";

    /**
     * JUnit gives each test a new folder, so a config file written for one test cannot reach
     * another.
     */
    @TempDir
    Path run;

    @Test
    void followersTeleportWalkStopAndStopWithoutTheirLeader() throws Exception {
        // The follow tests write brainStyleAiOverlay = false, while the activity tests below start
        // with no config file and do get activity tags.
        try (TestServer server = new TestServer(run, "brainStyleAiOverlay = false")) {
            server.run("spawn charizard 40 0 64 0", "tick 1");
            PokemonEntity leader = server.pokemon("charizard").get(0);
            List<PokemonEntity> followers = server.followersOf(leader);
            PokemonEntity far = followers.get(0);
            // get(1) needs at least two followers, or the test ends with an exception.
            PokemonEntity near = followers.get(1);

            // far gets x = 100; 20 ticks later it must be within 7.0 of the leader, which the
            // message calls a teleport.
            far.m_6021_(100, 64, 0);
            // Ticks are split 19 and 1 so near is repositioned only just before the single tick
            // after which both checks run.
            server.run("tick 19");
            near.m_6021_(2, 64, 0);
            // The call on near's navigation gives it a goal at (50, 64, 0), so the null target
            // asserted next must come from the herding code clearing it.
            near.m_21573_().m_26519_(50, 64, 0, 1.0D);
            server.run("tick 1");
            assertTrue(far.m_20270_(leader) < 7.0F, "teleported beside the leader");
            assertNull(near.m_21573_().target(), "stopped inside closeEnough");

            near.m_6021_(20, 64, 0);
            server.run("tick 20");
            // ring is the distance the message reports between the chosen target and the leader;
            // it must lie from 4.0 to 9.0.
            double ring = Math.sqrt(near.m_21573_().target().m_82546_(leader.m_20182_()).m_82556_());
            assertTrue(ring >= 4.0D && ring <= 9.0D, "target " + ring + " from the leader");
            // 120 more ticks give near time to move in; it must then be within 9.0.
            server.run("tick 120");
            assertTrue(near.m_20270_(leader) <= 9.0F, "closed in");

            // A goal is set again before the kill, so a null target afterwards shows it was
            // cleared once the leader was gone, not that it was never set.
            near.m_21573_().m_26519_(50, 64, 50, 1.0D);
            server.run("kill 1", "tick 20");
            assertNull(near.m_21573_().target(), "stopped without a leader");
        }
    }

    @Test
    void flockFollowersGetAirOrGroundSpotsNearTheirLeader() throws Exception {
        try (TestServer server = new TestServer(run, "brainStyleAiOverlay = false")) {
            server.run("spawn altaria 30 0 64 0", "spawn drifblim 30 100 64 0", "tick 1");
            for (PokemonEntity leader : List.of(server.pokemon("altaria").get(0), server.pokemon("drifblim").get(0))) {
                List<PokemonEntity> followers = server.followersOf(leader);
                // Each follower is moved 20 past its leader's x, so the next 20 ticks must give it
                // a new target near the leader.
                followers.forEach(follower -> follower.m_6021_(leader.m_20185_() + 20, 64, 0));
                server.run("tick 20");
                for (PokemonEntity follower : followers) {
                    Vec3 target = follower.m_21573_().target().m_82546_(leader.m_20182_());
                    // The first and third components of the offset must be within 7.5.
                    assertTrue(Math.abs(target.f_82479_) <= 7.5D && Math.abs(target.f_82481_) <= 7.5D, "near: " + target);
                    // && binds tighter than ||, so the middle component must be exactly 0.0
                    // (ground) or from 3.0 to 8.0 (air).
                    assertTrue(target.f_82480_ == 0.0D || target.f_82480_ >= 3.0D && target.f_82480_ <= 8.0D, "air or ground: " + target);
                }
            }
        }
    }

    @Test
    void wildPokemonFleesFromANearbyHostileButAnOwnedOneIsLeftAlone() throws Exception {
        try (TestServer server = new TestServer(run)) {
            // The second eevee's spawn line has a trailing owner; Pokemon.isWild is true only when
            // owner is null.
            server.run("spawn eevee 20 0 64 0", "zombie 5 64 0", "spawn eevee 20 100 64 0 ash", "zombie 105 64 0", "tick 40");
            List<PokemonEntity> eevees = server.pokemon("eevee");

            assertEquals("flee", eevees.get(0).getPersistentData().m_128461_(ACTIVITY));
            assertTrue(eevees.get(0).m_21573_().target().f_82479_ < -4.0D, "runs away from the zombie");
            // The owned eevee has no activity key at all, not even an empty one.
            assertFalse(eevees.get(1).getPersistentData().m_128441_(ACTIVITY));
            assertNull(eevees.get(1).m_21573_().target());
        }
    }

    @Test
    void activityIsRememberedUntilItsTimeRunsOut() throws Exception {
        try (TestServer server = new TestServer(run)) {
            server.run("spawn eevee 20 0 64 0", "tick 40");
            CompoundTag data = server.pokemon("eevee").get(0).getPersistentData();
            String activity = data.m_128461_(ACTIVITY);
            // getLong gives 0 when the key is absent, so the range check below also proves the key
            // was written.
            long until = data.m_128454_(UNTIL);
            assertTrue(Set.of("idle", "wander").contains(activity), activity);
            assertTrue(until >= 120 && until < 220, "until " + until);

            // After 40 + 40 = 80 ticks the earliest allowed end of 120 has not come, so both tags
            // must be unchanged.
            server.run("tick 40");
            assertEquals(activity, data.m_128461_(ACTIVITY));
            assertEquals(until, data.m_128454_(UNTIL));

            // After 80 + 200 = 280 ticks the latest allowed end of 219 has passed, so a new end
            // must have been written.
            server.run("tick 200");
            assertNotEquals(until, data.m_128454_(UNTIL));
        }
    }

    @Test
    void aDestinationIsKeptUntilItIsReached() throws Exception {
        // A scan every 10 ticks, with wander and flight chances at 1.0, makes both mobs pick a
        // destination on the first scan; the next scan must keep it.
        try (TestServer server = new TestServer(run, "brainAiScanTicks = 10", "brainAiWanderChance = 1.0", "brainAiFlightChance = 1.0", "followSpeed = 0.1")) {
            server.run("spawn eevee 20 0 64 0", "spawn zubat 20 50 64 0", "tick 10");
            for (Mob mob : List.of(server.pokemon("eevee").get(0), server.pokemon("zubat").get(0))) {
                Vec3 destination = mob.m_21573_().target();
                server.run("tick 10");
                // destination.toString() throws if no target was picked on the first scan;
                // String.valueOf lets a later null compare as "null". The activity name serves as
                // the failure message.
                assertEquals(destination.toString(), String.valueOf(mob.m_21573_().target()), mob.getPersistentData().m_128461_(ACTIVITY));
            }
        }
    }

    @Test
    void onlyFlightCapableSpeciesTakeToTheAir() throws Exception {
        // With flight chance 1.0 and wander chance 0.0, the zubat must take an air activity, while
        // the eevee under the same chances stays idle.
        try (TestServer server = new TestServer(run, "brainAiFlightChance = 1.0", "brainAiWanderChance = 0.0")) {
            server.run("spawn zubat 20 0 64 0", "spawn eevee 20 50 64 0", "tick 40");
            Mob zubat = server.pokemon("zubat").get(0);

            assertTrue(Set.of("air_wander", "land").contains(zubat.getPersistentData().m_128461_(ACTIVITY)));
            assertEquals("idle", server.pokemon("eevee").get(0).getPersistentData().m_128461_(ACTIVITY));
        }
    }
}
