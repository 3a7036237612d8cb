// Stand-in for a Minecraft server: loads the plugin that plugin.yml names and runs console lines.
package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {
	public static Map<UUID, Player> players;
	public static List<BukkitRunnable> tasks;
	public static PluginManager pluginManager;
	public static long tick;

	// Runs the console lines that README.md lists.
	public static void main(String[] args) throws Exception {
		players = new HashMap<>();
		tasks = new ArrayList<>();
		pluginManager = new PluginManager();
		tick = 0;
		Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
		plugin.onEnable();
		Scanner console = new Scanner(System.in);
		String line;
		while (console.hasNextLine() && !(line = console.nextLine()).equals("stop")) {
			String[] words = line.split(" ");
			switch (words[0]) {
			case "join":
				OnlinePlayer player = new OnlinePlayer(words[1], Integer.parseInt(words[2]));
				players.put(player.getUniqueId(), player);
				pluginManager.callEvent(new PlayerJoinEvent(player));
				break;
			case "lag":
				((OnlinePlayer) Bukkit.getPlayer(words[1])).ping = Integer.parseInt(words[2]);
				break;
			case "as":
				run(plugin, Bukkit.getPlayer(words[1]), Arrays.copyOfRange(words, 2, words.length));
				break;
			case "tick":
				for (int n = Integer.parseInt(words[1]); n > 0; n--) {
					tick++;
					new ArrayList<>(tasks).forEach(BukkitRunnable::tick);
				}
				break;
			case "quit":
				pluginManager.callEvent(new PlayerQuitEvent(Bukkit.getPlayer(words[1])));
				players.remove(Bukkit.getPlayer(words[1]).getUniqueId());
				break;
			// Unlike Bukkit's reload, which cancels a plugin's tasks and loads a new instance,
			// this re-enables the same object and leaves its timers scheduled.
			case "reload":
				plugin.onDisable();
				plugin.onEnable();
				break;
			default:
				run(plugin, System.out::println, words);
			}
		}
		plugin.onDisable();
	}

	private static void run(JavaPlugin plugin, CommandSender sender, String[] words) {
		plugin.getCommand(words[0]).execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	// A player is its own handle: Main reads the ping field by reflection.
	static class OnlinePlayer implements Player {
		private final String name;
		int ping;

		OnlinePlayer(String name, int ping) {
			this.name = name;
			this.ping = ping;
		}

		OnlinePlayer getHandle() {
			return this;
		}

		@Override
		public UUID getUniqueId() {
			return UUID.nameUUIDFromBytes(name.getBytes());
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void sendMessage(String message) {
			System.out.println("[" + name + "] " + message);
		}
	}
}
