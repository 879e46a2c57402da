// Stand-in for Minecraft 1.20.1 (not the real game): a namespaced id such as minecraft:zombie.
package net.minecraft.resources;

public class ResourceLocation {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path)) {
            // The game throws its own ResourceLocationException here instead of
            // IllegalArgumentException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in id " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String id) {
        this(namespaceOf(id), pathOf(id));
    }

    /** tryParse: null when the text is not a valid id. */
    public static ResourceLocation m_135820_(String id) {
        if (id == null) return null;
        String namespace = namespaceOf(id);
        String path = pathOf(id);
        return validNamespace(namespace) && validPath(path) ? new ResourceLocation(namespace, path) : null;
    }

    private static String namespaceOf(String id) {
        int colon = id.indexOf(':');
        return colon <= 0 ? "minecraft" : id.substring(0, colon);
    }

    private static String pathOf(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? id : id.substring(colon + 1);
    }

    private static boolean validNamespace(String text) {
        return !text.isEmpty() && text.chars().allMatch(c -> c == '_' || c == '-' || c == '.'
                || c >= 'a' && c <= 'z' || c >= '0' && c <= '9');
    }

    /**
     * An empty path fails this check, though the game's path check accepts it.
     */
    private static boolean validPath(String text) {
        return !text.isEmpty() && text.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c == '/'
                || c >= 'a' && c <= 'z' || c >= '0' && c <= '9');
    }

    /** getPath */
    public String m_135815_() {
        return path;
    }

    /** getNamespace */
    public String m_135827_() {
        return namespace;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
