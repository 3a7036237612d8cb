// Stand-in for the Bukkit API: the stand-in server's players and plugin manager.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

import stubs.Server;

public final class Bukkit {

	public static Player getPlayer(UUID uuid) {
		return Server.players.get(uuid);
	}

	public static Player getPlayer(String name) {
		return Server.players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst()
				.orElse(null);
	}

	public static PluginManager getPluginManager() {
		return Server.pluginManager;
	}
}
