// Stand-in host's class loader: loads the game's stand-in classes, the loaders' and the mods'
// classes itself, each passed through Mixin's transformer, and the classes Mixin generates.
// Everything else, Mixin and the libraries among it, comes from the parent.
package standin.launch;

import java.io.IOException;
import java.util.List;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class TransformingClassLoader extends ClassLoader {
    private static final List<String> WOVEN_PACKAGES = List.of("net.minecraft.", "com.mojang.", "net.fabricmc.",
            "net.minecraftforge.", "net.neoforged.fml.", "net.neoforged.neoforge.", "org.quatelor.", "standin.server.");
    private static final String SYNTHETIC_PACKAGE = "org.spongepowered.asm.synthetic.";

    private final IMixinTransformer transformer;

    TransformingClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("stand-in-game", parent);
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (this.getClassLoadingLock(name)) {
            Class<?> loaded = this.findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes;
                if (name.startsWith(SYNTHETIC_PACKAGE)) {
                    bytes = this.transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                } else if (WOVEN_PACKAGES.stream().anyMatch(name::startsWith)) {
                    bytes = this.transformer.transformClass(MixinEnvironment.getCurrentEnvironment(), name, this.readBytes(name));
                } else {
                    return super.loadClass(name, resolve);
                }
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                loaded = this.defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                this.resolveClass(loaded);
            }
            return loaded;
        }
    }

    private byte[] readBytes(String name) throws ClassNotFoundException {
        try {
            return StandInMixinService.readClassBytes(name);
        } catch (IOException exception) {
            throw new ClassNotFoundException(name, exception);
        }
    }
}
