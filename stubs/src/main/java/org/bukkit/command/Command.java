// Stand-in for the Bukkit API: a command that plugin.yml declares, run by its executor.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {
	private JavaPlugin executor;

	public void setExecutor(JavaPlugin executor) {
		this.executor = executor;
	}

	// As in Bukkit, false sends the usage text, here "/" and the label.
	public void execute(CommandSender sender, String label, String[] args) {
		if (!executor.onCommand(sender, this, label, args)) {
			sender.sendMessage("/" + label);
		}
	}
}
