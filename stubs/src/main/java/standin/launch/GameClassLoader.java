// Stand-in for Fabric Loader's game class loader: child-first over the stand-in jar and the mods, every class through Mixin.
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.security.CodeSource;
import java.security.cert.Certificate;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class GameClassLoader extends URLClassLoader {
    /** Packages that come from the parent: the JDK, the libraries, the launcher and the loader API it shares with the game. */
    private static final String[] PARENT_PACKAGES = {
            "java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.asm.", "com.google.gson.", "org.joml.", "it.unimi.dsi.fastutil.",
            "standin.launch.", "net.fabricmc.api.", "net.fabricmc.loader."
    };

    static {
        registerAsParallelCapable();
    }

    GameClassLoader(URL[] urls, ClassLoader parent) {
        super("game", urls, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                type = isParentClass(name) ? getParent().loadClass(name) : defineGameClass(name);
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }

    private static boolean isParentClass(String name) {
        for (String prefix : PARENT_PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private Class<?> defineGameClass(String name) throws ClassNotFoundException {
        URL url = findResource(name.replace('.', '/') + ".class");
        IMixinTransformer transformer = MixinServiceStandin.transformer();
        byte[] bytes;
        CodeSource source = null;
        if (url != null) {
            try {
                URLConnection connection = url.openConnection();
                try (InputStream in = connection.getInputStream()) {
                    bytes = in.readAllBytes();
                }
                source = new CodeSource(codeSourceUrl(url, name), (Certificate[]) null);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
            if (transformer != null) {
                try {
                    bytes = transformer.transformClassBytes(name, name, bytes);
                } catch (Throwable e) {
                    // Mixin refuses to load a mixin class as a class, and reports failed mixins the same way.
                    throw new ClassNotFoundException(name + ": " + e, e);
                }
            }
        } else {
            // Classes Mixin makes up (none on disk) come from the transformer; everything else from the parent.
            bytes = transformer == null ? null : transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
            if (bytes == null) {
                return getParent().loadClass(name);
            }
        }
        return defineClass(name, bytes, 0, bytes.length, source);
    }

    /** The jar or directory a class file was found in. */
    private static URL codeSourceUrl(URL classUrl, String name) throws IOException {
        String text = classUrl.toString();
        if (text.startsWith("jar:")) {
            return new URL(text.substring(4, text.indexOf("!/")));
        }
        return new URL(text.substring(0, text.length() - (name.replace('.', '/') + ".class").length()));
    }

    @Override
    public URL getResource(String name) {
        URL url = findResource(name);
        return url != null ? url : getParent().getResource(name);
    }

    /** The class file bytes as found, before any transformation; null when neither this loader nor the parent has them. */
    byte[] classBytes(String name) throws IOException {
        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
