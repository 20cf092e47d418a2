// Stand-in for the Bukkit server API: a pig zombie, which can be a baby, angry and have a target.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class PigZombie extends LivingEntity {
	private boolean baby, angry;
	private LivingEntity target;

	public PigZombie(World world, Location location) {
		super(world, location);
	}

	public boolean isBaby() {
		return baby;
	}

	public void setBaby(boolean baby) {
		this.baby = baby;
	}

	public boolean isAngry() {
		return angry;
	}

	public void setAngry(boolean angry) {
		this.angry = angry;
	}

	public LivingEntity getTarget() {
		return target;
	}

	public void setTarget(LivingEntity target) {
		this.target = target;
	}
}
