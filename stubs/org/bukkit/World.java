// Stand-in for the Bukkit server API: the world that holds the entities and numbers them from 1.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.PigZombie;

public class World {
	private final List<Entity> entities = new ArrayList<Entity>();
	private int nextId = 1;

	/** Takes a new entity in and gives its id. */
	public int add(Entity entity) {
		entities.add(entity);
		return nextId++;
	}

	public void remove(Entity entity) {
		entities.remove(entity);
	}

	public List<Entity> getEntities() {
		return new ArrayList<Entity>(entities);
	}

	/** Pig zombies are the one type that the stand-in spawns. */
	public Entity spawnEntity(Location location, EntityType type) {
		return new PigZombie(this, location);
	}
}
