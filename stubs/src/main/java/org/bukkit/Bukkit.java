// Stand-in for the Bukkit API, not the real one: it reaches the stand-in server that standin.Server sets.
package org.bukkit;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {

    private static PluginManager pluginManager;
    private static Map<String, ? extends Player> players;

    public static void setServer(PluginManager serverPluginManager, Map<String, ? extends Player> onlinePlayers) {
        pluginManager = serverPluginManager;
        players = onlinePlayers;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    /** The online player of exactly that name, or null. */
    public static Player getPlayerExact(String name) {
        return players.get(name);
    }
}
