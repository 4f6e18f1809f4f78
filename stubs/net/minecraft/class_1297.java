// Stand-in for Minecraft's entity: an id, a world, a name and whether it was removed.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    static int lastId;
    final int id = ++lastId;
    final UUID uuid = UUID.randomUUID();
    final class_1937 world;
    final String name;
    boolean removed;

    public class_1297(class_1937 world, String name) {
        this.world = world;
        this.name = name;
    }

    public int method_5628() {
        return id;
    }

    public class_1937 method_37908() {
        return world;
    }

    public class_2561 method_5477() {
        return new class_2561(name);
    }

    public boolean method_31481() {
        return removed;
    }

    public void tick() {}
}
