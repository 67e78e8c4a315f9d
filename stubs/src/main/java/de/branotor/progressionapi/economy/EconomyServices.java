// Stand-in for the ProgressionEconomy plugin's API (not the real one): where the economy is found.
package de.branotor.progressionapi.economy;

import java.util.Optional;

public final class EconomyServices {
    private static EconomyApi api;

    private EconomyServices() {}

    /** Empty while no economy is registered. */
    public static Optional<EconomyApi> get() { return Optional.ofNullable(api); }

    /** Registers the economy; null takes it away again. */
    public static void register(EconomyApi economy) { api = economy; }
}
