/*
 * Runs the mod, with its mixins, against a scripted server whose console takes commands such as
 * join, leave, wither, dragon, kill and tick, and checks the printed lines saying who hears or
 * stops hearing which sound. newServer gives each test a fresh MinecraftServer and clears the
 * mod's static fight flag. printed captures System.out around an action, run passes console
 * commands through it, and id and count read entity ids and line counts from that text. Some tests
 * skip the console to send payloads, fire the load event or build a client by hand.
 */
package net.quarolio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Set;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.Knot;
import net.minecraft.class_1528;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;
import net.quarolio.networking.packet.PlayDragonMusicPayload;
import net.quarolio.networking.packet.PlayWitherMusicPayload;
import net.quarolio.networking.packet.StopDragonMusicPayload;
import net.quarolio.networking.packet.StopWitherMusicPayload;

/** Drives the game stand-in's console with the mod loaded as Fabric would, and reads what each player hears. */
class RanoldsBossMusicTest {
    /**
     * Written as namespace:path, the form class_2960.toString gives and class_1144 prints after
     * "hears" or "stops hearing", so assertions can match those lines as plain text.
     */
    static final String WITHER = "rbm:music.wither_spawn";
    static final String DRAGON = "rbm:music.dragon_fight";
    MinecraftServer server;

    @BeforeEach
    void newServer() {
        server = new MinecraftServer();
        // Without the reset, a test that runs after a dragon fight could find the flag still set
        // and, as the once-per-fight test shows, hear no dragon music.
        RanoldsBossMusic.isDragonFightActive = false; // the mod's fight flag outlives a server here
    }

    /** What the actions print, among it what each player starts and stops hearing. */
    static String printed(Runnable actions) {
        // Put back in the finally block so that an action that throws does not leave System.out
        // pointing at the buffer for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            actions.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    String run(String... commands) {
        return printed(() -> {
            for (String command : commands) server.run(command);
        });
    }

    /** The id of the entity that the commands summoned. */
    static int id(String printed) {
        // (?s) lets .*? cross line ends, and being lazy it stops at the first digits followed by "
        // appears", so after two summons the first id wins: "...\n7 appears\n..." gives 7. Text
        // with no such line comes back unchanged, and parseInt then throws.
        return Integer.parseInt(printed.replaceAll("(?s).*?(\\d+) appears.*", "$1"));
    }

    static int count(String printed, String line) {
        // Quoting makes the dots and colon of sound ids literal, and limit -1 keeps the trailing
        // empty piece, so there is always one piece more than there are matches: "x A y A" split
        // on "A" gives three pieces, a count of 2.
        return printed.split(Pattern.quote(line), -1).length - 1;
    }

    @Test
    void serverInitRegistersSoundEventsAndPayloadTypes() {
        assertEquals(RanoldsBossMusic.WITHER_SPAWN_SOUND_EVENT, class_7923.field_41172.get(RanoldsBossMusic.WITHER_SPAWN_SOUND_ID));
        assertEquals(RanoldsBossMusic.DRAGON_FIGHT_SOUND_EVENT, class_7923.field_41172.get(RanoldsBossMusic.DRAGON_FIGHT_SOUND_ID));
        // Set equality means these four ids must be the only codecs in the shared registry, not
        // merely present in it.
        assertEquals(Set.of("rbm:play_wither_music", "rbm:stop_wither_music", "rbm:play_dragon_music", "rbm:stop_dragon_music"),
                PayloadTypeRegistry.playS2C().codecs.keySet());
    }

    @Test
    void summonedWitherPlaysForItsWorldOnly() {
        String printed = run("join alice overworld", "join bob the_end", "wither overworld");
        assertTrue(printed.contains("alice: vanilla music stops"), printed);
        assertEquals(1, count(printed, "alice hears " + WITHER), printed);
        assertFalse(printed.contains("bob hears"), printed);
    }

    @Test
    void witherDeathStopsItsMusicOnce() {
        int wither = id(run("join alice overworld", "wither overworld"));
        assertEquals(1, count(run("kill " + wither, "tick"), "alice stops hearing " + WITHER));
        printed(() -> ServerPlayNetworking.send(server.players.get("alice"), new PlayWitherMusicPayload(wither)));
        // 25 ticks pass the 20 ticks after death at which class_1309 sets removed, and the tick
        // run just before already counted one of them.
        String printed = run("tick 25"); // dead, then removed: no second stop
        assertFalse(printed.contains("stops hearing"), printed);
    }

    @Test
    void dragonFightPlaysInTheEndOnlyOncePerFight() {
        String printed = run("join alice overworld", "join bob the_end", "dragon", "tick");
        assertEquals(1, count(printed, "bob hears " + DRAGON), printed);
        assertFalse(printed.contains("alice hears"), printed);
        // Stopping the music on bob's client directly lets the next step show that the server does
        // not start it again for the same fight.
        printed(() -> ServerPlayNetworking.send(server.players.get("bob"), new StopDragonMusicPayload()));
        printed = run("tick 2", "dragon", "tick"); // neither this fight nor another while it is active plays again
        assertFalse(printed.contains("hears"), printed);
    }

