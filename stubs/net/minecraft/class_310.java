// Stand-in for Minecraft's client of one player: its world, sound manager and music tracker, and its end of the
// connection, which takes what the server sends as an id and bytes: a login to a world, a payload or a disconnect.
package net.minecraft;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public class class_310 implements BiConsumer<String, byte[]> {
    public class_1937 field_1687;
    public String field_1724;
    final String player;
    final class_1144 soundManager;
    final class_1142 musicTracker;

    public class_310(String player) {
        this.player = player;
        soundManager = new class_1144(player);
        musicTracker = new class_1142(player);
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1142 method_1538() {
        return musicTracker;
    }

    public void execute(Runnable task) {
        task.run();
    }

    @Override
    public void accept(String id, byte[] bytes) {
        switch (id) {
            case "minecraft:login" -> {
                field_1687 = new class_1937(new String(bytes), true);
                field_1724 = player;
            }
            case "minecraft:disconnect" -> {
                ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, this);
                field_1687 = null;
                field_1724 = null;
            }
            default -> ClientPlayNetworking.receive(this, id, bytes);
        }
    }
}
