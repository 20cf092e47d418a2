// Stand-in for the Bukkit server API: an entity with health, equipment and potion effects.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;

public class LivingEntity extends Entity {
	private final EntityEquipment equipment = new EntityEquipment();
	private final List<PotionEffect> effects = new ArrayList<PotionEffect>();
	private int health = 20;

	public LivingEntity(World world, Location location) {
		super(world, location);
	}

	public int getHealth() {
		return health;
	}

	/**
	 * Any value is stored here; Bukkit throws below 0 or above max health.
	 */
	public void setHealth(int health) {
		this.health = health;
	}

	public EntityEquipment getEquipment() {
		return equipment;
	}

	public boolean addPotionEffect(PotionEffect effect) {
		return effects.add(effect);
	}

	public List<PotionEffect> getActivePotionEffects() {
		return effects;
	}

	/** The stand-in has no items lying about to pick up. */
	public void setCanPickupItems(boolean pickup) {
	}

	/** The stand-in never despawns an entity. */
	public void setRemoveWhenFarAway(boolean remove) {
	}
}
