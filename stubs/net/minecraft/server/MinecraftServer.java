// Stand-in for the Minecraft server and its console: the overworld and the End with its dragon fight, each player's
// client (kept to join again), Withers and ticks, driven by one command a line on standard input.
package net.minecraft.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.Knot;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1937;
import net.minecraft.class_2881;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

public class MinecraftServer {
    static final String USAGE = "Commands: join NAME WORLD, leave NAME, wither WORLD, dragon, kill ID, tick [N]";
    /**
     * Only the overworld and the End exist here, while a real server also loads the Nether.
     */
    public final Map<String, class_3218> worlds = new TreeMap<>(Map.of("overworld", new class_3218("overworld"),
            class_1937.field_25181, new class_3218(class_1937.field_25181)));
    public final Map<String, class_3222> players = new HashMap<>();
    final Map<String, BiConsumer<String, byte[]>> clients = new HashMap<>();
    class_2881 fight;
    class_1510 dragon;

    public static void main(String[] args) {
        MinecraftServer server = new MinecraftServer();
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) server.run(in.nextLine());
    }

    public void run(String command) {
        String[] words = command.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> join(words[1], world(words[2]));
                case "leave" -> leave(player(words[1]));
                case "wither" -> spawn(new class_1528(world(words[1])));
                case "dragon" -> {
                    dragon = new class_1510(world(class_1937.field_25181));
                    fight = new class_2881(world(class_1937.field_25181), dragon);
                    spawn(dragon);
                }
                case "kill" -> kill(Integer.parseInt(words[1]));
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "" -> {}
                default -> System.out.println(USAGE);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println(USAGE);
        } catch (IllegalArgumentException e) {
            System.out.println(e.getMessage());
        }
    }

    class_3218 world(String name) {
        if (!worlds.containsKey(name)) throw new IllegalArgumentException("No world " + name + ", only " + worlds.keySet());
        return worlds.get(name);
    }

    class_3222 player(String name) {
        if (!players.containsKey(name)) throw new IllegalArgumentException("No player " + name);
        return players.get(name);
    }

    void join(String name, class_3218 world) {
        if (players.containsKey(name)) throw new IllegalArgumentException(name + " has joined already");
        class_3222 player = new class_3222(world, name, clients.computeIfAbsent(name, Knot::client));
        player.connection.accept("minecraft:login", world.method_27983().getBytes());
        players.put(name, player);
        world.players.add(player);
        System.out.println(name + " joins " + world.method_27983());
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), player.connection, this);
    }

    void leave(class_3222 player) {
        System.out.println(player.method_5477().getString() + " leaves");
        players.remove(player.method_5477().getString());
        player.method_51469().players.remove(player);
        player.connection.accept("minecraft:disconnect", new byte[0]);
    }

    void spawn(class_1297 entity) {
        class_3218 world = (class_3218) entity.method_37908();
        world.entities.add(entity);
        System.out.println(entity.method_5477().getString() + " " + entity.method_5628() + " appears in " + world.method_27983());
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, world);
    }

    void kill(int id) {
        for (class_3218 world : worlds.values()) {
            if (world.method_8469(id) instanceof class_1309 entity) {
                entity.health = 0;
                System.out.println(entity.method_5477().getString() + " " + id + " dies");
                if (entity == dragon) fight.dragonKilled(dragon);
                return;
            }
        }
        throw new IllegalArgumentException("No living entity " + id);
    }

    /**
     * Each tick here only runs the entities of each world, removes those flagged removed and ticks
     * the dragon fight, while a real server tick also advances world time, weather, chunks and
     * networking.
     */
    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            for (class_3218 world : worlds.values()) {
                List.copyOf(world.entities).forEach(class_1297::tick);
                world.entities.removeIf(class_1297::method_31481);
            }
            if (fight != null) fight.tick();
        }
    }
}
