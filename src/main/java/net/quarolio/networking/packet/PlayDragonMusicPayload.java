/*
 * Declares a payload with no fields, registered under the id rbm:play_dragon_music. Its codec is
 * built from one preset instance, which suits a record that has nothing to read or write.
 */
package net.quarolio.networking.packet;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlayDragonMusicPayload() implements class_8710 {
    public static final class_9154<PlayDragonMusicPayload> ID =
            new class_9154(class_2960.method_60655("rbm", "play_dragon_music"));

    public static final class_9139<class_9129, PlayDragonMusicPayload> CODEC =
            class_9139.method_56431(new PlayDragonMusicPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
