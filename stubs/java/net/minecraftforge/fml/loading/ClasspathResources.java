// Stand-in for Forge 47 (not the real Forge): lists files in the classpath's folders, as the game's resource and class scanning does.
package net.minecraftforge.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public final class ClasspathResources {
    public record Resource(String path, URL url) {}

    private ClasspathResources() {}

    /** The classpath's folders; library jars hold no mods or data here. */
    public static List<Path> roots() {
        List<Path> roots = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.isEmpty() && Files.isDirectory(Paths.get(entry))) roots.add(Paths.get(entry).toAbsolutePath());
        }
        return roots;
    }

    /** Every file whose path starts with the prefix and ends with the suffix, in path order. */
    public static List<Resource> list(String prefix, String suffix) {
        List<Resource> found = new ArrayList<>();
        for (Path root : roots()) found.addAll(list(root, prefix, suffix));
        found.sort(Comparator.comparing(Resource::path));
        return found;
    }

    /**
     * Unsorted, in Files.walk order, unlike the two-argument list.
     */
    public static List<Resource> list(Path root, String prefix, String suffix) {
        List<Resource> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Separators become '/' so prefixes match on every OS.
                String path = root.relativize(file).toString().replace(File.separatorChar, '/');
                if (Files.isRegularFile(file) && path.startsWith(prefix) && path.endsWith(suffix)) {
                    found.add(new Resource(path, file.toUri().toURL()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }
}
