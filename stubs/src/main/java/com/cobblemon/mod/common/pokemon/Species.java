// Stand-in for Cobblemon's Species: a species named in the cobblemon namespace.
package com.cobblemon.mod.common.pokemon;

import net.minecraft.resources.ResourceLocation;

public record Species(String name) {
    public ResourceLocation getResourceIdentifier() {
        return new ResourceLocation("cobblemon", name);
    }
}
