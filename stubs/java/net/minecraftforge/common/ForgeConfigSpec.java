// Stand-in for Forge 47 (not the real Forge): config spec builder and typed values, kept in a TOML file through night-config.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

/**
 * A fixed set of typed values. The host calls {@link #load(Path)} once and {@link #reloadIfChanged()}
 * afterwards; values can only be read after the first load.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private volatile boolean loaded;
    private Path file;
    private CommentedConfig config;
    private FileTime seenTime;
    private long seenSize;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        values.forEach(value -> value.spec = this);
    }

    /**
     * Reads the file (writing it with defaults and comments when absent). Missing, wrongly typed or
     * out-of-range values go back to their defaults; if anything was corrected the file is rewritten.
     */
    public synchronized void load(Path file) {
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
            CommentedConfig read = null;
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    read = TomlFormat.instance().createParser().parse(reader);
                }
            }
            boolean corrected = read == null;
            CommentedConfig fresh = TomlFormat.newConfig(LinkedHashMap::new);
            List<Object> checked = new ArrayList<>();
            for (ConfigValue<?> value : values) {
                Object ok = read == null ? null : value.checker.apply(lookup(read, value.path));
                if (ok == null) {
                    ok = value.defaultValue;
                    corrected = true;
                }
                fresh.set(value.path, ok);
                if (value.comment != null) fresh.setComment(value.path, value.comment);
                checked.add(ok);
            }
            sectionComments.forEach((path, comment) -> {
                if (lookup(fresh, path) instanceof UnmodifiableConfig) fresh.setComment(path, comment);
            });
            corrected |= read != null && !sameKeys(read, fresh);
            for (int i = 0; i < values.size(); i++) values.get(i).store(checked.get(i));
            this.file = file;
            this.config = fresh;
            loaded = true;
            if (corrected) save();
            else remember();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load config " + file, e);
        }
    }

    /** Re-reads the file when its last-modified time or size changed since the last load or save. */
    public synchronized boolean reloadIfChanged() {
        if (file == null) return false;
        try {
            if (Files.exists(file) && Files.getLastModifiedTime(file).equals(seenTime) && Files.size(file) == seenSize) {
                return false;
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not check config " + file, e);
        }
        load(file);
        return true;
    }

    private synchronized void update(ConfigValue<?> value, Object checked) {
        config.set(value.path, checked);
        value.store(checked);
        save();
    }

    private void save() {
        TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE);
        try {
            remember();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not check config " + file, e);
        }
    }

    private void remember() throws IOException {
        seenTime = Files.getLastModifiedTime(file);
        seenSize = Files.size(file);
    }

    private static Object lookup(UnmodifiableConfig root, List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof UnmodifiableConfig table)) return null;
            node = table.valueMap().get(key);
        }
        return node;
    }

    /** True when both configs have the same keys and tables at every level (extra keys count as a correction). */
    private static boolean sameKeys(UnmodifiableConfig read, UnmodifiableConfig fresh) {
        if (!read.valueMap().keySet().equals(fresh.valueMap().keySet())) return false;
        for (Map.Entry<String, Object> entry : fresh.valueMap().entrySet()) {
            if (entry.getValue() instanceof UnmodifiableConfig table
                    && !(read.valueMap().get(entry.getKey()) instanceof UnmodifiableConfig old && sameKeys(old, table))) {
                return false;
            }
        }
        return true;
    }

    /** One value of the spec; {@link #get()} throws IllegalStateException until the spec is loaded. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Function<Object, ? extends T> checker; // returns null when the raw value is invalid
        private ForgeConfigSpec spec;
        private volatile T current;

        ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, ? extends T> checker) {
            this.path = path;
            this.comment = comment;
            this.checker = checker;
            this.defaultValue = checker.apply(defaultValue);
        }

        @Override
        public T get() {
            ForgeConfigSpec owner = spec;
            if (owner == null || !owner.loaded) throw new IllegalStateException("Config not loaded yet: " + name());
            return current;
        }

        /** Changes the loaded value and saves the file. */
        public void set(T value) {
            // Here set writes the TOML file at once. In Forge, ConfigValue.set only changes the
            // in-memory config and cached value, and writing the file is a separate save() call.
            spec.update(this, value);
        }

        @SuppressWarnings("unchecked")
        private void store(Object checked) { current = (T) checked; }

        private String name() { return String.join(".", path); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    /** Accepts TOML integers only (a float such as 5.0 is the wrong type), within [min, max]. */
    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, comment, raw -> (raw instanceof Integer || raw instanceof Long
                    || raw instanceof Short || raw instanceof Byte) && ((Number) raw).longValue() >= min
                    && ((Number) raw).longValue() <= max ? ((Number) raw).intValue() : null);
        }
    }

    /** Accepts any TOML number within [min, max] (NaN is out of range). */
    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max, String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Number n && n.doubleValue() >= min
                    && n.doubleValue() <= max ? n.doubleValue() : null);
        }
    }

    /** Collects values in order; comment() applies to the next define or push only. */
    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> section = new ArrayList<>();
        private String pendingComment;

        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            String comment = takeComment(null);
            if (comment != null) sectionComments.put(List.copyOf(section), comment);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, min, max, takeComment("Range: " + min + " ~ " + max)));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max, takeComment("Range: " + min + " ~ " + max)));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, takeComment(null)));
        }

        public ConfigValue<String> define(String name, String defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue, takeComment(null), raw -> raw instanceof String s ? s : null));
        }

        /** A list whose elements must all pass the validator; otherwise the whole list goes back to the default. */
        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            // Here a single failing element sends the whole list back to the default, and an empty
            // list in the file is kept. Forge instead copies the list and removes the elements
            // that fail the validator. It uses the default only when the value is not a list or
            // the result is empty.
            Function<Object, List<? extends T>> checker = raw -> raw instanceof List<?> list
                    && list.stream().allMatch(elementValidator)
                    ? (List<? extends T>) Collections.unmodifiableList(new ArrayList<>(list)) : null;
            return add(new ConfigValue<>(path(name), defaultValue, takeComment(null), checker));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values), new LinkedHashMap<>(sectionComments));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return List.copyOf(path);
        }

        private String takeComment(String extra) {
            String comment = pendingComment;
            pendingComment = null;
            if (extra == null) return comment;
            return comment == null ? extra : comment + "\n" + extra;
        }
    }
}
