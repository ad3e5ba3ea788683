// Stand-in for Forge's FMLJavaModLoadingContext: a mod's own event bus and the configs it registers.
package net.minecraftforge.fml.javafmlmod;

import java.util.EnumMap;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

public class FMLJavaModLoadingContext {
    private final IEventBus modEventBus = new IEventBus();
    private final Map<ModConfig.Type, ForgeConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.put(type, spec);
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    /** Stand-in only: the registered configs, which the loader loads. */
    public Map<ModConfig.Type, ForgeConfigSpec> configs() {
        return configs;
    }
}
