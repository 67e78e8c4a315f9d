// Stand-in for the Paper API (not the real one): an event that a handler can cancel.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
