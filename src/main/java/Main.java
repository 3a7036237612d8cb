import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class Main extends JavaPlugin implements Listener {

	// @formatter:off
	/*
	 * There are two maps. 
	 * map - takes the UUID of player and a list of integers (ping)
	 */
	Map<UUID, List<Integer>> map;
	/*
	 * tasks - takes the UUID of the player and a list of BukkitTasks belonging to the player
	 * 
	 *  Allows me gain access to, cancel, and remove a player's task after they have left.
	 */
	Map<UUID, List<BukkitTask>> tasks;
	
	// @formatter:on

	/**
	 * This method uses Reflection to get the EntityPlayer and get their ping and then returns it.
	 * 
	 * @param uuid
	 *            - UUID of the player
	 * @return - Integer value of the player's ping, or -1 if it could not be read
	 */

	protected Integer returnPing(UUID uuid) {
		// Both start null on every call, so the reflective lookup runs each time.
		Method getHandleMethod = null;
		Field pingField = null;
		Player player = Bukkit.getPlayer(uuid);
		try {
			if (getHandleMethod == null) {
				getHandleMethod = player.getClass().getDeclaredMethod("getHandle");
				getHandleMethod.setAccessible(true);
			}
			Object entityPlayer = getHandleMethod.invoke(player);
			if (pingField == null) {
				pingField = entityPlayer.getClass().getDeclaredField("ping");
				pingField.setAccessible(true);
			}
			int ping = pingField.getInt(entityPlayer);
			// Negative readings become 0, so -1 only ever means the read failed.
			return (ping > 0 ? ping : 0);
		} catch (Exception e) {
		}
		// Any exception, including a null player from an unknown UUID, ends here.
		return -1;
	}

	/**
	 * 
	 * This method calculates the average ping of a player.
	 * 
	 * @param player
	 *            - UUID of the player
	 * @return - the average ping, or -1 if no pings are recorded
	 */
	protected Integer calculateAverage(UUID player) {
		if (!map.containsKey(player)) {
			return -1;
		}
		if (map.get(player).isEmpty()) {
			return -1;
		} else {
			List<Integer> pings = map.get(player);
			Integer total = 0, amount = 0;
			for (Integer ping : pings) {
				total += ping;
				amount++;
			}
			// Integer division truncates, e.g. 50 + 51 gives 50. Failed reads are stored as -1 and
			// count here too.
			return (total / amount);
		}
	}

	@Override
	public void onEnable() {
		this.map = Maps.newHashMap();
		this.tasks = Maps.newHashMap();
		Bukkit.getPluginManager().registerEvents(this, this);
		// The "ping" command must be declared in plugin.yml, or getCommand returns null.
		this.getCommand("ping").setExecutor(this);
		this.saveDefaultConfig();
	}

	protected String format(String s, String... strings) {
		for (int x = 0; x < strings.length; x++) {
			// "{0}" takes the first extra argument, "{1}" the second, and so on; '&' codes then
			// become colour codes.
			String identifier = "{" + x + "}";
			s = s.replace(identifier, strings[x]);
		}
		return ChatColor.translateAlternateColorCodes('&', s);
	}
	
	/**
	 * 
	 * This method calculates the output for the latency commands
	 * 
	 * @param uuid
	 *            - UUID of the player
	 */
	protected String getResult(UUID uuid) {
		// Without real-latency this is (average + current) / 2 in integer maths, e.g. (40 + 61) /
		// 2 = 50; with no readings, as right after a clear, it is the current ping alone.
		return (getConfig().getBoolean("real-latency") || calculateAverage(uuid) == -1) ? returnPing(uuid).toString()
				: Integer.toString((calculateAverage(uuid) + returnPing(uuid)) / 2);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (args.length == 0) {
			if (sender instanceof Player) {
				Player player = (Player) sender;
				// Entries exist only for players who joined while the plugin was enabled, so
				// players already online at enable are asked to re-log.
				if (map.containsKey(player.getUniqueId()) && tasks.containsKey(player.getUniqueId())) {
					player.sendMessage(format(getConfig().getString("latency-message"), getResult(player.getUniqueId())));
				} else {
					player.sendMessage(format("&4Please re-log"));
				}
			} else {
				sender.sendMessage(format("&4You need to be a player"));
			}
		} else if (args.length == 1) {
			if (sender instanceof Player) {
				Player target = Bukkit.getPlayer(args[0]);
				if (target == null) {
					sender.sendMessage(format("&4Target is not online"));
					return true;
				}
				UUID uuid = target.getUniqueId();
				if (map.containsKey(uuid) && tasks.containsKey(uuid)) {
					sender.sendMessage(format(getConfig().getString("latency-other-message"), target.getName(),
							getResult(uuid)));
				} else {
					sender.sendMessage(format("&4Target must re-log"));
				}
			} else {
				// The console gets the help text with colours stripped.
				sender.sendMessage(ChatColor.stripColor(format(getConfig().getString("help"))));
			}
		} else {
			if (sender instanceof Player) {
				sender.sendMessage(format(getConfig().getString("help")));
			} else {
				sender.sendMessage(ChatColor.stripColor(format(getConfig().getString("help"))));
			}
		}
		// True, so Bukkit sends no usage text after the reply.
		return true;
	}

	@Override
	public void onDisable() {
		// Stops every player's timers so none run after disable.
		tasks.values().forEach(lt -> lt.forEach(t -> t.cancel()));
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerJoin(PlayerJoinEvent event) {
		if (!map.containsKey(event.getPlayer().getUniqueId())) {
			map.put(event.getPlayer().getUniqueId(), new ArrayList<>());
		}
		if (!tasks.containsKey(event.getPlayer().getUniqueId())) {
			tasks.put(event.getPlayer().getUniqueId(), new ArrayList<>());
		}
		// Adds a BukkitRunnable (task) to the list of BukkitTasks pertaining to the player joining.
		if (tasks.containsKey(event.getPlayer().getUniqueId())) {
			tasks.get(event.getPlayer().getUniqueId()).add(new BukkitRunnable() {
				@Override
				public void run() {
					/*
					 * This will run every tick, recording the player's current ping
					 * @see {@link #returnPing(UUID)}
					 */
					map.get(event.getPlayer().getUniqueId()).add(returnPing(event.getPlayer().getUniqueId()));
				}
			}.runTaskTimer(Main.this, 20L, 0L));
		}
		// Add another BukkitRunnable to the player's tasks list
		if (tasks.containsKey(event.getPlayer().getUniqueId())) {
			// The list grows by about one entry per tick and is emptied every 600 ticks, which
			// keeps it to roughly 600 readings.
			tasks.get(event.getPlayer().getUniqueId()).add(new BukkitRunnable() {
				@Override
				public void run() {
					// Clears a player's saved pings every 600 ticks
					map.get(event.getPlayer().getUniqueId()).clear();
				}
			}.runTaskTimer(Main.this, 20L, 600L));
		}
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerLeave(PlayerQuitEvent event) {
		if (map.containsKey(event.getPlayer().getUniqueId())) {
			map.remove(event.getPlayer().getUniqueId());
		}
		if (tasks.containsKey(event.getPlayer().getUniqueId())) {
			// The timers look up this player's map entry, which was just removed, so they are
			// cancelled here before their next run.
			tasks.get(event.getPlayer().getUniqueId()).forEach(t -> t.cancel());
		}
		if (tasks.containsKey(event.getPlayer().getUniqueId())) {
			tasks.remove(event.getPlayer().getUniqueId());
		}
	}

}
