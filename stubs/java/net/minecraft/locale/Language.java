// Stand-in for Minecraft 1.20.1 (not the real game): en_us translations read from assets/<ns>/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.fml.loading.ClasspathResources;

public final class Language {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s");
    private static Language instance;
    private final Map<String, String> translations = new HashMap<>();

    private Language() {
        for (ClasspathResources.Resource file : ClasspathResources.list("assets/", "/lang/en_us.json")) {
            try (Reader reader = new InputStreamReader(file.url().openStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                json.entrySet().forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file.path(), e);
            }
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    /** The translation with %s / %1$s filled in; the key itself when there is none. */
    public String format(String key, Object[] args) {
        String pattern = translations.get(key);
        if (pattern == null) return key;
        // Only %s and %n$s are replaced; the game also turns %% into one percent sign, which this
        // stub leaves as written.
        Matcher matcher = ARGUMENT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
            matcher.appendReplacement(out, Matcher.quoteReplacement(index < args.length ? String.valueOf(args[index]) : ""));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
