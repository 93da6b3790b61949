package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the server's API: the class that a plug-in's main class extends; the server hands
 * it the server and its data folder after creating it.
 */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private File dataFolder;

    public final void initialize(Server server, File dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }
}
