// Stand-in for the Paper API (not the real one): only the spawn reasons, which World.spawnEntity takes.
package org.bukkit.event.entity;

public final class CreatureSpawnEvent {
    private CreatureSpawnEvent() {}

    public enum SpawnReason { CUSTOM }
}
