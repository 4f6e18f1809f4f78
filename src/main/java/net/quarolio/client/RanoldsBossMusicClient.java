/*
 * Client-side playback of boss music, driven by four server payloads. A play payload silences the
 * game's own music, starts a sound from one of the mod's IDs and records the instance. Wither
 * music is recorded per entity ID in a map, and dragon music in a single field. A stop payload
 * removes the recorded instance and stops it. On disconnect both sounds are stopped by ID and the
 * records are cleared, so a later connection starts without stale entries that would block
 * playback.
 */
package net.quarolio.client;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.quarolio.RanoldsBossMusic;
import net.quarolio.networking.packet.PlayDragonMusicPayload;
import net.quarolio.networking.packet.PlayWitherMusicPayload;
import net.quarolio.networking.packet.StopDragonMusicPayload;
import net.quarolio.networking.packet.StopWitherMusicPayload;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class RanoldsBossMusicClient implements ClientModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("RanoldsBossMusicClient");

    /**
     * Maps a Wither entity ID to the sound instance started for it. A key's presence is what
     * blocks a second start for the same ID, and the stored instance is what the stop handler
     * passes to the sound manager.
     */
    private static final Map<Integer, class_1113> activeWitherMusic = new HashMap<>();
    // Currently playing dragon music instance
    private static class_1113 activeDragonMusicInstance = null;

    /**
     * Registers the receivers and the disconnect hook once at client start; all of them share the
     * static map and the dragon field.
     */
    @Override
    public void onInitializeClient() {
        LOGGER.info("Initializing Quarolio's Boss Music Client...");

        registerPacketHandlers();
        registerDisconnectHandler();
    }

    /**
     * Each receiver only forwards to a static handler; they are registered as global receivers, so
     * they stay registered across connections.
     */
    private void registerPacketHandlers() {
        ClientPlayNetworking.registerGlobalReceiver(PlayWitherMusicPayload.ID, (payload, context) -> {
            handlePlayWitherMusicPacket(payload, context);
        });

        ClientPlayNetworking.registerGlobalReceiver(StopWitherMusicPayload.ID, (payload, context) -> {
            handleStopWitherMusicPacket(payload, context);
        });

        ClientPlayNetworking.registerGlobalReceiver(PlayDragonMusicPayload.ID, (payload, context) -> {
            handlePlayDragonMusicPacket(payload, context);
        });

        ClientPlayNetworking.registerGlobalReceiver(StopDragonMusicPayload.ID, (payload, context) -> {
            handleStopDragonMusicPacket(payload, context);
        });

        LOGGER.info("Registered client packet handlers.");
    }

    private void registerDisconnectHandler() {
        // Clearing here matters: without it, an entry left from a previous session would make the
        // play handler treat that Wither ID as already playing.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            LOGGER.debug("Player disconnected, stopping boss music.");
            stopAllBossMusic(client);
        });
    }

    /**
     * Stopping by ID silences every playing copy of the sound at once, however many Withers
     * started one. Wither music is stopped even when the map is empty, but dragon music is stopped
     * only when an instance is recorded.
     */
    private static void stopAllBossMusic(class_310 client) {
        class_1144 soundManager = client.method_1483();
        // With no sound manager nothing is stopped, and the map and the dragon field keep their
        // entries.
        if (soundManager == null) return;

        // Stop by sound ID and category
        soundManager.method_4875(RanoldsBossMusic.WITHER_SPAWN_SOUND_ID, class_3419.field_15253);
        if (!activeWitherMusic.isEmpty()) {
            LOGGER.debug("Stopped Wither music instances.");
            activeWitherMusic.clear();
        }
        if (activeDragonMusicInstance != null) {
            soundManager.method_4875(RanoldsBossMusic.DRAGON_FIGHT_SOUND_ID, class_3419.field_15253);
            activeDragonMusicInstance = null;
            LOGGER.debug("Stopped Ender Dragon music instance.");
        }
    }

    // --- Wither Handlers ---
    private static void handlePlayWitherMusicPacket(PlayWitherMusicPayload payload, ClientPlayNetworking.Context context) {
        int witherEntityId = payload.witherEntityId();
        class_310 client = context.client();
        // The work runs as a task on the client's executor, and that task is where the map and the
        // sound manager are touched.
        context.client().execute(() -> {
            // Without a loaded world, a sound manager and a local player, the payload is dropped
            // and not retried, so no music starts and no entry is recorded for that ID.
            if (client.field_1687 == null || client.method_1483() == null || client.field_1724 == null) return;
            // Example: payloads for ID 42 arrive twice; the first plays and records 42, and the
            // second only logs a warning, so one instance plays.
            if (!activeWitherMusic.containsKey(witherEntityId)) {
                LOGGER.info("Received packet to play music for Wither ID: {}", witherEntityId);
                // Stop vanilla music first
                client.method_1538().method_4859();
                LOGGER.debug("Stopped vanilla music for Wither fight.");

                // Placed at 0,0,0 with the relative flag set, so moving around does not change
                // where the sound seems to come from.
                class_1113 soundInstance = new class_1109(
                        RanoldsBossMusic.WITHER_SPAWN_SOUND_ID, class_3419.field_15253,
                        1.0f, 1.0f, class_1113.method_43221(), true, 0, class_1113.class_1114.field_5478,
                        0.0, 0.0, 0.0, true // Relative to the listener
                );
                client.method_1483().method_4873(soundInstance);
                // Recorded after playing so the stop handler can find this exact instance by its
                // ID.
                activeWitherMusic.put(witherEntityId, soundInstance);
                LOGGER.info("Playing Wither music for ID: {}", witherEntityId);
            } else {
                LOGGER.warn("Already playing Wither music for ID: {}", witherEntityId);
            }
        });
    }

    private static void handleStopWitherMusicPacket(StopWitherMusicPayload payload, ClientPlayNetworking.Context context) {
        int witherEntityId = payload.witherEntityId();
        class_310 client = context.client();
        context.client().execute(() -> {
            // Only the sound manager is checked, not the world or the player, so a record can
            // still be stopped and removed while those are absent.
            if (client.method_1483() == null) return;
            LOGGER.info("Received packet to stop music for Wither ID: {}", witherEntityId);
            // remove both fetches and clears the entry, so a repeated stop for the same ID finds
            // nothing and only logs a warning.
            class_1113 soundInstance = activeWitherMusic.remove(witherEntityId);
            if (soundInstance != null) {
                client.method_1483().method_4870(soundInstance);
                LOGGER.info("Stopped Wither music for ID: {}", witherEntityId);
            } else {
                 LOGGER.warn("Could not find active Wither music instance for ID: {}", witherEntityId);
            }
        });
    }
    // --- End Wither Handlers ---

    // --- Dragon Handlers ---
    private static void handlePlayDragonMusicPacket(PlayDragonMusicPayload payload, ClientPlayNetworking.Context context) {
        class_310 client = context.client();
        context.client().execute(() -> {
            // Same guards as the Wither handler; a dropped play payload leaves the field null, so
            // a later one can still start the music.
            if (client.field_1687 == null || client.method_1483() == null || client.field_1724 == null) return;
            // A single field allows only one dragon track at a time; any further play payload
            // while it is set is ignored with a warning.
            if (activeDragonMusicInstance == null) {
                LOGGER.info("Received packet to play Ender Dragon music.");
                // Stop vanilla music first
                client.method_1538().method_4859();
                LOGGER.debug("Stopped vanilla music for Dragon fight.");

                class_1113 soundInstance = new class_1109(
                        RanoldsBossMusic.DRAGON_FIGHT_SOUND_ID, class_3419.field_15253,
                        1.0f, 1.0f, class_1113.method_43221(), true, 0, class_1113.class_1114.field_5478,
                        0.0, 0.0, 0.0, true // Relative to the listener
                );
                client.method_1483().method_4873(soundInstance);
                // Setting the field is what lets the stop handler and the disconnect hook stop
                // this sound later.
                activeDragonMusicInstance = soundInstance;
                LOGGER.info("Playing Ender Dragon music.");
            } else {
                 LOGGER.warn("Already playing Ender Dragon music.");
            }
        });
    }

    private static void handleStopDragonMusicPacket(StopDragonMusicPayload payload, ClientPlayNetworking.Context context) {
        class_310 client = context.client();
        context.client().execute(() -> {
            if (client.method_1483() == null) return;
             LOGGER.info("Received packet to stop Ender Dragon music.");
            // Stops the recorded instance itself, then nulls the field so a later play payload can
            // start the music again.
            if (activeDragonMusicInstance != null) {
                client.method_1483().method_4870(activeDragonMusicInstance);
                activeDragonMusicInstance = null;
                LOGGER.info("Stopped Ender Dragon music.");
            } else {
                 LOGGER.warn("Could not find active Ender Dragon music instance.");
            }
        });
    }
    // --- End Dragon Handlers ---
}
