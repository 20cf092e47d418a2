// Stand-in for the Bukkit server API: the kinds of potion effect.
package org.bukkit.potion;

public enum PotionEffectType {
	/**
	 * Bukkit has many more types.
	 */
	REGENERATION
}
