// Stand-in for the Paper API (not the real one): a view of one map of a YAML tree, read and
// written by dotted paths, keys in file order.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> map;

    public ConfigurationSection(Map<String, Object> map) { this.map = map; }

    @SuppressWarnings("unchecked")
    public Object get(String path) {
        Map<String, Object> m = map;
        // An empty path is looked up as a key; Bukkit returns the section itself.
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(m.get(parts[i]) instanceof Map<?, ?> next)) return null;
            m = (Map<String, Object>) next;
        }
        return m.get(parts[parts.length - 1]);
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> m = map;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(m.get(parts[i]) instanceof Map<?, ?>)) m.put(parts[i], new LinkedHashMap<String, Object>());
            m = (Map<String, Object>) m.get(parts[i]);
        }
        if (value == null) m.remove(parts[parts.length - 1]);
        else m.put(parts[parts.length - 1], value);
    }

    /** The keys of this section alone; the stand-in does not walk deeper. */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }

    public boolean contains(String path) { return get(path) != null; }

    /**
     * With no defaults here, a missing path gives null; Bukkit would use the configuration's
     * default.
     */
    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object v = get(path);
        return v == null || v instanceof Map || v instanceof List ? def : String.valueOf(v);
    }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Nested lists are kept as text here; Bukkit keeps only strings and primitive wrappers.
        if (get(path) instanceof List<?> list) for (Object o : list) if (o != null && !(o instanceof Map)) out.add(String.valueOf(o));
        return out;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) for (Object o : list) if (o instanceof Map<?, ?> m) out.add(m);
        return out;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> m ? new ConfigurationSection((Map<String, Object>) m) : null;
    }
}
