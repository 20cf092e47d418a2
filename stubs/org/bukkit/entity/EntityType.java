// Stand-in for the Bukkit server API: the entity types that can be spawned.
package org.bukkit.entity;

public enum EntityType {
	PIG_ZOMBIE
}
