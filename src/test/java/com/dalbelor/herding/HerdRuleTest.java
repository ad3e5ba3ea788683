/*
 * Checks HerdRule.parse on raw rule strings: a well-formed one becomes a HerdRule record with
 * lower-cased species and a chance, and a malformed one gives null.
 */
package com.dalbelor.herding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class HerdRuleTest {
    @Test
    void parsesARuleIgnoringUnknownKeysAndNormalizingSpecies() {
        // Spaces around keys and values, the cobblemon: prefix and upper case are dropped; the
        // unknown color key and the bare noise piece are ignored.
        HerdRule rule = HerdRule.parse(" Leader = Cobblemon:Charizard ;followers=charmander:2:4, Charmeleon:0:2;color=red;chance=0.4;noise");

        assertEquals(new HerdRule("charizard", List.of(new HerdRule.Follower("charmander", 2, 4),
                new HerdRule.Follower("charmeleon", 0, 2)), 0.4D), rule);
        // A rule with no chance key gets 0.55.
        assertEquals(0.55D, HerdRule.parse("leader=arcanine;followers=growlithe:2:5").chance());
    }

    @Test
    void rejectsMalformedRules() {
        // Each line breaks one rule: a follower without a max, a non-numeric count, min above max,
        // a negative min, a chance above 1, below 0 or non-numeric, no leader, no followers.
        for (String raw : List.of(
                "leader=charizard;followers=charmander:2;chance=0.5",
                "leader=charizard;followers=charmander:two:4",
                "leader=charizard;followers=charmander:4:2",
                "leader=charizard;followers=charmander:-1:2",
                "leader=charizard;followers=charmander:2:4;chance=1.5",
                "leader=charizard;followers=charmander:2:4;chance=-0.1",
                "leader=charizard;followers=charmander:2:4;chance=often",
                "followers=charmander:2:4;chance=0.5",
                "leader=charizard;chance=0.5")) {
            assertNull(HerdRule.parse(raw), raw);
        }
    }
}
