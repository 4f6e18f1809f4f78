// Stand-in for Fabric Loader: reads fabric.mod.json, applies its mixins with the real Mixin library and calls its entrypoints.
package net.fabricmc.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

/**
 * A child-first class loader for the mod and the Minecraft and Fabric API stand-ins, whose classes pass through
 * the mixin transformer. Each game client gets a loader of its own, as each runs in a process of its own.
 */
public class Knot extends ClassLoader {
    static final JsonObject MOD = JsonParser.parseReader(new InputStreamReader(resource("fabric.mod.json"))).getAsJsonObject();
    static final Map<String, String> INITIALIZERS = Map.of("main", "onInitialize", "client", "onInitializeClient",
            "fabric-datagen", "onInitializeDataGenerator");
    static IMixinTransformer transformer;

    Knot() {
        super(Knot.class.getClassLoader());
    }

    public static void main(String[] args) throws Exception {
        if (Boolean.getBoolean("fabric-api.datagen")) {
            boot("fabric-datagen");
            System.out.println("Data generation done");
            return;
        }
        boot("main", "client").loadClass("net.minecraft.server.MinecraftServer").getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /** Boots Mixin once, then gives a new loader in which the entrypoints of these kinds have been called. */
    public static synchronized Knot boot(String... kinds) throws ReflectiveOperationException {
        if (transformer == null) {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
            MOD.getAsJsonArray("mixins").forEach(config -> Mixins.addConfiguration(config.getAsString()));
            Service.phases.accept(Phase.INIT);
            Service.phases.accept(Phase.DEFAULT);
            transformer = Service.transformer();
        }
        // Every call makes a new loader that defines its own copies of the mod's classes and runs
        // the listed entrypoints again, so each boot has separate static state; Fabric Loader runs
        // each entrypoint once per process.
        Knot loader = new Knot();
        for (String kind : kinds) {
            // Each entry is read as a plain class name, and a kind missing from fabric.mod.json
            // makes this loop throw, whereas Fabric Loader also accepts entries written as objects
            // with an adapter and a value, and treats a missing kind as having none.
            for (JsonElement name : MOD.getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
                Class<?> type = loader.loadClass(name.getAsString());
                Method init = Stream.of(type.getMethods()).filter(m -> m.getName().equals(INITIALIZERS.get(kind))).findFirst().orElseThrow();
                Object[] args = new Object[init.getParameterCount()];
                // Each parameter comes from its public no-argument constructor, so the data
                // generator entrypoint gets a bare FabricDataGenerator, not one that Fabric API
                // has set up for the mod.
                for (int i = 0; i < args.length; i++) args[i] = init.getParameterTypes()[i].getConstructor().newInstance();
                init.invoke(type.getConstructor().newInstance(), args);
            }
        }
        return loader;
    }

    /** Starts a player's game client, which takes what the server sends as an id and bytes. */
    @SuppressWarnings("unchecked")
    public static BiConsumer<String, byte[]> client(String player) {
        try {
            return (BiConsumer<String, byte[]>) boot("main", "client").loadClass("net.minecraft.class_310")
                    .getConstructor(String.class).newInstance(player);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Client failed to start", e);
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!name.matches("net\\.(quarolio|minecraft|fabricmc\\.(api|fabric))\\..*")) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type != null) return type;
            byte[] bytes = transformer.transformClassBytes(name, name, bytes(name));
            return defineClass(name, bytes, 0, bytes.length);
        }
    }

    static InputStream resource(String name) {
        return Knot.class.getClassLoader().getResourceAsStream(name);
    }

    static byte[] bytes(String name) throws ClassNotFoundException {
        try (InputStream in = resource(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    /** Mixin's service and global properties here: classes and their bytes from the class path, properties in a map. */
    public static class Service extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IGlobalPropertyService {
        static IConsumer<Phase> phases;
        static final Map<IPropertyKey, Object> properties = new HashMap<>();

        record Key(String name) implements IPropertyKey {}

        static IMixinTransformer transformer() {
            return ((Service) MixinService.getService()).getInternal(IMixinTransformerFactory.class).createTransformer();
        }

        @Override public String getName() { return "Knot"; }
        @Override public boolean isValid() { return true; }
        @Override public IClassProvider getClassProvider() { return this; }
        @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
        @Override public ITransformerProvider getTransformerProvider() { return null; }
        @Override public IClassTracker getClassTracker() { return null; }
        @Override public IMixinAuditTrail getAuditTrail() { return null; }
        @Override public Collection<String> getPlatformAgents() { return List.of(); }
        @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
        @Override public InputStream getResourceAsStream(String name) { return resource(name); }
        @Override protected ILogger createLogger(String name) { return new LoggerAdapterConsole(name); }
        @Override public void wire(Phase phase, IConsumer<Phase> phaseConsumer) { phases = phaseConsumer; }

        @Override public URL[] getClassPath() { return new URL[0]; }
        @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
        @Override public Class<?> findClass(String name, boolean init) throws ClassNotFoundException {
            return Class.forName(name, init, Knot.class.getClassLoader());
        }
        @Override public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException { return findClass(name, init); }

        @Override public ClassNode getClassNode(String name) throws ClassNotFoundException { return getClassNode(name, true); }
        @Override public ClassNode getClassNode(String name, boolean transformers) throws ClassNotFoundException {
            return getClassNode(name, transformers, 0);
        }
        @Override public ClassNode getClassNode(String name, boolean transformers, int flags) throws ClassNotFoundException {
            ClassNode node = new ClassNode();
            new ClassReader(bytes(name)).accept(node, flags);
            return node;
        }

        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
        @Override @SuppressWarnings("unchecked") public <T> T getProperty(IPropertyKey key) { return (T) properties.get(key); }
        @Override public void setProperty(IPropertyKey key, Object value) { properties.put(key, value); }
        @Override @SuppressWarnings("unchecked") public <T> T getProperty(IPropertyKey key, T fallback) {
            return (T) properties.getOrDefault(key, fallback);
        }
        @Override public String getPropertyString(IPropertyKey key, String fallback) { return Objects.toString(properties.get(key), fallback); }
    }
}
