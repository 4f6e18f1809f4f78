// Stand-in for Minecraft's living entity: its health; once dead it ticks for 20 more ticks, then is removed.
package net.minecraft;

public class class_1309 extends class_1297 {
    public float health;
    int deathTicks;

    public class_1309(class_1937 world, String name, float health) {
        super(world, name);
        this.health = health;
    }

    public float method_6032() {
        return health;
    }

    @Override
    public void tick() {
        if (health <= 0 && ++deathTicks >= 20) removed = true;
    }
}
