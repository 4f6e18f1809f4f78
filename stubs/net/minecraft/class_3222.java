// Stand-in for Minecraft's server player: its world, and the connection to its client (a payload's id and bytes).
package net.minecraft;

import java.util.function.BiConsumer;

public class class_3222 extends class_1297 {
    public final BiConsumer<String, byte[]> connection;

    public class_3222(class_3218 world, String name, BiConsumer<String, byte[]> connection) {
        super(world, name);
        this.connection = connection;
    }

    public class_3218 method_51469() {
        return (class_3218) world;
    }
}
