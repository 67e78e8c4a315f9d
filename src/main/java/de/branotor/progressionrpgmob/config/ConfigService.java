/*
 * Reads config.yml and four extra YAML files, then parses mob definitions, equipment, boolean
 * properties and drop profiles into unmodifiable maps. reloadAll replaces all of these as a whole
 * each time it runs. Equipment and properties are read only for keys that parsed successfully as
 * mobs, so parseMobs must run first. Drop profiles are keyed in lowercase and fall back to a
 * default profile. The config.yml getters read live values with built-in defaults on every call,
 * so nothing from that file is cached here.
 */
package de.branotor.progressionrpgmob.config;

import de.branotor.progressionrpgmob.Main;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;

public final class ConfigService {

    private final Main plugin;

    // files
    private YamlConfiguration mobsCfg;
    /**
     * The raw file contents are read only during the parse step that follows each load.
     */
    private YamlConfiguration equipCfg;
    private YamlConfiguration propsCfg;
    private YamlConfiguration dropsCfg;

    // parsed data
    public record MobDef(String key, EntityType type, Material marker, Integer maxPerMarker) {}
    /**
     * A null slot means the key was missing, blank, literally "null" or not a valid material name.
     */
    public record EquipDef(Material helmet, Material chestplate, Material leggings, Material boots, Material weapon, Material offhand) {}
    public record BoolProps(boolean baby, boolean glowing, boolean silent, boolean ai, boolean invulnerable, boolean persistent, boolean canPickupItems) {}

    /** Non-negative int range; min and max are swapped if given in reverse order. */
    public record IntRange(int min, int max) {
        /**
         * Negatives are clamped before the swap. For example, IntRange(7, 2) becomes (2, 7), and
         * IntRange(5, -1) first becomes (5, 0) and then (0, 5).
         */
        public IntRange { if (min < 0) min = 0; if (max < 0) max = 0; if (max < min) { int t=min; min=max; max=t; } }
    }

    public record DropEntry(Material material, int min, int max, double chance) {
        /**
         * Normalizes the same way as IntRange and also clamps chance into 0..1. For example,
         * (IRON_INGOT, 4, 1, 1.5) becomes min 1, max 4, chance 1.0. A null material throws.
         */
        public DropEntry { if (material == null) throw new IllegalArgumentException("material"); if (min < 0) min = 0; if (max < 0) max = 0; if (max < min) { int t=min; min=max; max=t; } if (chance < 0) chance = 0; if (chance > 1) chance = 1; }
    }

    public record MobDropProfile(IntRange coins, List<DropEntry> drops) {
        /**
         * Null inputs are replaced by zero coins and an empty drop list.
         */
        public MobDropProfile { if (coins == null) coins = new IntRange(0,0); if (drops == null) drops = List.of(); }
    }

    /**
     * The empty defaults mean accessors called before the first reloadAll return empty collections
     * rather than null.
     */
    private List<String> mobOrder = List.of();
    private Map<String, MobDef> mobs = Map.of();
    private Map<String, EquipDef> equips = Map.of();
    private Map<String, BoolProps> props = Map.of();

    // mobdrop.yml profiles
    private MobDropProfile defaultDropProfile = new MobDropProfile(new IntRange(0,0), List.of());
    private Map<String, MobDropProfile> dropProfiles = Map.of();

    public ConfigService(Main plugin) {
        this.plugin = plugin;
    }

    public void reloadAll() {
        // Refreshes config.yml, which the convenience getters below read on every call.
        plugin.reloadConfig();

        // YamlConfiguration.loadConfiguration returns an empty configuration for a missing or
        // unreadable file instead of throwing, so later parsing sees absent sections.
        mobsCfg = loadYaml(new File(plugin.getDataFolder(), "mobs.yml"));
        equipCfg = loadYaml(new File(plugin.getDataFolder(), "ausruestung.yml"));
        propsCfg = loadYaml(new File(plugin.getDataFolder(), "eigenschaften.yml"));
        dropsCfg = loadYaml(new File(plugin.getDataFolder(), "mobdrop.yml"));

        // The order matters: parseEquips and parseProps iterate the mob keys that parseMobs has
        // just produced.
        parseMobs();
        parseEquips();
        parseProps();
        parseDrops();
    }

