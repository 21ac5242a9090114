// Stand-in for the Bukkit API, used to run the plug-in here; not the real server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {

    private Server server;
    private File dataFolder;
    private URLClassLoader classLoader;
    private FileConfiguration config;

    /** Called by the server that loaded the plug-in, before onEnable. */
    public final void init(Server server, File dataFolder, URLClassLoader classLoader) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
    }

    public void onEnable() {
    }

    public Server getServer() {
        return server;
    }

    /** plugins/&lt;name&gt;/config.yml, read on the first call. */
    public FileConfiguration getConfig() {
        if (config == null)
            config = FileConfiguration.load(new File(dataFolder, "config.yml"));
        return config;
    }

    /** Copies config.yml out of the plug-in's jar into its data folder when it is not there yet. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists())
            return;
        file.getParentFile().mkdirs();
        try (InputStream in = classLoader.findResource("config.yml").openStream()) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
