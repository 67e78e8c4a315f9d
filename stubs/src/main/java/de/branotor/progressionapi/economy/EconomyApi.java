// Stand-in for the ProgressionEconomy plugin's API (not the real one): what a drop needs of the economy.
package de.branotor.progressionapi.economy;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;

public interface EconomyApi {
    boolean isEnabled();

    /** A coin item worth the given value, or empty when none can be minted. */
    Optional<ItemStack> mintCoinForDrop(int value);
}
