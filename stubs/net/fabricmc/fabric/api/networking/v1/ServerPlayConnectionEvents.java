// Stand-in for Fabric API's server connection events; the sender is the player's connection.
package net.fabricmc.fabric.api.networking.v1;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(listeners -> (handler, sender, server) -> listeners.forEach(l -> l.onPlayReady(handler, sender, server)));

    public interface Join {
        void onPlayReady(class_3244 handler, BiConsumer<String, byte[]> sender, MinecraftServer server);
    }
}
