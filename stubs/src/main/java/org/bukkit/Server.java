package org.bukkit;

import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for the server's API: the server that loads plug-ins and hands them events.
 */
public class Server {
    private final PluginManager pluginManager = new PluginManager(this);

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
