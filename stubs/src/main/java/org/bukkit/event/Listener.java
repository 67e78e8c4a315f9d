// Stand-in for the Paper API (not the real one): a class whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
