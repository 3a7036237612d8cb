// Stand-in for the Bukkit API: colour codes.
package org.bukkit;

public final class ChatColor {

	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		// Unlike Bukkit, this keeps the code letter's case.
		return textToTranslate.replaceAll(altColorChar + "(?=(?i)[0-9a-fk-or])", "\u00a7");
	}

	public static String stripColor(String input) {
		return input.replaceAll("\u00a7(?i)[0-9a-fk-or]", "");
	}
}
