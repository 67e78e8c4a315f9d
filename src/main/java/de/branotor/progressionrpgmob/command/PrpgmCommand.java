/*
 * Handles the admin-only /prpgm command and its tab completion. A call first passes a permission
 * check. With no arguments it prints usage. A two-word "<name> remove/remuve" form is routed to
 * removal before any other parsing, and everything else is dispatched on the lowercased first
 * word. Removal always despawns the set's mobs before deleting the set. Reload repeats the startup
 * load chain on the existing services.
 */
package de.branotor.progressionrpgmob.command;

import de.branotor.progressionrpgmob.Main;
import de.branotor.progressionrpgmob.config.ConfigService;
import de.branotor.progressionrpgmob.marker.SetManager;
import de.branotor.progressionrpgmob.mob.MobLeashService;
import de.branotor.progressionrpgmob.mob.SpawnService;
import de.branotor.progressionrpgmob.tool.ToolService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public final class PrpgmCommand implements TabExecutor {

    private final Main plugin;
    private final ConfigService cfg;
    private final SetManager sets;
    private final ToolService tool;
    private final SpawnService spawns;
    private final MobLeashService leash;

    public PrpgmCommand(Main plugin, ConfigService cfg, SetManager sets, ToolService tool, SpawnService spawns, MobLeashService leash) {
        this.plugin = plugin;
        this.cfg = cfg;
        this.sets = sets;
        this.tool = tool;
        this.spawns = spawns;
        this.leash = leash;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before anything else, so a sender without prpgm.admin does not even see the
        // usage list. Returning true keeps Bukkit from printing the command's usage message.
        if (!sender.hasPermission("prpgm.admin")) {
            sender.sendMessage(ChatColor.RED + "Keine Rechte. (prpgm.admin)");
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage(ChatColor.YELLOW + "/prpgm give tool");
            sender.sendMessage(ChatColor.YELLOW + "/prpgm edit <name>");
            sender.sendMessage(ChatColor.YELLOW + "/prpgm save <name>");
            sender.sendMessage(ChatColor.YELLOW + "/prpgm remove <name>");
            sender.sendMessage(ChatColor.YELLOW + "/prpgm <name> remuve   (alias)");
            sender.sendMessage(ChatColor.YELLOW + "/prpgm list");
            sender.sendMessage(ChatColor.YELLOW + "/prpgm reload");
            return true;
        }

        // Alias: /prpgm <name> remuve
        if (args.length == 2 && (args[1].equalsIgnoreCase("remuve") || args[1].equalsIgnoreCase("remove"))) {
            handleRemove(sender, args[0]);
            return true;
        }

        // Locale.ROOT keeps the lowercasing independent of the server's default locale, so
        // subcommand matching behaves the same everywhere.
        String sub = args[0].toLowerCase(Locale.ROOT);

        switch (sub) {
            case "give" -> {
                // Only a player can receive the tool item, so console senders are refused here.
                if (sender instanceof Player p) {
                    // Any words after "tool" are ignored.
                    if (args.length >= 2 && args[1].equalsIgnoreCase("tool")) {
                        tool.giveTool(p);
                        p.sendMessage(ChatColor.GREEN + "Marker-Tool gegeben.");
                    } else {
                        sender.sendMessage(ChatColor.YELLOW + "Nutze: /prpgm give tool");
                    }
                } else {
                    sender.sendMessage(ChatColor.RED + "Nur Spieler.");
                }
                return true;
            }

            case "edit" -> {
                if (sender instanceof Player p) {
                    if (args.length < 2) {
                        sender.sendMessage(ChatColor.YELLOW + "Nutze: /prpgm edit <name>");
                        return true;
                    }
                    String name = args[1];
                    // The set name is passed exactly as typed, with no case normalization.
                    sets.editSet(p, name);
                    p.sendMessage(ChatColor.AQUA + "EDIT aktiviert: " + name + " (Marker sichtbar, kein Spawn für dieses Set)");
                } else {
                    sender.sendMessage(ChatColor.RED + "Nur Spieler.");
                }
                return true;
            }

            case "save" -> {
                // Unlike give and edit, save needs no player, so it also works from the console.
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.YELLOW + "Nutze: /prpgm save <name>");
                    return true;
                }
                String name = args[1];
                sets.saveSetActive(name);
                sender.sendMessage(ChatColor.GREEN + "ACTIVE: " + name + " (Marker versteckt, Spawn aktiv)");
                return true;
            }

            case "remove", "remuve" -> {
                // A form such as /prpgm remove goblins arrives here because the alias check only
                // fires when the second word is itself remove or remuve. A bare /prpgm remove gets
                // the usage line instead.
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.YELLOW + "Nutze: /prpgm remove <name>");
                    return true;
                }
                handleRemove(sender, args[1]);
                return true;
            }

            case "list" -> {
                sender.sendMessage(ChatColor.GOLD + "Sets:");
                // Prints each set's name, its status value and its marker count.
                for (SetManager.MobSet s : sets.allSets()) {
                    sender.sendMessage(ChatColor.YELLOW + "- " + s.name + ChatColor.GRAY + " [" + s.status + "] " + ChatColor.DARK_GRAY + "(" + s.markers.size() + " Marker)");
                }
                return true;
            }

            // Repeats the startup sequence but copies no default resources, so a file deleted from
            // the data folder is not recreated. start is called again on the already running spawn
            // and leash services.
            case "reload" -> {
                cfg.reloadAll();
                sets.loadAll();
                sets.applyWorldStateFromSetStatus();
                spawns.start();
                leash.start();
                sender.sendMessage(ChatColor.GREEN + "Reload OK (config.yml, mobs.yml, ausruestung.yml, eigenschaften.yml, sets/)");
                return true;
            }

            default -> {
                sender.sendMessage(ChatColor.RED + "Unbekannt. Nutze /prpgm");
                return true;
            }
        }
    }

    private void handleRemove(CommandSender sender, String name) {
        // Remove existing mobs for this set, then delete set
        int removedMobs = spawns.removeMobsForSet(name);
        boolean ok = sets.deleteSet(name);
        if (ok) {
            sender.sendMessage(ChatColor.GREEN + "Set gelöscht: " + name + ChatColor.GRAY + " (Mobs entfernt: " + removedMobs + ")");
        } else {
            sender.sendMessage(ChatColor.RED + "Set nicht gefunden: " + name);
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Without the permission no suggestions are offered, so the subcommand names stay hidden.
        if (!sender.hasPermission("prpgm.admin")) return List.of();

        if (args.length == 1) {
            // Both spellings of remove are offered so that either one completes.
            return startsWith(args[0], List.of("give", "edit", "save", "remove", "remuve", "list", "reload"));
        }
        if (args.length == 2) {
            String sub = args[0].toLowerCase(Locale.ROOT);
            if (sub.equals("give")) return startsWith(args[1], List.of("tool"));
            // For set-related subcommands, the second argument completes against the names of the
            // currently loaded sets.
            if (sub.equals("edit") || sub.equals("save") || sub.equals("remove") || sub.equals("remuve")) {
                List<String> names = new ArrayList<>();
                for (SetManager.MobSet s : sets.allSets()) names.add(s.name);
                return startsWith(args[1], names);
            }
        }
        return List.of();
    }

    /**
     * A case-insensitive prefix filter that keeps the options' original casing, and a null token
     * matches every option. For example, the token "Re" against the subcommand list yields remove,
     * remuve and reload.
     */
    private List<String> startsWith(String token, List<String> options) {
        String t = token == null ? "" : token.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String o : options) {
            if (o.toLowerCase(Locale.ROOT).startsWith(t)) out.add(o);
        }
        return out;
    }
}
