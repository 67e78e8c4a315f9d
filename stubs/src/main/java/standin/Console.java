// Stand-in for the Paper server's console (not the real one): reads one action a line from standard
// input and prints what comes back. The lines:
//   /<command> <args>           the player types a command      <command> <args>   the console types one
//   tab <command> <args>        the player's tab completion     op | deop          operator status
//   hold <MATERIAL> | hand      hold a plain item / show it     right|left X Y Z   click a block
//   break X Y Z                 break a block                   place X Y Z DATA   place a block (OAK_LOG[axis=x])
//   block X Y Z                 show a block                    tp X Y Z           move the player
//   load CX CZ | unload CX CZ   a chunk loads or unloads        tick N             run N server ticks
//   entities                    list the entities               move ID X Y Z      a mob walks there
//   target ID                   a mob tries to target the player
//   kill ID                     a mob dies                      stop               disable and end
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public final class Console {
    public final Server server;

    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { server.print(message); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    };

    private Console(Server server) { this.server = server; }

    /** Starts a server in root and loads the plugin that the loader holds; the tests start it the same way. */
    public static Console start(File root, ClassLoader loader) throws Exception {
        Console c = new Console(new Server(root));
        c.server.load(loader);
        return c;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar paper-standin.jar <plugin jar>");
            System.exit(2);
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Console.class.getClassLoader());
        Console c = start(new File("."), loader);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !c.server.isStopped() && (line = in.readLine()) != null; ) c.handle(line);
        if (!c.server.isStopped()) c.server.stop();
    }

    /** Runs one line and returns what it printed. */
    public String handle(String line) {
        server.drain();
        try {
            run(line.stripLeading());
        } catch (RuntimeException ex) {
            server.print("Error: " + ex);
            ex.printStackTrace();
        }
        return server.drain();
    }

    private void run(String line) {
        if (line.isBlank()) return;
        if (line.startsWith("/")) {
            server.dispatch(server.player, line.substring(1));
            return;
        }
        if (line.startsWith("tab ")) {
            server.print(String.valueOf(server.tabComplete(server.player, line.substring(4))));
            return;
        }
        String[] a = line.trim().split("\\s+");
        Player p = server.player;
        World w = server.world;
        switch (a[0]) {
            case "op", "deop" -> p.setOp(a[0].equals("op"));
            case "hold" -> {
                Material m = Material.valueOf(a[1].toUpperCase(Locale.ROOT));
                p.getInventory().setItemInMainHand(m.isAir() ? null : new ItemStack(m));
            }
            case "hand" -> server.print("hand: " + p.getInventory().getItemInMainHand());
            case "right", "left" -> call(new PlayerInteractEvent(p, a[0].equals("right") ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK,
                    p.getInventory().getItemInMainHand(), block(a)));
            case "break" -> {
                BlockBreakEvent e = call(new BlockBreakEvent(block(a), p));
                if (!e.isCancelled()) e.getBlock().setType(Material.AIR, true);
                server.print(e.isCancelled() ? "break cancelled" : "broken");
            }
            case "place" -> {
                BlockData data = Bukkit.createBlockData(a[4]);
                BlockPlaceEvent e = call(new BlockPlaceEvent(block(a), p));
                if (!e.isCancelled()) e.getBlock().setBlockData(data, true);
                server.print(e.isCancelled() ? "place cancelled" : "placed");
            }
            case "block" -> {
                BlockData data = block(a).getBlockData();
                server.print("block: " + data.getMaterial() + " " + data.getAsString());
            }
            case "tp" -> p.teleport(location(a, 1));
            case "load" -> w.getChunkAt(Integer.parseInt(a[1]), Integer.parseInt(a[2])).load();
            case "unload" -> w.setChunkLoaded(Integer.parseInt(a[1]), Integer.parseInt(a[2]), false);
            case "tick" -> server.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "entities" -> w.getEntities().forEach(e -> server.print(describe(e)));
            case "move" -> entity(a[1]).teleport(location(a, 2));
            case "target" -> {
                Mob mob = (Mob) entity(a[1]);
                EntityTargetLivingEntityEvent e = call(new EntityTargetLivingEntityEvent(mob, p));
                if (!e.isCancelled()) mob.setTarget(p);
                server.print(e.isCancelled() ? "target cancelled" : "target set");
            }
            case "kill" -> kill((LivingEntity) entity(a[1]));
            case "stop" -> server.stop();
            default -> server.dispatch(console, line.trim());
        }
    }

    private <T extends Event> T call(T event) {
        server.pluginManager.callEvent(event);
        return event;
    }

    private void kill(LivingEntity le) {
        List<ItemStack> drops = new ArrayList<>();
        switch (le.getType()) {
            case ZOMBIE -> drops.add(new ItemStack(Material.ROTTEN_FLESH));
            case SKELETON -> drops.add(new ItemStack(Material.BONE));
            default -> {}
        }
        List<Entity> before = le.getWorld().getEntities();
        call(new EntityDeathEvent(le, drops));
        drops.forEach(d -> le.getWorld().dropItemNaturally(le.getLocation(), d));
        le.remove();
        List<String> dropped = new ArrayList<>();
        for (Entity e : le.getWorld().getEntities()) if (e instanceof Item it && !before.contains(e)) dropped.add(it.getItemStack().toString());
        server.print("dropped: " + dropped);
    }

    private Block block(String[] a) {
        return server.world.getBlockAt(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    private Location location(String[] a, int from) {
        return new Location(server.world, Double.parseDouble(a[from]), Double.parseDouble(a[from + 1]), Double.parseDouble(a[from + 2]));
    }

    private Entity entity(String id) {
        for (Entity e : server.world.getEntities()) if (String.valueOf(e.getEntityId()).equals(id.replace("#", ""))) return e;
        throw new IllegalArgumentException("no entity " + id);
    }

    private static String describe(Entity e) {
        String s = "#" + e.getEntityId() + " " + e.getType() + " " + e.getLocation();
        if (e instanceof Item it) return s + " " + it.getItemStack();
        if (!e.getPersistentDataContainer().getKeys().isEmpty()) s += " tags=" + e.getPersistentDataContainer();
        if (e instanceof LivingEntity le && !(e instanceof Player)) {
            s += " equipment=" + le.getEquipment() + " ai=" + le.hasAI() + " glowing=" + le.isGlowing() + " silent=" + le.isSilent()
                    + " invulnerable=" + le.isInvulnerable() + " persistent=" + !le.getRemoveWhenFarAway() + " pickup=" + le.getCanPickupItems();
        }
        if (e instanceof Ageable ag) s += " baby=" + !ag.isAdult();
        if (e instanceof Mob mob && mob.getTarget() != null) s += " target=" + mob.getTarget().getType();
        return s;
    }
}
