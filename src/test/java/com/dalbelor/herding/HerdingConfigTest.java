/*
 * Checks the config file the server reads at start. When no file exists, one is written with every
 * key, its comment and its default. When the file has been edited, valid values are read into
 * HerdingConfig's static fields, while rejected values fall back to defaults. A rule that cannot
 * be parsed is dropped both from the field and from the rewritten file.
 */
package com.dalbelor.herding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HerdingConfigTest {
    /**
     * Every key the written file must contain; only presence is checked, not order.
     */
    private static final List<String> KEYS = List.of("enabled", "promoteFollowerSpawns", "includeAllEvolutionLines",
            "lowStageGroups", "highestEvolutionLeaderChance", "middleEvolutionLeaderChance", "brainStyleAiOverlay",
            "brainAiScanTicks", "brainAiWanderChance", "brainAiFlightChance", "brainAiFleeDistance", "brainAiFleeSpeed",
            "logHerding", "minimumHerdChance", "leaderScanTicks", "followSpeed", "closeEnough", "tooFar",
            "teleportDistance", "rules");

    @TempDir
    Path run;

    @Test
    void firstStartWritesEveryKeyWithItsCommentAndDefault() throws Exception {
        // With no config lines TestServer writes no file, so the server creates it from scratch.
        try (TestServer ignored = new TestServer(run)) {
            String file = Files.readString(run.resolve("config/cobblemon_herding_backport-common.toml"));
            for (String key : KEYS) {
                // The leading newline makes the key match only at the start of a line.
                assertTrue(file.contains("\n" + key + " = "), key);
            }
            // The comment line must sit directly above its key, shown with the brainAiScanTicks
            // default of 40.
            assertTrue(file.contains("#How often wild Pokemon reconsider the Brain-style overlay activity.\nbrainAiScanTicks = 40"));
            assertTrue(HerdingConfig.enabled);
            // Without a rules line, the loaded rules match HerdRule.defaults() in count.
            assertEquals(HerdRule.defaults().size(), HerdingConfig.rules.size());
        }
    }

    @Test
    void editedValuesAreReadAndInvalidOnesFallBackOrDrop() throws Exception {
        try (TestServer ignored = new TestServer(run, "enabled = false", "followSpeed = 2.5", "brainAiScanTicks = 500",
                "closeEnough = \"near\"",
                "rules = [\"leader=charizard;followers=charmander:2:4;chance=0.3\", \"leader=bad;followers=oops\"]")) {
            assertFalse(HerdingConfig.enabled);
            assertEquals(2.5D, HerdingConfig.followSpeed);
            // 500 is rejected and the default 40 is used instead.
            assertEquals(40, HerdingConfig.brainAiScanTicks);
            // A string where a number belongs falls back to the default 4.0.
            assertEquals(4.0D, HerdingConfig.closeEnough);
            // The second rule has no min and max, so it is dropped and only the charizard rule
            // remains.
            assertEquals(List.of(new HerdRule("charizard", List.of(new HerdRule.Follower("charmander", 2, 4)), 0.3D)), HerdingConfig.rules);
            String file = Files.readString(run.resolve("config/cobblemon_herding_backport-common.toml"));
            // The file is rewritten with the corrected value and without the dropped rule.
            assertTrue(file.contains("brainAiScanTicks = 40") && !file.contains("leader=bad"), file);
        }
    }
}