    @Test
    void killingTheDragonStopsItsMusic() {
        int dragon = id(run("join bob the_end", "dragon", "tick"));
        assertEquals(1, count(run("kill " + dragon, "tick"), "bob stops hearing " + DRAGON));
    }

    @Test
    void joiningPlayerGetsTheRunningMusicOfItsWorld() {
        run("join alice overworld", "wither overworld", "dragon", "tick");
        String printed = run("join carol the_end", "join dave overworld");
        assertTrue(printed.contains("carol hears " + DRAGON) && printed.contains("dave hears " + WITHER), printed);
        assertFalse(printed.contains("carol hears " + WITHER) || printed.contains("dave hears " + DRAGON), printed);
    }

    @Test
    void disconnectStopsAndForgetsBossMusic() {
        int dragon = id(run("join bob the_end", "dragon", "tick"));
        assertTrue(run("leave bob").contains("bob stops hearing " + DRAGON));
        String printed = run("kill " + dragon, "tick", "join bob the_end", "dragon", "tick");
        assertEquals(1, count(printed, "bob hears " + DRAGON), printed);
    }

    @Test
    void payloadsTravelThroughTheirCodecs() {
        // A size of 4 for id 42 shows that the id is written at a fixed four bytes, since a
        // variable-length int would need one byte for 42; the dragon payloads carry nothing.
        assertEquals(42, roundTrip(PlayWitherMusicPayload.CODEC, new PlayWitherMusicPayload(42), 4).witherEntityId());
        assertEquals(42, roundTrip(StopWitherMusicPayload.CODEC, new StopWitherMusicPayload(42), 4).witherEntityId());
        roundTrip(PlayDragonMusicPayload.CODEC, new PlayDragonMusicPayload(), 0);
        roundTrip(StopDragonMusicPayload.CODEC, new StopDragonMusicPayload(), 0);
    }

    static <T extends class_8710> T roundTrip(class_9139<class_9129, T> codec, T payload, int size) {
        class_9129 buf = new class_9129(new byte[0]);
        codec.encode(buf, payload);
        assertEquals(size, buf.written.size());
        return codec.decode(new class_9129(buf.written.toByteArray()));
    }

    @Test
    void dataGeneratorRunsUnderTheLoader() throws ReflectiveOperationException {
        // Passes as long as booting a new loader and running the fabric-datagen entrypoints throws
        // nothing.
        Knot.boot("fabric-datagen");
    }

    // The rules behind the music: a Wither loaded back, repeated and unknown packets, a client in no world

    @Test
    void witherLoadedBackStartsNothing() {
        run("join alice overworld");
        class_3218 overworld = server.worlds.get("overworld");
        class_1528 wither = new class_1528(overworld);
        wither.tick(); // its timer is below 220, as for a Wither loaded back with its world
        // The load event is fired by hand with this Wither, as Fabric does when an entity joins a
        // server world, and must print nothing.
        assertEquals("", printed(() -> ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(wither, overworld)));
        assertFalse(RanoldsBossMusic.activeWitherEntityIds.contains(wither.method_5628()));
    }

    @Test
    void clientIgnoresRepeatedPlayAndUnknownStop() {
        int wither = id(run("join alice overworld", "wither overworld"));
        class_3222 alice = server.players.get("alice");
        assertEquals("", printed(() -> {
            ServerPlayNetworking.send(alice, new PlayWitherMusicPayload(wither));
            // wither + 1000 is an id this client was never told to play.
            ServerPlayNetworking.send(alice, new StopWitherMusicPayload(wither + 1000));
        }));
        // Exactly one stop on the kill shows that the repeated play added no second sound and that
        // the unknown stop took nothing away.
        assertEquals(1, count(run("kill " + wither, "tick"), "alice stops hearing " + WITHER));
    }

    @Test
    void playWithNoClientWorldIsDroppedAndNotRemembered() {
        class_310 client = new class_310("tess"); // a client of the test's own loader, in no world yet
        class_3222 tess = new class_3222(server.worlds.get("overworld"), "tess", client);
        // Entity ids start at 1 because class_1297 pre-increments its counter, so -1 belongs to no
        // entity.
        PlayWitherMusicPayload play = new PlayWitherMusicPayload(-1);
        assertEquals("", printed(() -> ServerPlayNetworking.send(tess, play)));
        String printed = printed(() -> {
            client.accept("minecraft:login", "overworld".getBytes());
            // Had the dropped play been remembered, this one would count as a repeat and be
            // ignored, as the repeated-play test shows, so hearing it proves nothing was kept.
            ServerPlayNetworking.send(tess, play);
            client.accept("minecraft:disconnect", new byte[0]);
        });
        assertTrue(printed.contains("tess hears " + WITHER), printed);
    }
}
