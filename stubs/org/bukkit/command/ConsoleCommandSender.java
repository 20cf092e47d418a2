// Stand-in for the Bukkit server API: the server console, an op that sends commands from no world.
package org.bukkit.command;

import org.bukkit.ChatColor;

public class ConsoleCommandSender implements CommandSender {
	@Override
	public String getName() {
		return "CONSOLE";
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[CONSOLE] " + ChatColor.stripColor(message));
	}

	@Override
	public boolean hasPermission(String node) {
		return true;
	}

	@Override
	public boolean isOp() {
		return true;
	}
}
