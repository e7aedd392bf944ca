// Stand-in for the Bukkit API, not the real one.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    /** Subscribes each @EventHandler method of the listener to the events of its parameter's type. */
    void registerEvents(Listener listener, Plugin plugin);
}
