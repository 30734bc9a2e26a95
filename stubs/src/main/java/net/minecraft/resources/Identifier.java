// Stand-in for the game's Identifier: a namespaced id such as minecraft:stone.
package net.minecraft.resources;

import java.nio.file.Path;

public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    /**
     * Null for text that is no valid id; a bare path takes the minecraft namespace.
     */
    public static Identifier tryParse(String text) {
        int colon = text.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
        String path = text.substring(colon + 1);
        if (namespace.isEmpty() || path.isEmpty() || !namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            return null;
        }
        return new Identifier(namespace, path);
    }

    public Identifier withSuffix(String suffix) {
        return new Identifier(this.namespace, this.path + suffix);
    }

    /**
     * The file for this id under a folder: folder/namespace/path.
     */
    public Path resolveAgainst(Path folder) {
        return folder.resolve(this.namespace).resolve(this.path);
    }

    @Override
    public String toString() {
        return this.namespace + ":" + this.path;
    }
}
