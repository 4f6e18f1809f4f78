// Stand-in for Minecraft's packet buffer: it reads the bytes it is given and writes an int as four bytes.
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class class_9129 {
    public final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final ByteBuffer read;

    public class_9129(byte[] bytes) {
        read = ByteBuffer.wrap(bytes);
    }

    public class_9129 method_53002(int value) {
        written.writeBytes(ByteBuffer.allocate(4).putInt(value).array());
        return this;
    }

    public int readInt() {
        return read.getInt();
    }
}
