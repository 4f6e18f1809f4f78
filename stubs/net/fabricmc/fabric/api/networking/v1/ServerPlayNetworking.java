// Stand-in for Fabric API's server networking: a payload goes to the player's client as its id and the bytes its codec writes.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class ServerPlayNetworking {
    @SuppressWarnings("unchecked")
    public static void send(class_3222 player, class_8710 payload) {
        String id = payload.method_56479().id().toString();
        class_9139<class_9129, class_8710> codec = (class_9139<class_9129, class_8710>) PayloadTypeRegistry.playS2C().codecs.get(id);
        if (codec == null) throw new IllegalArgumentException("Payload type " + id + " is not registered");
        class_9129 buf = new class_9129(new byte[0]);
        codec.encode(buf, payload);
        player.connection.accept(id, buf.written.toByteArray());
    }
}
