// Stand-in for Minecraft 1.20.1's LivingEntity: an entity that the level ticks.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public LivingEntity(Level level) {
        super(level);
    }
}
