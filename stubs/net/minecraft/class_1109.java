// Stand-in for Minecraft's positioned sound instance.
package net.minecraft;

import java.util.Random;

/**
 * As a record it equals any instance with equal components, whereas Minecraft's class compares by
 * identity.
 */
public record class_1109(class_2960 id, class_3419 category, float volume, float pitch, Random random, boolean repeat,
        int delay, class_1113.class_1114 attenuation, double x, double y, double z, boolean relative) implements class_1113 {}
