// Stand-in for Cobblemon's PokemonProperties: a species and a level parsed from text such as "charizard level=36".
package com.cobblemon.mod.common.api.pokemon;

import java.util.Locale;
import java.util.regex.Pattern;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import net.minecraft.world.level.Level;

public class PokemonProperties {
    /** As Kotlin compiles a companion object: a static field holding the one instance. */
    public static final Companion Companion = new Companion();

    private String species;
    private int level = 1;

    /** A new wild Pokémon of this species and level, not yet added to the level. */
    public PokemonEntity createEntity(Level world) {
        return new PokemonEntity(world, new Pokemon(new Species(species), level, null));
    }

    public static class Companion {
        /** A piece without the assigner names the species; level=N sets the level; other keys are ignored. */
        public PokemonProperties parse(String text, String delimiter, String assigner) {
            PokemonProperties properties = new PokemonProperties();
            for (String piece : text.trim().split(Pattern.quote(delimiter))) {
                String[] keyValue = piece.split(Pattern.quote(assigner), 2);
                if (keyValue.length == 1) {
                    properties.species = keyValue[0].toLowerCase(Locale.ROOT);
                } else if (keyValue[0].equals("level")) {
                    properties.level = Integer.parseInt(keyValue[1]);
                }
            }
            return properties;
        }
    }
}