    private YamlConfiguration loadYaml(File file) {
        return YamlConfiguration.loadConfiguration(file);
    }

    private void parseMobs() {
        ConfigurationSection sec = mobsCfg.getConfigurationSection("mobs");
        if (sec == null) {
            plugin.getLogger().warning("mobs.yml: missing 'mobs:' section");
            mobOrder = List.of();
            mobs = Map.of();
            return;
        }

        // mobOrder keeps every key under mobs:, including entries skipped below, so a key from
        // mobOrder can return null from mob(key).
        List<String> order = new ArrayList<>(sec.getKeys(false));
        Map<String, MobDef> defs = new LinkedHashMap<>();

        for (String key : order) {
            ConfigurationSection m = sec.getConfigurationSection(key);
            if (m == null) continue;

            // A missing type or marker yields a name that valueOf rejects, so the entry is logged
            // and skipped.
            String typeStr = m.getString("type", "").trim().toUpperCase(Locale.ROOT);
            String markerStr = m.getString("marker", "").trim().toUpperCase(Locale.ROOT);

            EntityType type;
            try {
                type = EntityType.valueOf(typeStr);
            } catch (Exception ex) {
                plugin.getLogger().warning("mobs.yml: invalid type for '" + key + "': " + typeStr);
                continue;
            }

            Material marker;
            try {
                marker = Material.valueOf(markerStr);
            } catch (Exception ex) {
                plugin.getLogger().warning("mobs.yml: invalid marker for '" + key + "': " + markerStr);
                continue;
            }

            // A null value means the global spawn.max-per-marker applies. A negative or
            // non-numeric value reads as -1 and is treated as absent, while 0 is kept as an
            // explicit override.
            Integer maxPerMarker = null;
            if (m.contains("max-per-marker")) {
                int v = m.getInt("max-per-marker", -1);
                if (v >= 0) maxPerMarker = v;
            }

            defs.put(key, new MobDef(key, type, marker, maxPerMarker));
        }

        this.mobOrder = List.copyOf(order);
        // The LinkedHashMap preserves the file order of the valid entries.
        this.mobs = Collections.unmodifiableMap(defs);
    }

    private void parseEquips() {
        Map<String, EquipDef> out = new HashMap<>();
        // Sections are matched to mob keys case-sensitively, unlike the drop profile lookup. A mob
        // without a section simply has no equipment entry.
        for (String key : mobs.keySet()) {
            ConfigurationSection s = equipCfg.getConfigurationSection(key);
            if (s == null) continue;

            out.put(key, new EquipDef(
                    matOrNull(s.getString("helmet")),
                    matOrNull(s.getString("chestplate")),
                    matOrNull(s.getString("leggings")),
                    matOrNull(s.getString("boots")),
                    matOrNull(s.getString("weapon")),
                    matOrNull(s.getString("offhand"))
            ));
        }
        this.equips = Collections.unmodifiableMap(out);
    }

    private void parseProps() {
        Map<String, BoolProps> out = new HashMap<>();
        for (String key : mobs.keySet()) {
            ConfigurationSection s = propsCfg.getConfigurationSection(key);
            if (s == null) continue;

            // missing keys default to false, except ai and persistent which default to true
            out.put(key, new BoolProps(
                    s.getBoolean("baby", false),
                    s.getBoolean("glowing", false),
                    s.getBoolean("silent", false),
                    s.getBoolean("ai", true),
                    s.getBoolean("invulnerable", false),
                    s.getBoolean("persistent", true),
                    s.getBoolean("can_pickup_items", false)
            ));
        }
        // Only mobs with a section in eigenschaften.yml get an entry, so props(key) returns null
        // for the others rather than the defaults above.
        this.props = Collections.unmodifiableMap(out);
    }

