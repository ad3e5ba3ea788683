/*
 * Mod entry point: its constructor registers the common configuration spec and puts a
 * HerdingManager instance on the Forge event bus.
 */
package com.dalbelor.herding;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(HerdingBackportMod.MODID)
public final class HerdingBackportMod {
    public static final String MODID = "cobblemon_herding_backport";
    /**
     * Shared by the other classes for warnings and load reports.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    public HerdingBackportMod(FMLJavaModLoadingContext context) {
        context.registerConfig(ModConfig.Type.COMMON, HerdingConfig.SPEC);
        MinecraftForge.EVENT_BUS.register(new HerdingManager());
    }
}
