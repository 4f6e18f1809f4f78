/*
 * Checks, at the head of each class_1309 tick on the logical server, whether a class_1528 entity
 * has method_31481 true or method_6032 at or below zero. If so, it removes the entity's id from
 * RanoldsBossMusic.activeWitherEntityIds and sends a StopWitherMusicPayload with that id to every
 * player of its class_3218 world.
 */
package net.quarolio.mixin;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_1528;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.quarolio.RanoldsBossMusic;
import net.quarolio.networking.packet.StopWitherMusicPayload;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public abstract class LivingEntityMixin {

    /**
     * Each entity gets its own copy of this flag. Nothing here resets it, so each entity object
     * triggers the stop step at most once.
     */
    @Unique
    private boolean ranoldsBossMusic_deathPacketSent = false;

    @Inject(method = "tick()V", at = @At("HEAD"))
    private void ranoldsBossMusic_onTick(CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;

        // Kombinerad check.
        if (self instanceof class_1528 &&
            !self.method_37908().method_8608() && 
            !this.ranoldsBossMusic_deathPacketSent &&
            (self.method_31481() || self.method_6032() <= 0.0f)) {

            // The flag is set before the world check, so if the world is not a class_3218 the
            // entity is marked done without being untracked and without any packet being sent.
            this.ranoldsBossMusic_deathPacketSent = true;
            RanoldsBossMusic.LOGGER.info("Wither died or removed (ID: {}), sending stop music packet!", self.method_5628());

            if (self.method_37908() instanceof class_3218 serverWorld) {
                int witherId = self.method_5628();
                RanoldsBossMusic.activeWitherEntityIds.remove(witherId);
                RanoldsBossMusic.LOGGER.debug("Untracked Wither ID: {}", witherId);

                StopWitherMusicPayload payload = new StopWitherMusicPayload(witherId);
                for (class_3222 player : serverWorld.method_18456()) {
                    ServerPlayNetworking.send(player, payload);
                    RanoldsBossMusic.LOGGER.debug("Sent StopWitherMusicPayload to player {}", player.method_5477().getString());
                }
            }
        }
    }
}
