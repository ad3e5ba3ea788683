// Stand-in for Minecraft 1.20.1's Level (SRG names): a flat world (solid below y 64, air above) holding a list of entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class Level {
    protected long gameTime;
    private final List<Entity> entities = new ArrayList<>();

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** isClientSide: this is a server's level. */
    public boolean m_5776_() {
        return false;
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        return pos.m_123342_() < 64 ? BlockState.STONE : BlockState.AIR;
    }

    /** getMinBuildHeight */
    public int m_141937_() {
        return -64;
    }

    /** getMaxBuildHeight */
    public int m_151558_() {
        return 320;
    }

    /** getEntitiesOfClass: those of the class whose box meets the given one and that pass the filter. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(entity -> box.intersects(entity.m_20191_()) && filter.test(entity)).toList();
    }

    /** addFreshEntity: the entity joins and EntityJoinLevelEvent is posted. */
    public boolean m_7967_(Entity entity) {
        entities.add(entity);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        return true;
    }

    /** Stand-in only: the entities in the order they joined. */
    public List<Entity> entities() {
        return entities;
    }
}
