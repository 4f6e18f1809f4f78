// Stand-in for Minecraft's Wither: summoned with an invulnerable timer of 220 that counts down each tick.
package net.minecraft;

public class class_1528 extends class_1309 {
    int invulnerableTimer = 220;

    public class_1528(class_1937 world) {
        super(world, "Wither", 300);
    }

    public int method_6884() {
        return invulnerableTimer;
    }

    @Override
    public void tick() {
        if (invulnerableTimer > 0) invulnerableTimer--;
        super.tick();
    }
}
