// Stand-in for Minecraft 1.20.1's PathNavigation (SRG names): a straight walk toward one target, no path finding.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** moveTo */
    public boolean m_26519_(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    /** stop */
    public void m_26573_() {
        target = null;
    }

    /** isDone */
    public boolean m_26571_() {
        return target == null;
    }

    /** getTargetPos: the block of the current target */
    public BlockPos m_26567_() {
        return BlockPos.m_274561_(target.f_82479_, target.f_82480_, target.f_82481_);
    }

    /** Stand-in only: where the mob is walking, null when stopped. */
    public Vec3 target() {
        return target;
    }

    /** Stand-in only: one tick moves the mob 0.25 x speed blocks toward the target, and clears it on arrival. */
    public void tick() {
        if (target == null) {
            return;
        }
        Vec3 way = target.m_82546_(mob.m_20182_());
        double step = 0.25D * speed;
        Vec3 next = target;
        if (way.m_82556_() > step * step) {
            next = mob.m_20182_().m_82549_(way.m_82541_().m_82490_(step));
        } else {
            target = null;
        }
        mob.m_6021_(next.f_82479_, next.f_82480_, next.f_82481_);
    }
}