    private void parseDrops() {
        ConfigurationSection root = dropsCfg.getConfigurationSection("mobdrops");
        if (root == null) {
            plugin.getLogger().warning("mobdrop.yml: missing 'mobdrops:' section");
            this.defaultDropProfile = new MobDropProfile(new IntRange(0,0), List.of());
            this.dropProfiles = Map.of();
            return;
        }

        // default profile
        MobDropProfile def = parseDropProfile(root.getConfigurationSection("default"));

        // per-mob overrides
        Map<String, MobDropProfile> out = new HashMap<>();
        // Override keys are lowercased so that dropProfile lookups ignore case. If two keys differ
        // only in case, whichever comes later in the iteration overwrites the earlier one.
        for (String key : root.getKeys(false)) {
            // The skip ignores case, but the default section itself is fetched by its exact
            // lowercase name. A key such as "Default" is therefore neither an override nor the
            // default profile.
            if (key.equalsIgnoreCase("default")) continue;
            ConfigurationSection s = root.getConfigurationSection(key);
            if (s == null) continue;
            out.put(key.toLowerCase(Locale.ROOT), parseDropProfile(s));
        }

        // Both fields are assigned only after parsing has finished.
        this.defaultDropProfile = def;
        this.dropProfiles = Collections.unmodifiableMap(out);
    }

    private MobDropProfile parseDropProfile(ConfigurationSection sec) {
        // A missing section yields zero coins and no drops.
        if (sec == null) return new MobDropProfile(new IntRange(0,0), List.of());

        // Dotted paths read the nested values, e.g. coins: {min: 2, max: 5} gives the range 2..5.
        int cMin = sec.getInt("coins.min", 0);
        int cMax = sec.getInt("coins.max", 0);
        IntRange coins = new IntRange(cMin, cMax);

        List<DropEntry> drops = new ArrayList<>();
        List<Map<?, ?>> list = sec.getMapList("drops");
        if (list != null) {
            for (Map<?, ?> m : list) {
                if (m == null) continue;

                String matStr = Objects.toString(m.get("material"), "").trim();
                // Blank or literally "null" materials are skipped without a warning.
                if (matStr.isEmpty() || matStr.equalsIgnoreCase("null")) continue;

                Material mat;
                try { mat = Material.valueOf(matStr.toUpperCase(Locale.ROOT)); }
                catch (Exception ex) {
                    plugin.getLogger().warning("mobdrop.yml: invalid material: " + matStr);
                    continue;
                }

                // The defaults make a bare entry drop exactly one item at full chance. For
                // example, {material: bone} gives 1..1 at chance 1.0, and {material: bone, min: 3}
                // gives 3..3.
                int min = intFrom(m.get("min"), 1);
                int max = intFrom(m.get("max"), min);
                double chance = doubleFrom(m.get("chance"), 1.0);

                try {
                    drops.add(new DropEntry(mat, min, max, chance));
                } catch (Exception ignored) { }
            }
        }

        // The copied list leaves the stored profile's drops immutable.
        return new MobDropProfile(coins, List.copyOf(drops));
    }

    /**
     * Numbers are truncated by intValue, so 2.9 becomes 2. Other values are parsed as text, and
     * anything unparsable falls back to def.
     */
    private int intFrom(Object o, int def) {
        if (o == null) return def;
        try {
            if (o instanceof Number n) return n.intValue();
            return Integer.parseInt(String.valueOf(o).trim());
        } catch (Exception ignored) { return def; }
    }

    private double doubleFrom(Object o, double def) {
        if (o == null) return def;
        try {
            if (o instanceof Number n) return n.doubleValue();
            return Double.parseDouble(String.valueOf(o).trim());
        } catch (Exception ignored) { return def; }
    }

