// Stand-in for Minecraft's Ender Dragon fight in the End: its world, its dragon and whether that dragon was killed.
package net.minecraft;

import java.util.UUID;

public class class_2881 {
    private final class_3218 field_13108;
    private boolean field_13115;
    private UUID field_13116;

    public class_2881(class_3218 world, class_1510 dragon) {
        field_13108 = world;
        field_13116 = dragon.uuid;
    }

    public void tick() {}

    public void dragonKilled(class_1510 dragon) {
        if (dragon.uuid.equals(field_13116)) field_13115 = true;
    }
}
