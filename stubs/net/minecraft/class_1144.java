// Stand-in for Minecraft's sound manager of one player: it finds a sound through assets/<namespace>/sounds.json
// and its .ogg file on the class path, and prints each sound that player starts and stops hearing.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class class_1144 {
    final String player;
    final List<class_1113> playing = new ArrayList<>();

    public class_1144(String player) {
        this.player = player;
    }

    public void method_4873(class_1113 sound) {
        if (!exists(sound.id())) {
            System.out.println(player + ": unknown sound " + sound.id());
            return;
        }
        playing.add(sound);
        System.out.println(player + " hears " + sound.id());
    }

    public void method_4870(class_1113 sound) {
        if (playing.remove(sound)) System.out.println(player + " stops hearing " + sound.id());
    }

    public void method_4875(class_2960 id, class_3419 category) {
        for (class_1113 sound : List.copyOf(playing)) {
            // A null id or category matches nothing here, whereas Minecraft treats a null in
            // either as matching every sound.
            if (sound.id().equals(id) && sound.category() == category) method_4870(sound);
        }
    }

    static boolean exists(class_2960 id) {
        try (InputStream in = class_1144.class.getResourceAsStream("/assets/" + id.namespace() + "/sounds.json")) {
            JsonObject entry = in == null ? null : JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject().getAsJsonObject(id.path());
            if (entry == null) return false;
            String[] file = entry.getAsJsonArray("sounds").get(0).getAsString().split(":", 2);
            return class_1144.class.getResource("/assets/" + file[0] + "/sounds/" + file[1] + ".ogg") != null;
        } catch (IOException e) {
            return false;
        }
    }
}
