// Stand-in for Forge 47 (not the real Forge): lists files on the classpath (folders and jars), as the game's resource and class scanning does.
package net.minecraftforge.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ClasspathResources {
    public record Resource(String path, URL url) {}

    private ClasspathResources() {}

    /** The classpath roots: those of the context class loader when it lists them (as exec:java's does), else java.class.path. */
    public static List<Path> roots() {
        Set<Path> roots = new LinkedHashSet<>();
        for (ClassLoader loader = Thread.currentThread().getContextClassLoader(); loader != null; loader = loader.getParent()) {
            if (loader instanceof URLClassLoader urls) {
                for (URL url : urls.getURLs()) {
                    try {
                        roots.add(Paths.get(url.toURI()));
                    } catch (URISyntaxException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.isEmpty()) roots.add(Paths.get(entry).toAbsolutePath());
        }
        return new ArrayList<>(roots);
    }

    /** Every file whose path starts with the prefix and ends with the suffix, in path order. */
    public static List<Resource> list(String prefix, String suffix) {
        List<Resource> found = new ArrayList<>();
        for (Path root : roots()) found.addAll(list(root, prefix, suffix));
        found.sort(Comparator.comparing(Resource::path));
        return found;
    }

    public static List<Resource> list(Path root, String prefix, String suffix) {
        List<Resource> found = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String path = root.relativize(file).toString().replace(File.separatorChar, '/');
                        if (Files.isRegularFile(file) && path.startsWith(prefix) && path.endsWith(suffix)) {
                            found.add(new Resource(path, file.toUri().toURL()));
                        }
                    }
                }
            } else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) {
                try (ZipFile zip = new ZipFile(root.toFile())) {
                    for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                        if (!entry.isDirectory() && entry.getName().startsWith(prefix) && entry.getName().endsWith(suffix)) {
                            found.add(new Resource(entry.getName(), new URL("jar:" + root.toUri() + "!/" + entry.getName())));
                        }
                    }
                }
            }
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }
}
