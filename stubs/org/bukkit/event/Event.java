// Stand-in for the Bukkit server API: what the server tells its listeners of.
package org.bukkit.event;

/**
 * Bukkit's Event also needs getHandlers; this one needs none.
 */
public abstract class Event {
}
