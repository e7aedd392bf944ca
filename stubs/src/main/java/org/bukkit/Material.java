// Stand-in for the Bukkit API, not the real one: only the materials the plugin names, and STONE.
package org.bukkit;

public enum Material {
    STONE, COAL_ORE, IRON_ORE, GOLD_ORE, REDSTONE_ORE, GLOWING_REDSTONE_ORE, LAPIS_ORE, DIAMOND_ORE, EMERALD_ORE,
    DIAMOND, IRON_INGOT, GOLD_INGOT
}
