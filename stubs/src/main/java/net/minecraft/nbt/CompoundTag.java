// Stand-in for Minecraft 1.20.1's CompoundTag (SRG names): a map of named values, only the accessors the mod calls.
package net.minecraft.nbt;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> tags = new TreeMap<>();

    /** putBoolean */
    public void m_128379_(String key, boolean value) {
        tags.put(key, value);
    }

    /** getBoolean: false when absent. */
    public boolean m_128471_(String key) {
        return tags.get(key) instanceof Boolean value && value;
    }

    /** putUUID */
    public void m_128362_(String key, UUID value) {
        tags.put(key, value);
    }

    /** hasUUID */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof UUID;
    }

    /** getUUID */
    public UUID m_128342_(String key) {
        return (UUID) tags.get(key);
    }

    /** putString */
    public void m_128359_(String key, String value) {
        tags.put(key, value);
    }

    /** getString: "" when absent. */
    public String m_128461_(String key) {
        return tags.get(key) instanceof String value ? value : "";
    }

    /** putLong */
    public void m_128356_(String key, long value) {
        tags.put(key, value);
    }

    /** getLong: 0 when absent. */
    public long m_128454_(String key) {
        return tags.get(key) instanceof Long value ? value : 0L;
    }

    /** contains */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
