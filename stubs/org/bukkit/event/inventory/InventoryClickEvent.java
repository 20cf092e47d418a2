// Stand-in for the Bukkit server API: a player clicks into the inventory they have open.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;

/**
 * Empty, unlike Bukkit's, which has a slot and cancelling.
 */
public class InventoryClickEvent extends Event {
}
