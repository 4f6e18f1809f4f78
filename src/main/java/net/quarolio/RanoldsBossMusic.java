/*
 * Server-side setup for boss-fight music. It registers two custom sound events and four
 * server-to-client payload types, then hooks the entity-load and player-join events. When a newly
 * summoned Wither loads, its entity ID goes into a shared set, and every player in that world is
 * told to start Wither music. A joining player is told to start music for each Wither in the set
 * that is still found in their world. They are also told to start dragon music when the static
 * flag is set and they are in the End. The static set and flag are the state both listeners read.
 */
package net.quarolio;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1528;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_7923;
import net.quarolio.networking.packet.PlayDragonMusicPayload;
import net.quarolio.networking.packet.PlayWitherMusicPayload;
import net.quarolio.networking.packet.StopDragonMusicPayload;
import net.quarolio.networking.packet.StopWitherMusicPayload;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RanoldsBossMusic implements ModInitializer {
    /**
     * Namespace for both sound IDs and the logger name, so the IDs resolve as
     * rbm:music.wither_spawn and rbm:music.dragon_fight.
     */
    public static final String MOD_ID = "rbm";

    // Define the Wither Sound ID and Event
    public static final class_2960 WITHER_SPAWN_SOUND_ID = class_2960.method_60655(MOD_ID, "music.wither_spawn");
    /**
     * Built from the ID before registration; onInitialize registers this same object under the
     * same ID, while the client plays and stops the sound by the ID rather than through this
     * object.
     */
    public static class_3414 WITHER_SPAWN_SOUND_EVENT = class_3414.method_47908(WITHER_SPAWN_SOUND_ID);

    // Define the Dragon Sound ID and Event
    public static final class_2960 DRAGON_FIGHT_SOUND_ID = class_2960.method_60655(MOD_ID, "music.dragon_fight");
    public static class_3414 DRAGON_FIGHT_SOUND_EVENT = class_3414.method_47908(DRAGON_FIGHT_SOUND_ID);

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // Store IDs of currently active Wither fights for joining players
    public static final Set<Integer> activeWitherEntityIds = new HashSet<>();
    // Flag for an active Dragon fight
    public static boolean isDragonFightActive = false;

    /**
     * Runs once at mod load; sounds and payload types are registered before the listeners are
     * hooked, so any payload a listener sends already has a registered codec.
     */
    @Override
    public void onInitialize() {
        // Register Sounds
        class_2378.method_10230(class_7923.field_41172, WITHER_SPAWN_SOUND_ID, WITHER_SPAWN_SOUND_EVENT);
        class_2378.method_10230(class_7923.field_41172, DRAGON_FIGHT_SOUND_ID, DRAGON_FIGHT_SOUND_EVENT);
        LOGGER.info("Registered custom sound events");

        registerPayloads();

        registerEventListeners();

        LOGGER.info("Quarolio's Boss Music Initialized!");
    }

    /**
     * Each payload is registered for the play phase in the server-to-client direction only; the
     * client receivers decode incoming data with these IDs and codecs.
     */
    private void registerPayloads() {
        PayloadTypeRegistry.playS2C().register(PlayWitherMusicPayload.ID, PlayWitherMusicPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StopWitherMusicPayload.ID, StopWitherMusicPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlayDragonMusicPayload.ID, PlayDragonMusicPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StopDragonMusicPayload.ID, StopDragonMusicPayload.CODEC);
        LOGGER.info("Registered network payloads");
    }

    private void registerEventListeners() {
        // Listen for Wither spawns
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // Only entities matching class_1528 are considered; every other entity that loads is
            // ignored.
            if (entity instanceof class_1528 wither) {
                // A freshly summoned Wither starts with an invulnerability timer of 220
                if (wither.method_6884() == 220) {
                    int witherId = wither.method_5628();
                    LOGGER.info("Wither spawned (ID: {}), sending play music packet!", witherId);
                    // Recorded before sending so the join listener can resend to players who
                    // arrive later; the set stores a repeated ID only once.
                    activeWitherEntityIds.add(witherId);

                    PlayWitherMusicPayload payload = new PlayWitherMusicPayload(witherId);
                    // Only players in the world the Wither loaded into receive the payload;
                    // players in other dimensions get nothing.
                    for (class_3222 player : world.method_18456()) {
                        ServerPlayNetworking.send(player, payload);
                        LOGGER.debug("Sent PlayWitherMusicPayload to player {}", player.method_5477().getString());
                    }
                }
            }
        });

        // Listen for players joining to sync active boss music states
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // The joining player's current world decides both checks below.
            class_3222 player = handler.field_14140;
            class_3218 world = player.method_51469();
            LOGGER.debug("Player {} joined, checking for active boss fights.", player.method_5477().getString());

            // If dragon fight is active and player is in the End, send packet to start music
            if (isDragonFightActive && world.method_27983() == class_1937.field_25181) {
                // Both conditions are needed, because the flag alone would start dragon music for
                // players joining in any dimension.
                LOGGER.info("Dragon fight active, sending play packet to joining player {}", player.method_5477().getString());
                ServerPlayNetworking.send(player, new PlayDragonMusicPayload());
            }

            // Check for active Withers
            for (int witherId : activeWitherEntityIds) {
                // Each stored ID is looked up in the joining player's world; an ID with no entity
                // there, or one that is not class_1528, sends nothing.
                class_1297 potentialWither = world.method_8469(witherId);
                if (potentialWither instanceof class_1528 && potentialWither.method_37908().method_27983() == world.method_27983()) {
                    LOGGER.info("Active Wither (ID: {}) detected, sending play packet to joining player {}", witherId, player.method_5477().getString());
                    // Each matching Wither gets its own payload carrying its ID, so the client can
                    // track the music per Wither.
                    ServerPlayNetworking.send(player, new PlayWitherMusicPayload(witherId));
                }
            }
        });

        LOGGER.info("Registered event listeners.");
    }
}
