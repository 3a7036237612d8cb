// Stand-in for the Bukkit API: a plugin, described by the plugin.yml beside its class.
package org.bukkit.plugin.java;

import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {
	private final Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
	private final Map<?, Command> commands = Maps.toMap(((Map<?, ?>) description.get("commands")).keySet(),
			name -> new Command());
	private final File configFile = new File("plugins/" + description.get("name"), "config.yml");

	// Null unless plugin.yml declares the command.
	public Command getCommand(String name) {
		return commands.get(name);
	}

	// Copies the jar's config.yml to plugins/<name>/config.yml when that is absent.
	public void saveDefaultConfig() {
		try {
			if (!configFile.exists()) {
				configFile.getParentFile().mkdirs();
				Files.copy(getClass().getResourceAsStream("/config.yml"), configFile.toPath());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// Reads plugins/<name>/config.yml.
	public FileConfiguration getConfig() {
		// Unlike Bukkit, which caches the config until reloadConfig and fills gaps from the jar's
		// defaults, this stub reads the file afresh on every call and throws when it is missing.
		try (FileReader reader = new FileReader(configFile)) {
			return new FileConfiguration(new Yaml().load(reader));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
