// Stand-in for the Bukkit API, used to run the plug-in here; not the real server.
// It loads a plug-in jar as a server does and holds the managers the plug-in asks for.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.jar.JarFile;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();

    /** A server run in the given folder, with Vault's Permission service registered. */
    public Server(File folder) {
        this.folder = folder;
        servicesManager.register(Permission.class, new Permission());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    /** Reads plugin.yml from the jar, creates its main class over the jar and enables it. */
    public void loadPlugin(File jar) throws Exception {
        Map<String, Object> description;
        try (JarFile file = new JarFile(jar); InputStream in = file.getInputStream(file.getEntry("plugin.yml"))) {
            description = new Yaml().load(in);
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.get("name")), loader);
        plugin.onEnable();
    }
}
