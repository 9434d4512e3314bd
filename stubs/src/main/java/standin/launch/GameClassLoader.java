// Stand-in for Fabric Loader's game class loader: loads game and mod classes through Mixin's transformer.
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class GameClassLoader extends ClassLoader {
    // Classes under these prefixes come from the parent as they are.
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.w3c.", "org.xml.",
        "org.spongepowered.", "org.objectweb.asm.", "com.google.", "org.slf4j.", "org.apache.",
        "org.joml.", "org.lwjgl.", "standin.launch.",
    };

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("game", parent);
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // An optional mod left out is as absent as a missing jar.
        if (Main.isHidden(name)) throw new ClassNotFoundException(name);
        if (parentFirst(name)) return getParent().loadClass(name);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = findClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = readClass(getParent(), name);
        // With no bytes Mixin may still generate the class (synthetic helpers).
        bytes = transformer.transformClassBytes(name, name, bytes);
        if (bytes == null) throw new ClassNotFoundException(name);
        return defineClass(name, bytes, 0, bytes.length);
    }

    private static boolean parentFirst(String name) {
        if (name.startsWith("org.lwjgl.vulkan.")) return false; // a stand-in, not the real LWJGL
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    /** The untransformed bytes of a class from the given loader, or null when there are none. */
    static byte[] readClass(ClassLoader from, String name) throws ClassNotFoundException {
        try (InputStream in = from.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
