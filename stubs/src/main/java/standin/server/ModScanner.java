// Stand-in for Forge's and NeoForge's mod discovery: the classes on the class path that carry the
// loader's @Mod annotation, read with ASM without loading them.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

final class ModScanner {
    private ModScanner() {
    }

    static List<String> findModClasses(Class<?> modAnnotation) throws IOException {
        String descriptor = "L" + modAnnotation.getName().replace('.', '/') + ";";
        List<String> found = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path path = Path.of(entry);
            if (Files.isDirectory(path)) {
                try (Stream<Path> files = Files.walk(path)) {
                    for (Path file : files.filter(file -> file.toString().endsWith(".class")).toList()) {
                        check(Files.readAllBytes(file), descriptor, found);
                    }
                }
            } else if (entry.endsWith(".jar") && Files.isRegularFile(path)) {
                try (ZipFile jar = new ZipFile(path.toFile())) {
                    for (Enumeration<? extends ZipEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        ZipEntry classFile = entries.nextElement();
                        if (classFile.getName().endsWith(".class") && !classFile.getName().startsWith("META-INF/")) {
                            try (InputStream input = jar.getInputStream(classFile)) {
                                check(input.readAllBytes(), descriptor, found);
                            }
                        }
                    }
                }
            }
        }
        return found;
    }

    private static void check(byte[] bytes, String descriptor, List<String> found) {
        ClassReader reader = new ClassReader(bytes);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                if (annotation.equals(descriptor)) {
                    found.add(reader.getClassName().replace('/', '.'));
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    /**
     * Creates each found class with its no-argument constructor, as the loader creates a mod.
     */
    static void construct(List<String> classNames) throws Exception {
        for (String className : classNames) {
            System.out.println("[Server] Loading mod " + className);
            Class.forName(className, true, ModScanner.class.getClassLoader()).getDeclaredConstructor().newInstance();
        }
    }
}
