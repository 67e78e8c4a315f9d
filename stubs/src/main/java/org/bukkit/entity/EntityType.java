// Stand-in for the Paper API (not the real one): the entity types that the plugin and its default files use.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE, SKELETON, PLAYER, ITEM
}
