/*
 * Declares a payload holding one int, witherEntityId, under the id rbm:play_wither_music, so the
 * receiver can tell which entity the music belongs to.
 */
package net.quarolio.networking.packet;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlayWitherMusicPayload(int witherEntityId) implements class_8710 {
    public static final class_9154<PlayWitherMusicPayload> ID =
            new class_9154(class_2960.method_60655("rbm", "play_wither_music"));

    /**
     * The decoder reads four bytes with readInt, so the encoder must write exactly one int of the
     * same width first; otherwise the decoded id comes out wrong.
     */
    public static final class_9139<class_9129, PlayWitherMusicPayload> CODEC =
            class_9139.method_56438(
                    (PlayWitherMusicPayload value, class_9129 buf) -> buf.method_53002(value.witherEntityId()),
                    (class_9129 buf) -> new PlayWitherMusicPayload(buf.readInt())
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
