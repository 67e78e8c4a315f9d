// Stand-in for the Paper API (not the real one): an executor that also completes.
package org.bukkit.command;

public interface TabExecutor extends CommandExecutor, TabCompleter {
}
