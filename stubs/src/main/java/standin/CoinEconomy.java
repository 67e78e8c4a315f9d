// Stand-in for the ProgressionEconomy plugin (not the real one): an enabled economy whose coin is a
// gold nugget carrying its value in its name.
package standin;

import java.util.Optional;

import de.branotor.progressionapi.economy.EconomyApi;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class CoinEconomy implements EconomyApi {
    @Override
    public boolean isEnabled() { return true; }

    @Override
    public Optional<ItemStack> mintCoinForDrop(int value) {
        if (value <= 0) return Optional.empty();
        ItemStack coin = new ItemStack(Material.GOLD_NUGGET);
        ItemMeta meta = coin.getItemMeta();
        meta.setDisplayName("Coin " + value);
        coin.setItemMeta(meta);
        return Optional.of(coin);
    }
}
