// Stand-in for Minecraft 1.20.1 (not the real game): a server with a world folder, one flat level, ticks, players, commands, tags and advancements.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.ClasspathResources;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Runs on the caller's thread, only when start, tickServer and stop are called, with a single
 * level and no network connections; the game drives ticks from its own server thread and has three
 * dimensions.
 */
public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("server");
    private final Path worldDir;
    private final Queue<TickTask> tasks = new ArrayDeque<>();
    private final Scoreboard scoreboard = new Scoreboard();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Map<String, PlayerAdvancements> playerAdvancements = new HashMap<>();
    private final List<Component> consoleMessages = new ArrayList<>();
    private GameRules gameRules;
    private RegistryAccess registryAccess;
    private Commands commands;
    private ServerLevel overworld;
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    /** Starts the server: rules, registries and tags, advancements, commands, saved entities, then ServerStartedEvent. */
    public void start() throws IOException {
        CompoundTag level = Files.exists(worldDir.resolve("level.dat")) ? NbtIo.read(worldDir.resolve("level.dat")) : new CompoundTag();
        gameRules = new GameRules(level.m_128469_("GameRules"));
        tickCount = level.m_128451_("TickCount");
        Registry<DamageType> damageTypes = new Registry<>(Registries.f_268580_);
        DamageTypes.bootstrap(damageTypes);
        for (ClasspathResources.Resource file : ClasspathResources.list("data/", ".json")) {
            String[] parts = file.path().split("/", 4);
            if (parts.length == 4 && parts[2].equals("damage_type")) {
                // Only the file's path becomes the damage type; its JSON is never read, while the
                // game takes fields such as the message id from it.
                ResourceLocation id = new ResourceLocation(parts[1], parts[3].substring(0, parts[3].length() - 5));
                damageTypes.register(id, new DamageType(id.m_135815_()));
            } else if (parts.length == 4 && parts[2].equals("advancements")) {
                // Advancements are known by id only; their JSON, which holds criteria and rewards
                // in the game, is not read.
                advancements.add(new ResourceLocation(parts[1], parts[3].substring(0, parts[3].length() - 5)));
            }
        }
        // Only damage types and enchantments are reachable here; the game's registry access covers
        // every registry.
        registryAccess = new RegistryAccess().with(damageTypes).with(BuiltInRegistries.ENCHANTMENT);
        bindTags(BuiltInRegistries.f_256780_, "entity_types");
        bindTags(damageTypes, "damage_type");
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent());
        commands = new Commands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        CompoundTag saved = Files.exists(worldDir.resolve("advancements.dat")) ? NbtIo.read(worldDir.resolve("advancements.dat")) : new CompoundTag();
        for (String name : saved.m_128431_()) {
            ListTag ids = saved.m_128437_(name, Tag.TAG_STRING);
            PlayerAdvancements earned = playerAdvancements.computeIfAbsent(name, ignored -> new PlayerAdvancements());
            for (int i = 0; i < ids.size(); i++) earned.done().add(new ResourceLocation(ids.m_128778_(i)));
        }
        overworld = new ServerLevel(this, new DimensionDataStorage(worldDir.resolve("data")), level.getLong("GameTime"));
        if (Files.exists(worldDir.resolve("entities.dat"))) {
            for (Tag tag : NbtIo.read(worldDir.resolve("entities.dat")).m_128437_("Entities", Tag.TAG_COMPOUND)) {
                CompoundTag entityTag = (CompoundTag) tag;
                EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(entityTag.getString("id")));
                if (type == null) continue;
                Entity entity = type.create(overworld);
                entity.load(entityTag);
                overworld.addEntity(entity, true);
            }
        }
        ServerLifecycleHooks.setCurrentServer(this);
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
        LOGGER.info("Server started in {}", worldDir);
    }

    /** Reads data/<ns>/tags/<folder>/*.json: "#ns:tag" references, and optional entries skipped when absent. */
    private <T> void bindTags(Registry<T> registry, String folder) throws IOException {
        Map<ResourceLocation, List<JsonElement>> raw = new LinkedHashMap<>();
        for (ClasspathResources.Resource file : ClasspathResources.list("data/", ".json")) {
            String[] parts = file.path().split("/", 5);
            if (parts.length < 5 || !parts[2].equals("tags") || !parts[3].equals(folder)) continue;
            ResourceLocation id = new ResourceLocation(parts[1], parts[4].substring(0, parts[4].length() - 5));
            try (Reader reader = new InputStreamReader(file.url().openStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (json.has("replace") && json.get("replace").getAsBoolean()) raw.remove(id);
                json.getAsJsonArray("values").forEach(raw.computeIfAbsent(id, ignored -> new ArrayList<>())::add);
            }
        }
        Map<ResourceLocation, Set<ResourceLocation>> resolved = new LinkedHashMap<>();
        for (ResourceLocation id : raw.keySet()) {
            Set<ResourceLocation> members = resolve(registry, raw, id, new LinkedHashSet<>());
            if (members != null) resolved.put(id, members);
        }
        registry.bindTags(resolved);
    }

    private <T> Set<ResourceLocation> resolve(Registry<T> registry, Map<ResourceLocation, List<JsonElement>> raw,
                                              ResourceLocation tag, Set<ResourceLocation> visiting) {
        if (!raw.containsKey(tag) || !visiting.add(tag)) return null;
        Set<ResourceLocation> members = new LinkedHashSet<>();
        for (JsonElement element : raw.get(tag)) {
            boolean required = !element.isJsonObject() || !element.getAsJsonObject().has("required")
                    || element.getAsJsonObject().get("required").getAsBoolean();
            String entry = element.isJsonObject() ? element.getAsJsonObject().get("id").getAsString() : element.getAsString();
            Set<ResourceLocation> found = entry.startsWith("#")
                    ? resolve(registry, raw, new ResourceLocation(entry.substring(1)), visiting)
                    : registry.m_7745_(new ResourceLocation(entry)) != null ? Set.of(new ResourceLocation(entry)) : null;
            if (found != null) {
                members.addAll(found);
            } else if (required) {
                LOGGER.error("Couldn't load tag {} as it is missing the reference {}", tag, entry);
                visiting.remove(tag);
                return null;
            }
        }
        visiting.remove(tag);
        return members;
    }

    /** One server tick: ServerTickEvent START, the level and its entities, ServerTickEvent END, then queued tasks. */
    public void tickServer() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        overworld.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        while (!tasks.isEmpty()) tasks.poll().run();
        ModLoader.reloadChangedConfigs();
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) tickServer();
    }

    /** tell: queues a task that runs after the current tick's work. */
    public void m_6937_(TickTask task) {
        tasks.add(task);
    }

    /** Logs a player in (op level 0 to 4); PlayerLoggedInEvent follows. */
    public ServerPlayer login(String name, int opLevel) {
        ServerPlayer player = new ServerPlayer(overworld, name, opLevel,
                playerAdvancements.computeIfAbsent(name, ignored -> new PlayerAdvancements()));
        // Every player joins at x 0, z 0 at Level.SURFACE height, not at the world spawn as in the
        // game.
        player.setPos(0, net.minecraft.world.level.Level.SURFACE, 0);
        overworld.addEntity(player, false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void logout(ServerPlayer player) {
        // No PlayerLoggedOutEvent is posted and nothing is saved, unlike a disconnect in the game.
        player.remove();
    }

    /** Stops the server, writing the rules, saved data, entities and advancements to the world folder. */
    public void stop() throws IOException {
        CompoundTag level = new CompoundTag();
        level.m_128365_("GameRules", gameRules.save());
        level.putLong("GameTime", overworld.m_46467_());
        level.m_128405_("TickCount", tickCount);
        NbtIo.write(level, worldDir.resolve("level.dat"));
        overworld.m_8895_().save();
        ListTag entities = new ListTag();
        for (Entity entity : overworld.m_8583_()) {
            // Players are not written here; apart from advancements their data is lost on stop,
            // while the game saves each player to its own file.
            if (!(entity instanceof Player)) entities.add(entity.save());
        }
        CompoundTag root = new CompoundTag();
        root.m_128365_("Entities", entities);
        NbtIo.write(root, worldDir.resolve("entities.dat"));
        CompoundTag earned = new CompoundTag();
        playerAdvancements.forEach((name, advancementsOf) -> {
            ListTag ids = new ListTag();
            advancementsOf.done().forEach(id -> ids.add(StringTag.m_129297_(id.toString())));
            earned.m_128365_(name, ids);
        });
        NbtIo.write(earned, worldDir.resolve("advancements.dat"));
        ServerLifecycleHooks.setCurrentServer(null);
        LOGGER.info("Server stopped; world saved in {}", worldDir);
    }

    /** The console: permission level 4; what commands answer it is kept and logged. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld, 4, message -> {
            consoleMessages.add(message);
            LOGGER.info("[console] {}", message.getString());
        });
    }

    public int runCommand(String command) {
        return commands.performCommand(createCommandSourceStack(), command);
    }

    public List<Component> consoleMessages() { return consoleMessages; }
    public Commands getCommands() { return commands; }
    /** getGameRules */
    public GameRules m_129900_() { return gameRules; }
    /** getTickCount */
    public int m_129921_() { return tickCount; }
    /** overworld */
    public ServerLevel m_129783_() { return overworld; }
    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() { return List.of(overworld); }
    /** registryAccess */
    public RegistryAccess m_206579_() { return registryAccess; }
    /** getScoreboard */
    public Scoreboard m_129896_() { return scoreboard; }
    /** getAdvancements */
    public ServerAdvancementManager m_129889_() { return advancements; }
}
