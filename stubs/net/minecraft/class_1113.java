// Stand-in for Minecraft's sound instance.
package net.minecraft;

import java.util.Random;

public interface class_1113 {
    class_2960 id();

    class_3419 category();

    /**
     * Gives a java.util.Random here, whereas Minecraft's method returns Minecraft's own Random
     * type.
     */
    static Random method_43221() {
        return new Random();
    }

    enum class_1114 { field_5478 }
}
