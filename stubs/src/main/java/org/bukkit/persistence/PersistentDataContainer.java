// Stand-in for the Paper API (not the real one): values stored on an entity or item under namespaced keys.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, value); }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return type.getComplexType().isInstance(values.get(key)); }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        return type.getComplexType().isInstance(v) ? type.getComplexType().cast(v) : null;
    }

    public Set<NamespacedKey> getKeys() { return values.keySet(); }

    @Override
    public String toString() { return values.toString(); }
}
