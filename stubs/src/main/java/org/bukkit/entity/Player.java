// Stand-in for the Paper API (not the real one): the stand-in server's one player. Operators have
// every permission, the others none (prpgm.admin defaults to op).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

import standin.Server;

public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean op = true;

    public Player(int id, String name, Location location) {
        super(id, EntityType.PLAYER, location);
        this.name = name;
    }

    @Override
    public String getName() { return name; }

    @Override
    public void sendMessage(String message) { Server.get().print(message); }

    @Override
    public boolean hasPermission(String permission) { return op; }

    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public PlayerInventory getInventory() { return inventory; }
}
