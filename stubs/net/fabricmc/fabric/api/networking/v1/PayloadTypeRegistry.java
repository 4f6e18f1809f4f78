// Stand-in for Fabric API's payload type registry: the codec of each payload id.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class PayloadTypeRegistry {
    static final PayloadTypeRegistry PLAY_S2C = new PayloadTypeRegistry();
    public final Map<String, class_9139<class_9129, ? extends class_8710>> codecs = new HashMap<>();

    public static PayloadTypeRegistry playS2C() {
        return PLAY_S2C;
    }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<class_9129, T> codec) {
        // A second codec for the same id silently replaces the first here, whereas Fabric API
        // throws on a duplicate registration.
        codecs.put(id.id().toString(), codec);
    }
}
