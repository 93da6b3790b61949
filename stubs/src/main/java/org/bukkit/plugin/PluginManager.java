package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the server's API: loads plug-ins, enables and disables them, and hands each event
 * to the listeners registered for its type.
 */
public class PluginManager {
    private final Server server;
    private final Map<Event.Type, List<Listener>> listeners = new EnumMap<Event.Type, List<Listener>>(Event.Type.class);

    public PluginManager(Server server) {
        this.server = server;
    }

    /**
     * Loads a plug-in from a jar or a classes folder: reads its plugin.yml, creates its main class
     * and gives it a data folder named after the plug-in beside that file.
     */
    public Plugin loadPlugin(File file) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
        // plugin.yml holds plain "key: value" lines, which Properties reads as they are.
        Properties description = new Properties();
        try(InputStream in = loader.findResource("plugin.yml").openStream()) {
            description.load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getProperty("main")).getDeclaredConstructor().newInstance();
        plugin.initialize(server, new File(file.getParentFile(), description.getProperty("name")));
        return plugin;
    }

    public void enablePlugin(Plugin plugin) {
        plugin.onEnable();
    }

    public void disablePlugin(Plugin plugin) {
        plugin.onDisable();
    }

    public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, Plugin plugin) {
        listeners.computeIfAbsent(type, t -> new ArrayList<Listener>()).add(listener);
    }

    /**
     * Calls the method named "on" and the event's name (onPlayerMove for a PlayerMoveEvent) of
     * each listener registered for the event's type.
     */
    public void callEvent(Event event) {
        String name = event.getClass().getSimpleName();
        for(Listener listener : listeners.getOrDefault(event.getType(), new ArrayList<Listener>())) {
            try {
                listener.getClass().getMethod("on" + name.substring(0, name.length() - "Event".length()), event.getClass()).invoke(listener, event);
            } catch(ReflectiveOperationException e) {
                throw new IllegalStateException(name + " could not be passed to " + listener, e);
            }
        }
    }
}
