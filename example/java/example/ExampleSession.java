// The start: one short session that plays the game's part through the stand-in host (stubs/), and no more.
package example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import com.jaltarex.seabornadaptation.item.ModItems;
import com.jaltarex.seabornadaptation.world.AdaptationGameRules;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.fml.ModLoader;
import standin.caerula.CaerulaArbor;

public final class ExampleSession {
    private ExampleSession() {}

    /**
     * Runs one fixed script: clear the old world, load mods, start a server, log in a player
     * holding the unlock advancement, wound and kill sea crawlers, wait out an upload, then show
     * how a freshly spawned crawler takes a player attack.
     */
    public static void main(String[] args) throws Exception {
        Path gameDir = Paths.get("run");
        Path world = gameDir.resolve("world");
        if (Files.exists(world)) {
            try (Stream<Path> files = Files.walk(world)) {
                // Sorting the walk in reverse visits each file before its parent directory, which
                // matters because File.delete does not remove a directory that still has entries;
                // failed deletes are ignored.
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        // Mods are loaded from the run folder before the server is built, so their registries and
        // config exist when the world starts.
        ModLoader.loadMods(gameDir);
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.login("Diver", 4);
        player.awardAdvancement(new ResourceLocation("caerula_arbor", "we_many_orienting"));

        // The first crawler collects ten hits, the second dies to one heavy hit, and the third,
        // about 3.2 blocks from the second, is never touched.
        Mob hurt = level.spawn(CaerulaArbor.SEA_CRAWLER.get(), 4, 64, 4);
        Mob doomed = level.spawn(CaerulaArbor.SEA_CRAWLER.get(), 6, 64, 4);
        level.spawn(CaerulaArbor.SEA_CRAWLER.get(), 5, 64, 7);
        DamageSource attack = level.damageSource(ResourceKey.m_135785_(Registries.f_268580_,
                new ResourceLocation("minecraft", "player_attack")), player, player);
        for (int hit = 0; hit < 10; hit++) {
            hurt.hurt(attack, 1.0F);
            // Each 1-point hit is followed by one server tick before the next.
            server.tickServer();
        }
        doomed.hurt(attack, 100.0F);

        // Uploads wait for the calm-ticks rule, then the adaptation-time rule.
        GameRules rules = server.m_129900_();
        // With the default rules of 400 and 2000 this is 2400 ticks, the wait after which the
        // tests expect a calm seaborn to upload its pending points.
        int ticks = rules.m_46215_(AdaptationGameRules.CALM_TICKS) + rules.m_46215_(AdaptationGameRules.ADAPTATION_TIME_TICKS);
        server.tick(ticks);
        System.out.println("Ticked " + ticks + " calm ticks (the calm-ticks rule plus the adaptation-time rule).");

        // Spawned only after the wait, so it starts from whatever the species pool holds at that
        // moment.
        Mob newcomer = level.spawn(CaerulaArbor.SEA_CRAWLER.get(), 2, 64, 2);
        float before = newcomer.m_21223_();
        newcomer.hurt(attack, 6.0F);
        System.out.println("A new sea crawler took " + (before - newcomer.m_21223_()) + " of a 6.0 player attack.");

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ADAPTATION_OBSERVER.get()));
        player.interactOn(newcomer);
        player.runCommand("seabornadaptation version");
        server.stop();
    }
}
