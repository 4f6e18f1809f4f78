/*
 * Hooks into class_2881 to send boss-music packets to players. At the head of each tick it sends
 * one PlayDragonMusicPayload once its fight condition holds, and at the tail of dragonKilled it
 * sends StopDragonMusicPayload. The static flag RanoldsBossMusic.isDragonFightActive links the two
 * hooks: tick sets it so the play packet goes out only once, and dragonKilled clears it so a later
 * fight can start the music again. Both hooks send only to players whose world key equals
 * class_1937.field_25181.
 */
package net.quarolio.mixin;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1510;
import net.minecraft.class_1937;
import net.minecraft.class_2881;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.quarolio.RanoldsBossMusic;
import net.quarolio.networking.packet.PlayDragonMusicPayload;
import net.quarolio.networking.packet.StopDragonMusicPayload;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2881.class)
public abstract class EnderDragonFightMixin {

    /**
     * These shadowed target fields feed the tick check: field_13108 gives the player list,
     * field_13115 must be false and field_13116 must be non-null.
     */
    @Shadow @Final private class_3218 field_13108; 
    @Shadow private boolean field_13115; 
    @Shadow private UUID field_13116;

    @Unique
    private boolean ranoldsBossMusic_playPacketSent = false;

    @Inject(method = "tick", at = @At("HEAD"))
    private void ranoldsBossMusic_onTick(CallbackInfo ci) {
        // The flag is static, so once it is set, no instance of the target class sends a play
        // packet until dragonKilled clears it.
        if (!this.field_13115 && this.field_13116 != null && !RanoldsBossMusic.isDragonFightActive) {
            RanoldsBossMusic.isDragonFightActive = true;
            this.ranoldsBossMusic_playPacketSent = true;
            RanoldsBossMusic.LOGGER.info("Ender Dragon fight active, sending play music packet!");

            PlayDragonMusicPayload payload = new PlayDragonMusicPayload();
            // The predicate accepts every player, so the loop below does all the filtering.
            List<class_3222> players = this.field_13108.method_18766(p -> true);
            for (class_3222 player : players) {
                // Kontrollera att spelaren är i End, även om detta mixin är i EndDragonFight
                 if (player.method_37908().method_27983() == class_1937.field_25181) { // class_1937.field_25181 is End
                    ServerPlayNetworking.send(player, payload);
                    RanoldsBossMusic.LOGGER.debug("Sent PlayDragonMusicPayload to player {}", player.method_5477().getString());
                 }
            }
        }
    }

    /**
     * This runs after the target method's body on every call, whether or not a play packet was
     * sent.
     */
    @Inject(method = "dragonKilled", at = @At("TAIL"))
    private void ranoldsBossMusic_onDragonKilled(class_1510 dragon, CallbackInfo ci) {
        RanoldsBossMusic.isDragonFightActive = false;
        RanoldsBossMusic.LOGGER.info("Ender Dragon killed (ID: {}), sending stop music packet!", dragon.method_5628());
        this.ranoldsBossMusic_playPacketSent = false; 

        StopDragonMusicPayload payload = new StopDragonMusicPayload();
        List<class_3222> players = this.field_13108.method_18766(p -> true);
        for (class_3222 player : players) {
            if (player.method_37908().method_27983() == class_1937.field_25181) { // class_1937.field_25181 is End
                ServerPlayNetworking.send(player, payload);
                RanoldsBossMusic.LOGGER.debug("Sent StopDragonMusicPayload to player {}", player.method_5477().getString());
            }
        }
    }
}
