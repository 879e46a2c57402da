// Stand-in for Forge 47 (not the real Forge): loads the mods on the classpath as FML does: mods.toml, @Mod classes, @Mod.EventBusSubscriber classes, registries, capabilities, configs and creative tabs.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.ClasspathResources;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod";
    private static Path gameDir;

    private ModLoader() {}

    public static synchronized Path gameDir() {
        return gameDir;
    }

    /** Loads every mod once per JVM; configs live in <gameDir>/config. */
    public static synchronized void loadMods(Path dir) {
        if (gameDir != null) return;
        gameDir = dir;
        // Vanilla content is registered before any mod.
        List.of(EntityType.PLAYER, CreativeModeTab.COMBAT);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (URL descriptor : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                try (Reader reader = new InputStreamReader(descriptor.openStream(), StandardCharsets.UTF_8)) {
                    List<UnmodifiableConfig> mods = TomlFormat.instance().createParser().parse(reader).get("mods");
                    for (UnmodifiableConfig mod : mods) ModList.get().add(new ModContainer(mod.get("modId"), mod.get("version")));
                }
            }
            List<Class<?>> annotated = new ArrayList<>();
            for (Path root : ClasspathResources.roots()) {
                for (ClasspathResources.Resource file : ClasspathResources.list(root, "", ".class")) {
                    try (InputStream in = file.url().openStream()) {
                        if (!new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains(MOD_ANNOTATION)) continue;
                    }
                    String name = file.path().substring(0, file.path().length() - 6).replace('/', '.');
                    annotated.add(Class.forName(name, false, loader));
                }
            }
            // Mods are constructed one after another in mods.toml discovery order, while Forge
            // constructs them in parallel.
            for (ModContainer container : ModList.get().getMods()) construct(container, annotated);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        // RegisterEvent goes out only for these five registries, while Forge posts one for every
        // registry.
        for (Registry<?> registry : List.of(BuiltInRegistries.f_256780_, BuiltInRegistries.ENCHANTMENT,
                BuiltInRegistries.MOB_EFFECT, BuiltInRegistries.ITEM, BuiltInRegistries.CREATIVE_MODE_TAB)) {
            postToMods(new RegisterEvent(registry));
        }
        postToMods(new RegisterCapabilitiesEvent());
        for (ModContainer container : ModList.get().getMods()) {
            for (ModConfig config : container.getConfigs()) {
                config.getSpec().load(gameDir.resolve("config").resolve(config.getFileName()));
                container.getEventBus().post(new ModConfigEvent.Loading(config));
            }
        }
        // Each tab's contents event is posted once, during loading, while Forge posts it again
        // whenever tab contents are rebuilt.
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            ResourceKey<CreativeModeTab> key = ResourceKey.m_135785_(BuiltInRegistries.CREATIVE_MODE_TAB.key(), id);
            for (ModContainer container : ModList.get().getMods()) {
                container.getEventBus().post(new BuildCreativeModeTabContentsEvent(BuiltInRegistries.CREATIVE_MODE_TAB.m_7745_(id), key));
            }
        }
    }

    private static void construct(ModContainer container, List<Class<?>> annotated) throws ReflectiveOperationException {
        ModLoadingContext.get().setActiveContainer(container);
        for (Class<?> type : annotated) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(container.getModId())) type.getConstructor().newInstance();
        }
        for (Class<?> type : annotated) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // Subscribers must name their mod id here, while Forge fills an omitted modid from the
            // mod it was scanned with.
            if (subscriber == null || !subscriber.modid().equals(container.getModId())) continue;
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? container.getEventBus() : MinecraftForge.EVENT_BUS).register(type);
        }
    }

    private static void postToMods(net.minecraftforge.eventbus.api.Event event) {
        for (ModContainer container : ModList.get().getMods()) container.getEventBus().post(event);
    }

    /** Config files edited since they were read are read again, and ModConfigEvent.Reloading is posted. */
    public static synchronized void reloadChangedConfigs() {
        for (ModContainer container : ModList.get().getMods()) {
            for (ModConfig config : container.getConfigs()) {
                // Files are re-read only when this method is called, while Forge watches config
                // files on its own thread.
                if (config.getSpec().reloadIfChanged()) container.getEventBus().post(new ModConfigEvent.Reloading(config));
            }
        }
    }
}
