// Stand-in for Minecraft's world: its key, its side and its entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1937 {
    /**
     * A bare string here, whereas Minecraft's field is a registry key for minecraft:the_end.
     */
    public static final String field_25181 = "the_end";
    final String key;
    final boolean client;
    public final List<class_1297> entities = new ArrayList<>();

    public class_1937(String key, boolean client) {
        this.key = key;
        this.client = client;
    }

    public boolean method_8608() {
        return client;
    }

    public String method_27983() {
        return key;
    }

    public class_1297 method_8469(int id) {
        return entities.stream().filter(entity -> entity.id == id).findFirst().orElse(null);
    }
}
