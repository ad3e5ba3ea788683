// Stand-in for Cobblemon's Pokemon: a species at a level, wild when it has no owner.
package com.cobblemon.mod.common.pokemon;

public record Pokemon(Species species, int level, String owner) {
    public boolean isWild() {
        return owner == null;
    }

    public Species getSpecies() {
        return species;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return species.name() + " " + level + (isWild() ? " wild" : " owner " + owner);
    }
}
