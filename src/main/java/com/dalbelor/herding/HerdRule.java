/*
 * A herd rule is a leader species, followers with inclusive count ranges, and a chance from 0 to
 * 1. parse turns text like "leader=arcanine;followers=growlithe:2:5;chance=0.55" into a rule, or
 * null if invalid. normalizeSpecies produces the lowercase, namespace-free names that rules
 * compare, and Follower.roll picks a count within a follower's range.
 */
package com.dalbelor.herding;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public record HerdRule(String leader, List<Follower> followers, double chance) {
    public static HerdRule parse(String raw) {
        String leader = null;
        List<Follower> followers = new ArrayList<>();
        // Used when no chance key is given.
        double chance = 0.55D;

        // Pieces without = are ignored, and the split limit of 2 keeps any later = in the value;
        // unknown keys fall through to the empty default.
        for (String piece : raw.split(";")) {
            String[] kv = piece.split("=", 2);
            if (kv.length != 2) {
                continue;
            }
            String key = kv[0].trim().toLowerCase(Locale.ROOT);
            String value = kv[1].trim();
            switch (key) {
                // A repeated leader key overwrites the earlier one, while repeated followers keys
                // append.
                case "leader" -> leader = normalizeSpecies(value);
                case "followers" -> {
                    // Each entry must be species:min:max with 0 <= min <= max; one malformed entry
                    // rejects the whole rule instead of being skipped.
                    for (String followerRaw : value.split(",")) {
                        String[] parts = followerRaw.trim().split(":");
                        if (parts.length != 3) {
                            return null;
                        }
                        try {
                            String species = normalizeSpecies(parts[0]);
                            int min = Integer.parseInt(parts[1]);
                            int max = Integer.parseInt(parts[2]);
                            if (species.isBlank() || min < 0 || max < min) {
                                return null;
                            }
                            followers.add(new Follower(species, min, max));
                        } catch (NumberFormatException ignored) {
                            return null;
                        }
                    }
                }
                case "chance" -> {
                    try {
                        chance = Double.parseDouble(value);
                    } catch (NumberFormatException ignored) {
                        return null;
                    }
                }
                default -> {
                }
            }
        }

        // A rule needs a leader, at least one follower and a chance within [0, 1]; otherwise parse
        // returns null.
        if (leader == null || leader.isBlank() || followers.isEmpty() || chance < 0.0D || chance > 1.0D) {
            return null;
        }

        return new HerdRule(leader, List.copyOf(followers), chance);
    }

    public static String normalizeSpecies(String species) {
        // replace strips cobblemon: wherever it occurs, e.g. " Cobblemon:Pikachu " becomes
        // pikachu.
        return species.trim().toLowerCase(Locale.ROOT).replace("cobblemon:", "");
    }

    /**
     * Each string uses the format parse accepts.
     */
    public static List<String> defaults() {
        return List.of(
                "leader=venusaur;followers=bulbasaur:2:4,ivysaur:1:2;chance=0.55",
                "leader=charizard;followers=charmander:2:4,charmeleon:1:2;chance=0.55",
                "leader=blastoise;followers=squirtle:2:4,wartortle:1:2;chance=0.55",
                "leader=butterfree;followers=caterpie:2:5,metapod:1:3;chance=0.60",
                "leader=beedrill;followers=weedle:2:5,kakuna:1:3;chance=0.60",
                "leader=pidgeot;followers=pidgey:2:5,pidgeotto:1:2;chance=0.50",
                "leader=raichu;followers=pichu:1:2,pikachu:1:3;chance=0.45",
                "leader=nidoqueen;followers=nidoranf:2:4,nidorina:1:2;chance=0.45",
                "leader=nidoking;followers=nidoranm:2:4,nidorino:1:2;chance=0.45",
                "leader=arcanine;followers=growlithe:2:5;chance=0.55",
                "leader=poliwrath;followers=poliwag:2:4,poliwhirl:1:2;chance=0.45",
                "leader=alakazam;followers=abra:1:3,kadabra:1:2;chance=0.35",
                "leader=machamp;followers=machop:2:4,machoke:1:2;chance=0.45",
                "leader=rapidash;followers=ponyta:2:5;chance=0.55",
                "leader=golem;followers=geodude:2:5,graveler:1:2;chance=0.45",
                "leader=gyarados;followers=magikarp:3:7;chance=0.50",
                "leader=dragonite;followers=dratini:1:3,dragonair:1:2;chance=0.30"
        );
    }

    public record Follower(String species, int min, int max) {
        public int roll(Random random) {
            // nextInt(max - min + 1) yields 0 to max - min, so a 2:5 follower rolls 2 to 5
            // inclusive, and min equal to max always gives min.
            return min + random.nextInt(max - min + 1);
        }
    }
}