    /**
     * Returns null for a null, blank or literally "null" string and for an unknown material name.
     * No warning is logged.
     */
    private Material matOrNull(String s) {
        if (s == null) return null;
        String t = s.trim();
        if (t.isEmpty() || t.equalsIgnoreCase("null")) return null;
        try {
            return Material.valueOf(t.toUpperCase(Locale.ROOT));
        } catch (Exception ignored) {
            return null;
        }
    }

    // ----------------------------
    // Accessors
    // ----------------------------

    public List<String> mobOrder() { return mobOrder; }
    public Map<String, MobDef> mobs() { return mobs; }
    /**
     * Returns null for unknown keys or entries that failed to parse.
     */
    public MobDef mob(String key) { return mobs.get(key); }

    public Map<String, EquipDef> equips() { return equips; }
    public EquipDef equip(String key) { return equips.get(key); }

    public Map<String, BoolProps> props() { return props; }
    public BoolProps props(String key) { return props.get(key); }

    /**
     * The lookup ignores case; for example, "Zombie_Boss" matches the override key zombie_boss. A
     * null or unknown key gets the default profile.
     */
    public MobDropProfile dropProfile(String mobKey) {
        if (mobKey == null) return defaultDropProfile;
        return dropProfiles.getOrDefault(mobKey.toLowerCase(Locale.ROOT), defaultDropProfile);
    }

    // config.yml convenience
    public int spawnIntervalTicks() { return plugin.getConfig().getInt("spawn.interval-ticks", 40); }
    public int spawnMaxPerRun() { return plugin.getConfig().getInt("spawn.max-spawns-per-run", 50); }
    public int spawnMaxPerMarkerGlobal() { return plugin.getConfig().getInt("spawn.max-per-marker", 1); }
    public double spawnCheckRadius() { return plugin.getConfig().getDouble("spawn.check-radius", 8.0); }
    public double spawnYOffset() { return plugin.getConfig().getDouble("spawn.y-offset", 1.0); }
    public boolean spawnOnlyWhenPlayerNearby() { return plugin.getConfig().getBoolean("spawn.only-when-player-nearby", true); }
    public double spawnRequirePlayerWithin() { return plugin.getConfig().getDouble("spawn.require-player-within", 24.0); }

    public double movementRadius() { return plugin.getConfig().getDouble("movement.radius", 5.0); }
    public int movementCheckIntervalTicks() { return plugin.getConfig().getInt("movement.check-interval-ticks", 10); }
    public boolean movementTeleportBack() { return plugin.getConfig().getBoolean("movement.teleport-back", false); }

    // Movement edge handling (optional config.yml keys)
    public String movementEdgeBehaviour() { return plugin.getConfig().getString("movement.edge-behaviour", "TELEPORT"); }
    public int movementRedirectDelayTicks() { return plugin.getConfig().getInt("movement.redirect-delay-ticks", 20); }
    public boolean movementPauseAiDuringRedirect() { return plugin.getConfig().getBoolean("movement.pause-ai-during-redirect", true); }

    /**  per-mob override -> global config fallback  */
    public int mobMaxPerMarker(String mobKey) {
        MobDef d = mob(mobKey);
        if (d != null && d.maxPerMarker() != null) return d.maxPerMarker();
        return Math.max(0, spawnMaxPerMarkerGlobal());
    }

    /**
     * The ampersand color codes are returned untranslated.
     */
    public String toolName() { return plugin.getConfig().getString("tool.name", "&6RPG Marker Tool"); }
    /**
     * getStringList returns an empty list when tool.lore is missing.
     */
    public List<String> toolLore() { return plugin.getConfig().getStringList("tool.lore"); }
    public int toolCustomModelData() { return plugin.getConfig().getInt("tool.custom-model-data", 0); }
}
