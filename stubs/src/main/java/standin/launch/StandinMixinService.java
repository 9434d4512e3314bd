// Stand-in for Fabric Loader's Mixin service: tells Mixin where classes, bytes and resources come from.
package standin.launch;

import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.service.MixinServiceAbstract;

public final class StandinMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    private final IContainerHandle primary = new ContainerHandleVirtual("standin");

    /** The one transformer Mixin allows, from the factory it offered us during MixinBootstrap.init(). */
    static IMixinTransformer createTransformer() {
        StandinMixinService service = (StandinMixinService) MixinService.getService();
        return service.getInternal(IMixinTransformerFactory.class).createTransformer();
    }

    @Override public String getName() { return "Standin"; }
    @Override public boolean isValid() { return true; }
    // Without a logger of ours Mixin's errors vanish.
    @Override protected ILogger createLogger(String name) { return new LoggerAdapterConsole(name); }

    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    // Not needed: no other transformers, no class tracking, no audit.
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of(StandinPlatformAgent.class.getName()); // the side and the phase setter come from it
    }

    @Override public IContainerHandle getPrimaryContainer() { return primary; }

    @Override
    public InputStream getResourceAsStream(String name) {
        return launchLoader().getResourceAsStream(name); // the mixin configs
    }

    // IClassProvider: game classes through the game loader once it exists

    @Override @Deprecated public URL[] getClassPath() { return new URL[0]; }
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        if (Main.isHidden(name)) throw new ClassNotFoundException(name);
        ClassLoader loader = Main.gameLoader != null ? Main.gameLoader : launchLoader();
        return Class.forName(name, initialize, loader);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, launchLoader()); // the agent lives beside us
    }

    // IClassBytecodeProvider: untransformed bytes of any visible class, by dotted or slashed name

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException {
        return getClassNode(name, runTransformers, 0); // there are no other transformers to run
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException {
        String dotted = name.replace('/', '.');
        byte[] bytes = Main.isHidden(dotted) ? null : GameClassLoader.readClass(launchLoader(), dotted);
        if (bytes == null) throw new ClassNotFoundException(dotted);
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    private static ClassLoader launchLoader() {
        return StandinMixinService.class.getClassLoader();
    }
}
