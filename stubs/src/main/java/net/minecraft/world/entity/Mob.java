// Stand-in for Minecraft 1.20.1's Mob (SRG names): a living entity with navigation; never leashed, never targeting.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation(this);

    public Mob(Level level) {
        super(level);
    }

    /** isLeashed: no leads here. */
    public boolean m_21523_() {
        return false;
    }

    /** getNavigation */
    public PathNavigation m_21573_() {
        return navigation;
    }

    /** getTarget: no mob here picks an attack target. */
    public LivingEntity m_5448_() {
        return null;
    }
}
