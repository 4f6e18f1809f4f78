// Stand-in for Minecraft's music tracker of one player: vanilla music plays until it is stopped.
package net.minecraft;

public class class_1142 {
    final String player;
    boolean playing = true;

    public class_1142(String player) {
        this.player = player;
    }

    public void method_4859() {
        if (playing) System.out.println(player + ": vanilla music stops");
        playing = false;
    }
}
