// Stand-in for Minecraft's server world: its players besides its entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class class_3218 extends class_1937 {
    public final List<class_3222> players = new ArrayList<>();

    public class_3218(String key) {
        super(key, false);
    }

    public List<class_3222> method_18456() {
        return players;
    }

    /**
     * Gives an unmodifiable list, unlike Minecraft's new mutable one.
     */
    public List<class_3222> method_18766(Predicate<? super class_3222> filter) {
        return players.stream().filter(filter).toList();
    }
}
