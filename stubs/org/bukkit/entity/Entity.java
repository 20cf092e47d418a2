// Stand-in for the Bukkit server API: an entity in the world.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
	private final World world;
	private final int id;
	private Location location;
	private Entity passenger;
	private boolean dead;

	public Entity(World world, Location location) {
		this.world = world;
		this.location = location;
		id = world.add(this);
	}

	public int getEntityId() {
		return id;
	}

	public World getWorld() {
		return world;
	}

	public Location getLocation() {
		return location;
	}

	/** An entity with a passenger is not moved, as on the server. */
	public boolean teleport(Location location) {
		if (passenger != null) {
			return false;
		}
		this.location = location;
		return true;
	}

	public boolean teleport(Entity entity) {
		return teleport(entity.getLocation());
	}

	public Entity getPassenger() {
		return passenger;
	}

	public boolean setPassenger(Entity passenger) {
		this.passenger = passenger;
		return true;
	}

	public boolean isDead() {
		return dead;
	}

	public void remove() {
		world.remove(this);
		dead = true;
	}

	/** The other entities no further than x, y and z away on each axis. */
	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> near = new ArrayList<Entity>();
		for (Entity entity : world.getEntities()) {
			Location at = entity.getLocation();
			if (entity != this && Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
					&& Math.abs(at.getZ() - location.getZ()) <= z) {
				near.add(entity);
			}
		}
		return near;
	}
}
