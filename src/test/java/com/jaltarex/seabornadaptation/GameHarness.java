/*
 * Gives all test classes one shared mod load and each test its own server. loadMods writes a
 * config file in an old layout and loads the mod from target/test-game only when no game directory
 * is set yet, then snapshots the file as the mod left it; startServer opens a fresh temp folder as
 * the world, and stopServer stops it, puts back the snapshot if a test edited the file and reloads
 * changed configs. Helpers let tests edit one config value, set game rules, log in an unlocked
 * player, spawn mobs at height 64, build damage keys and sources and read an entity's
 * AdaptationData.
 */
package com.jaltarex.seabornadaptation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltarex.seabornadaptation.capability.AdaptationCapability;
import com.jaltarex.seabornadaptation.capability.AdaptationData;
import com.jaltarex.seabornadaptation.config.DamageTypeDefaults;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.stream.Collectors;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Joins the mod as the game does: the stand-in loader loads it once per JVM (from a config file
 * written by an older version), and each test gets its own server and world folder.
 */
public abstract class GameHarness {
    protected static final Path GAME_DIR = Paths.get("target", "test-game");
    protected static final Path CONFIG = GAME_DIR.resolve("config").resolve("seaborn_adaptation-common.toml");
    /**
     * Read after loading, so it holds the file as rewritten by the mod, and each test's edits are
     * rolled back to it.
     */
    private static String configAtStart;

    /**
     * JUnit gives each test a new folder, so no world data leaks between tests; restart reuses the
     * folder within one test.
     */
    @TempDir
    protected Path worldDir;
    protected MinecraftServer server;
    protected ServerLevel level;

    @BeforeAll
    static void loadMods() throws IOException {
        // The loader keeps its game directory for the whole JVM, so the file is written and mods
        // loaded only for the first test class that runs.
        if (ModLoader.gameDir() == null) {
            Files.createDirectories(CONFIG.getParent());
            // Joins the default magic ids, minus fireball, as quoted TOML strings, so two ids a
            // and b become "a", "b" inside the brackets.
            String magicWithoutFireball = DamageTypeDefaults.MAGIC.stream().filter(id -> !id.equals("minecraft:fireball"))
                    .map(id -> "\"" + id + "\"").collect(Collectors.joining(", "));
            Files.writeString(CONFIG, "[adaptation]\nmaxAdaptation = 1000.0\nlegacyGraceTicks = 10248\n"
                    + "magicDamageTypes = [" + magicWithoutFireball + "]\n");
            ModLoader.loadMods(GAME_DIR);
            configAtStart = Files.readString(CONFIG);
        }
    }

    @BeforeEach
    void startServer() throws IOException {
        server = new MinecraftServer(worldDir);
        server.start();
        level = server.m_129783_();
    }

    @AfterEach
    void stopServer() throws IOException {
        // Null only if startServer threw before assigning.
        if (server != null) server.stop();
        if (!Files.readString(CONFIG).equals(configAtStart)) writeConfig(configAtStart);
        // Reloading after the rollback makes the next test read the snapshot values rather than
        // the last edit.
        ModLoader.reloadChangedConfigs();
    }

    /** Saves the world and starts the same world again. */
    protected void restart() throws IOException {
        server.stop();
        startServer();
    }

    /** An admin edits one value of the config file; the server re-reads it on its next tick. */
    protected void editConfig(String key, String tomlValue) {
        try {
            // The multiline pattern keeps a line's indent, key and " = " and swaps the rest for
            // the new value; dollar signs are escaped because they mark group references in a
            // replacement. A key with no matching line leaves the file unchanged.
            String text = Files.readString(CONFIG).replaceAll("(?m)^(\\s*" + key + " = ).*$", "$1" + tomlValue.replace("$", "\\$"));
            writeConfig(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.tickServer();
    }

    private static void writeConfig(String text) throws IOException {
        FileTime before = Files.getLastModifiedTime(CONFIG);
        Files.writeString(CONFIG, text);
        // An editor saving later than the last read; coarse file clocks must not hide the change.
        Files.setLastModifiedTime(CONFIG, FileTime.fromMillis(before.toMillis() + 2000));
    }

    protected void gamerule(String name, Object value) {
        // runCommand is expected to return 1 for a rule that was set; the value goes through
        // string concatenation, so gamerule("x", false) sends "gamerule x false".
        assertEquals(1, server.runCommand("gamerule " + name + " " + value), "gamerule " + name);
    }

    /** An op player who has earned the unlock advancement. */
    protected ServerPlayer unlockedPlayer() {
        ServerPlayer player = server.login("Diver", 4);
        player.awardAdvancement(new ResourceLocation("caerula_arbor", "we_many_orienting"));
        return player;
    }

    protected Mob spawn(RegistryObject<EntityType<Mob>> type, double x, double z) {
        return level.spawn(type.get(), x, 64, z);
    }

    protected static ResourceKey<DamageType> type(String id) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(id));
    }

    protected DamageSource damage(String typeId, Entity attacker) {
        // The attacker serves as both direct and causing entity; tests pass null for a hit with no
        // attacker.
        return level.damageSource(type(typeId), attacker, attacker);
    }

    protected static AdaptationData data(LivingEntity entity) {
        // Fails the test at once if the entity has no adaptation capability.
        return AdaptationCapability.get(entity).resolve().orElseThrow();
    }
}
