// Stand-in for Forge's and NeoForge's mod discovery: the mod ids of the loader's mod files on the
// class path, and the classes whose @Mod annotation names one of them, read with ASM without loading them.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import standin.launch.Launcher;

final class ModScanner {
    private ModScanner() {
    }

    static List<String> findModClasses(Class<?> modAnnotation, String modFileName) throws IOException {
        String descriptor = "L" + modAnnotation.getName().replace('.', '/') + ";";
        Set<String> modIds = new HashSet<>(Launcher.modFileValues(modFileName, "mods", "modId"));
        List<String> found = new ArrayList<>();
        if (modIds.isEmpty()) {
            return found;
        }
        // Scans every class on the class path, not only the files that declare the mods as FML
        // does, so a class found in two entries is added twice.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path path = Path.of(entry);
            if (Files.isDirectory(path)) {
                try (Stream<Path> files = Files.walk(path)) {
                    for (Path file : files.filter(file -> file.toString().endsWith(".class")).toList()) {
                        check(Files.readAllBytes(file), descriptor, modIds, found);
                    }
                }
            } else if (entry.endsWith(".jar") && Files.isRegularFile(path)) {
                try (ZipFile jar = new ZipFile(path.toFile())) {
                    for (Enumeration<? extends ZipEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        ZipEntry classFile = entries.nextElement();
                        if (classFile.getName().endsWith(".class") && !classFile.getName().startsWith("META-INF/")) {
                            try (InputStream input = jar.getInputStream(classFile)) {
                                check(input.readAllBytes(), descriptor, modIds, found);
                            }
                        }
                    }
                }
            }
        }
        return found;
    }

    private static void check(byte[] bytes, String descriptor, Set<String> modIds, List<String> found) {
        ClassReader reader = new ClassReader(bytes);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                if (!annotation.equals(descriptor)) {
                    return null;
                }
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if (name.equals("value") && modIds.contains(value)) {
                            found.add(reader.getClassName().replace('/', '.'));
                        }
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    /**
     * Creates each found class with its no-argument constructor, as the loader creates a mod.
     */
    static void construct(List<String> classNames) throws Exception {
        for (String className : classNames) {
            System.out.println("[Server] Loading mod " + className);
            // Only a no-argument constructor is used, in class-path order, whereas Forge and
            // NeoForge can also pass the mod's context or event bus to the constructor.
            Class.forName(className, true, ModScanner.class.getClassLoader()).getDeclaredConstructor().newInstance();
        }
    }
}
