// Stand-in for the Bukkit server API: the static entry that creates inventories.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * The owner is ignored and any size is accepted; Bukkit demands a multiple of 9.
 */
public final class Bukkit {
	public static Inventory createInventory(Player owner, int size, String title) {
		return new Inventory(size, title);
	}
}
