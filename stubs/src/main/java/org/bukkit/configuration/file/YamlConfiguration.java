// Stand-in for the Paper API (not the real one): a FileConfiguration in YAML, on SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

import standin.Server;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration() { super(new LinkedHashMap<>()); }

    /** An empty configuration, with a logged error, for a missing or broken file. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object root = new Yaml().load(r);
            if (root instanceof Map<?, ?> m) c.map.putAll((Map<String, Object>) stringKeys(m));
            else if (root != null) throw new IOException("top level is not a map");
        } catch (Exception ex) {
            Server.get().log("ERROR", "Cannot load " + file + ": " + ex);
        }
        return c;
    }

    /** YAML allows keys such as 1 or true; paths are strings, so every map key becomes one. */
    private static Object stringKeys(Object o) {
        if (o instanceof Map<?, ?> m) {
            Map<String, Object> out = new LinkedHashMap<>();
            m.forEach((k, v) -> out.put(String.valueOf(k), stringKeys(v)));
            return out;
        }
        if (o instanceof List<?> l) {
            List<Object> out = new ArrayList<>();
            for (Object v : l) out.add(stringKeys(v));
            return out;
        }
        return o;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions opts = new DumperOptions();
        opts.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(opts).dump(map, w);
        }
    }
}
