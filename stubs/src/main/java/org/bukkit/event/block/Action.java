// Stand-in for the Paper API (not the real one): the kinds of click of a PlayerInteractEvent.
package org.bukkit.event.block;

public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK
}
