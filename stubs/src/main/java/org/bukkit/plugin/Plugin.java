// Stand-in for the Paper API (not the real one): a loaded plugin.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
