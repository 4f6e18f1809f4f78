// Stand-in for Fabric API's client networking: what the server sent is decoded with its registered codec and handed
// to the receiver of its id.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

public class ClientPlayNetworking {
    static final Map<String, PlayPayloadHandler<?>> receivers = new HashMap<>();

    public static <T extends class_8710> void registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        receivers.put(id.id().toString(), handler);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void receive(class_310 client, String id, byte[] bytes) {
        class_8710 payload = PayloadTypeRegistry.playS2C().codecs.get(id).decode(new class_9129(bytes));
        ((PlayPayloadHandler) receivers.get(id)).receive(payload, new Context(client));
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public record Context(class_310 client) {}
}
