/*
 * Reaches Cobblemon entities only by reflection: classes and methods are looked up by name at
 * runtime. A missing class or method makes the query methods return false, null, an empty Optional
 * or a fallback level of 1. Separately, herd membership is kept in each entity's persistent data.
 * markLeader and hasSpawnedHerd share one boolean key. markFollower writes the leader's UUID and
 * species, which leaderUuid, leaderSpecies and isBackportFollower read back.
 */
package com.dalbelor.herding;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

final class CobblemonReflection {
    private static final String POKEMON_ENTITY_CLASS = "com.cobblemon.mod.common.entity.pokemon.PokemonEntity";
    private static final String POKEMON_PROPERTIES_CLASS = "com.cobblemon.mod.common.api.pokemon.PokemonProperties";

    private CobblemonReflection() {
    }

    /**
     * Resolves the class by name on each call, so without Cobblemon every entity counts as a
     * non-Pokémon; isAssignableFrom also accepts subclasses.
     */
    static boolean isPokemonEntity(Entity entity) {
        if (entity == null) {
            return false;
        }
        try {
            Class<?> cls = Class.forName(POKEMON_ENTITY_CLASS);
            return cls.isAssignableFrom(entity.getClass());
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    /**
     * A null anywhere in the entity → Pokémon → isWild chain, or a non-Boolean result, counts as
     * not wild.
     */
    static boolean isWild(Entity entity) {
        Object pokemon = getPokemon(entity);
        Object value = invokeNoArg(pokemon, "isWild");
        return value instanceof Boolean bool && bool;
    }

    /**
     * Any missing link in entity → Pokémon → species → identifier gives empty. The namespace is
     * dropped, so an identifier printing as cobblemon:Charizard becomes charizard.
     */
    static Optional<String> species(Entity entity) {
        Object pokemon = getPokemon(entity);
        Object species = invokeNoArg(pokemon, "getSpecies");
        Object identifier = invokeNoArg(species, "getResourceIdentifier");
        if (identifier == null) {
            return Optional.empty();
        }
        String raw = identifier.toString().toLowerCase(Locale.ROOT);
        int colon = raw.indexOf(':');
        return Optional.of(colon >= 0 ? raw.substring(colon + 1) : raw);
    }

    /**
     * Falls back to 1 when the level cannot be read.
     */
    static int level(Entity entity) {
        Object pokemon = getPokemon(entity);
        Object level = invokeNoArg(pokemon, "getLevel");
        return level instanceof Number number ? number.intValue() : 1;
    }

    /**
     * Builds text such as "charizard level=36" and parses it with space between properties and =
     * between key and value, then has the parsed object create an entity in the given level.
     * Exceptions thrown inside the invoked methods arrive wrapped as reflective exceptions, so
     * they are logged and null is returned. The entity is not added to the level here.
     */
    static Entity createPokemon(Level level, String species, int lvl) {
        try {
            Class<?> propertiesClass = Class.forName(POKEMON_PROPERTIES_CLASS);
            // PokemonProperties.parse lives on the Kotlin companion object
            Object companion = companion(propertiesClass);
            Method parse = companion.getClass().getMethod("parse", String.class, String.class, String.class);
            Object props = parse.invoke(companion, species + " level=" + lvl, " ", "=");
            Method createEntity = findMethod(propertiesClass, "createEntity", 1);
            Object entity = createEntity.invoke(props, level);
            return entity instanceof Entity created ? created : null;
        } catch (ReflectiveOperationException e) {
            HerdingBackportMod.LOGGER.warn("Could not create Cobblemon follower {} level {}", species, lvl, e);
            return null;
        }
    }

    static void markLeader(Entity entity) {
        entity.getPersistentData().m_128379_("CobblemonHerdingBackportLeader", true);
    }

    static boolean hasSpawnedHerd(Entity entity) {
        return entity.getPersistentData().m_128471_("CobblemonHerdingBackportLeader");
    }

    static void markFollower(Entity follower, UUID leaderUuid, String leaderSpecies) {
        CompoundTag data = follower.getPersistentData();
        data.m_128362_("CobblemonHerdingBackportLeaderUuid", leaderUuid);
        data.m_128359_("CobblemonHerdingBackportLeaderSpecies", leaderSpecies);
    }

    /**
     * Returns empty for entities markFollower never tagged.
     */
    static Optional<UUID> leaderUuid(Entity follower) {
        CompoundTag data = follower.getPersistentData();
        if (!data.m_128403_("CobblemonHerdingBackportLeaderUuid")) {
            return Optional.empty();
        }
        return Optional.of(data.m_128342_("CobblemonHerdingBackportLeaderUuid"));
    }

    static Optional<String> leaderSpecies(Entity follower) {
        CompoundTag data = follower.getPersistentData();
        if (!data.m_128441_("CobblemonHerdingBackportLeaderSpecies")) {
            return Optional.empty();
        }
        return Optional.of(data.m_128461_("CobblemonHerdingBackportLeaderSpecies"));
    }

    /**
     * The UUID key alone decides this; the species key is not checked.
     */
    static boolean isBackportFollower(Entity entity) {
        return entity.getPersistentData().m_128403_("CobblemonHerdingBackportLeaderUuid");
    }

    private static Object getPokemon(Entity entity) {
        return invokeNoArg(entity, "getPokemon");
    }

    /**
     * getMethod finds only public methods, inherited ones included. A null target, a missing
     * method or an exception thrown by the method all yield null, which lets callers chain lookups
     * without checks.
     */
    private static Object invokeNoArg(Object target, String methodName) {
        if (target == null) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Matches on name and parameter count only; if several overloads match, the one returned
     * depends on the order getMethods reports.
     */
    private static Method findMethod(Class<?> owner, String name, int parameterCount) throws NoSuchMethodException {
        for (Method method : owner.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                return method;
            }
        }
        throw new NoSuchMethodException(owner.getName() + "." + name);
    }

    /**
     * Companion is static, hence the null receiver.
     */
    private static Object companion(Class<?> propertiesClass) throws ReflectiveOperationException {
        Field field = propertiesClass.getField("Companion");
        return field.get(null);
    }
}
