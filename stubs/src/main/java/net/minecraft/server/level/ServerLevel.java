// Stand-in for Minecraft 1.20.1's ServerLevel (SRG names): the one level of the stand-in server, and its tick.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    /** getServer */
    public MinecraftServer m_7654_() {
        return server;
    }

    /** getEntity */
    public Entity m_8791_(UUID uuid) {
        return entities().stream().filter(entity -> entity.m_20148_().equals(uuid)).findFirst().orElse(null);
    }

    /**
     * Stand-in only: one game tick. Each living entity counts the tick, gets its LivingTickEvent,
     * walks along its navigation and moves by its delta movement, which
     * then fades as air drag makes it.
     */
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities())) {
            if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
                continue;
            }
            living.f_19797_++;
            MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(living));
            if (living instanceof Mob mob) {
                mob.m_21573_().tick();
            }
            Vec3 position = living.m_20182_().m_82549_(living.m_20184_());
            living.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
            living.m_20256_(living.m_20184_().m_82490_(0.91D));
        }
    }
}
