// Stand-in for the Bukkit server API: an inventory of a size, with a title; empty slots hold null.
package org.bukkit.inventory;

import org.bukkit.ChatColor;

public class Inventory {
	private final ItemStack[] items;
	private final String title;

	public Inventory(int size, String title) {
		items = new ItemStack[size];
		this.title = title;
	}

	public int getSize() {
		return items.length;
	}

	public ItemStack getItem(int slot) {
		return items[slot];
	}

	public void setItem(int slot, ItemStack item) {
		items[slot] = item;
	}

	/** Each item goes into the first empty slot. */
	public void addItem(ItemStack... add) {
		// Unlike Bukkit: no merging, and items with no slot vanish.
		for (ItemStack item : add) {
			for (int slot = 0; slot < items.length; slot++) {
				if (items[slot] == null) {
					items[slot] = item;
					break;
				}
			}
		}
	}

	@Override
	public String toString() {
		String text = ChatColor.stripColor(title) + ":";
		for (int slot = 0; slot < items.length; slot++) {
			if (items[slot] != null) {
				text += " " + slot + "=" + items[slot];
			}
		}
		return text;
	}
}
