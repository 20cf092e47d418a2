/*
 * Turns PigZombie entities into player-owned pets, using the plugin config as the only store: each
 * player's pet entity ids sit under "Players.<name>.Pets.Ids" and each pet's owner under
 * "Pets.Owner.<entityId>". Right-clicking a pet feeds, equips or rides it, and
 * sneak-right-clicking opens an 18-slot inventory. Slots 0 to 4 of that inventory mirror the pet's
 * equipment, and closing it saves the slots as a string and puts the gear back on the pet. The
 * open and close handlers share plugin.invOpen and plugin.openInventory, so a close only saves
 * after an open through onPlayerInteractEntity. Pets defend their owner, the owner cannot hurt
 * them, and a dead pet is removed from the config.
 */
package com.rb2750.Pets;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class EventHandle implements Listener {

	Main plugin;

	public EventHandle(Main plugin) {
		this.plugin = plugin;
	}
	/**
	 * Checks the node "Pets." + perm, so "ride" becomes "Pets.ride". The message is sent only when
	 * the check fails and showMsg is true.
	 */
	public Boolean hp(String perm, Player player, Boolean showMsg) {
		if (player.hasPermission("Pets." + perm)) {
			return true;
		}
		if (showMsg) {
			player.sendMessage(ChatColor.DARK_RED + "You don't have permission!");
		}
		return false;
	}

	@EventHandler
	public void entityDeath(EntityDeathEvent event) {
		// A PigZombie counts as a pet here only if it has an owner entry. Its five equipment slots
		// are added to the normal drops.
		if (event.getEntity() instanceof PigZombie && plugin.getConfig().getString("Pets.Owner." + event.getEntity().getEntityId()) != null) {
			PigZombie z = (PigZombie) event.getEntity();			
			event.getDrops().add(z.getEquipment().getHelmet());
			event.getDrops().add(z.getEquipment().getChestplate());
			event.getDrops().add(z.getEquipment().getLeggings());
			event.getDrops().add(z.getEquipment().getBoots());
			event.getDrops().add(z.getEquipment().getItemInHand());			
		}
	}

	/**
	 * Edits and returns the same stack it was given, not a copy.
	 */
	public static ItemStack setName(ItemStack i, String name){
		ItemStack item = i;
		ItemMeta itemin = item.getItemMeta();
		itemin.setDisplayName(name);
		item.setItemMeta(itemin);
		return item;
	}

	@EventHandler
	public void Interact(PlayerInteractEvent event) {
		/*Teleport Pet*/
		if (plugin.isPetsEnabled) {
			Player p = event.getPlayer();
			List<Entity> en = p.getWorld().getEntities();
			// The ids are compared with the runtime ids of the entities in the player's current
			// world, so pets in other worlds are never moved.
			List<Integer> ids = plugin.getConfig().getIntegerList("Players." + p.getName() + ".Pets.Ids");
			for (Entity mob : en) {
				if (ids.contains(mob.getEntityId())) {
					if (mob.getPassenger() != null) {
						// Only pets with a rider are moved, on top of the block the player is looking
						// at within 20 blocks. An entity with a passenger cannot be teleported, so the
						// rider gets off and back on.
						Entity rider = mob.getPassenger();
						mob.setPassenger(null);
						mob.teleport(p.getTargetBlock(null, 20).getLocation().add(0, 1, 0));
						mob.setPassenger(rider);
					}
				}
			}
		}
	}

	//Replaces lore line ln, or adds the line if the item has no lore
	public static ItemStack getItemWithAddedLore(ItemStack i, String s, int ln){
		// The argument stack itself is edited. When there is lore, ln must be an existing line
		// index, or set throws IndexOutOfBoundsException.
		ItemStack item = i;
		ItemMeta im = i.getItemMeta();
		List<String> l = new ArrayList<String>();
		if(!item.getItemMeta().hasLore()){
			l.add(s);
		}else{
			l.addAll(item.getItemMeta().getLore());
			l.set(ln, s);
		}
		im.setLore(l);
		item.setItemMeta(im);
		return item;
	}
	/**
	 * Registered but does nothing, so clicks in the pet inventory are left to the server.
	 */
	@EventHandler
	public void invClick(InventoryClickEvent event){
	}
	@EventHandler
	public void invClose(Entity event) {	
	}

	@EventHandler
	public void invClose(InventoryCloseEvent event) {
		List<Entity> ents = event.getPlayer().getWorld().getEntities();
		Inventory inv = event.getInventory();
		// A null or false flag means this inventory was not opened as a pet inventory, so nothing
		// is saved.
		if (plugin.invOpen.get(event.getPlayer()) == null || plugin.invOpen.get(event.getPlayer()) == false) {
			return;
		}
		// The flag is cleared before saving, so later inventory closes are ignored until the next
		// open.
		plugin.invOpen.put((Player) event.getPlayer(), false);
		for (Entity mob : ents) {
			if (mob instanceof PigZombie) {
				// The id stored at open time picks the pet. Only PigZombies in the closing
				// player's world are checked.
				if (mob.getEntityId() == plugin.openInventory.get(event.getPlayer())) {
					String inventory = "";
					for (int i = 0; i < inv.getSize(); i++) {
						if (inv.getItem(i) != null) {
							// A comma goes only between entries, never before the first one.
							if (inventory != "") { 
								inventory += ",";
							}
							// Each entry is "slot~typeId:durability;amount". For example, slot 2
							// holding 5 items of type 1 with durability 0 gives "2~1:0;5", and the
							// parser in onPlayerInteractEntity reads it back.
							inventory = inventory + i + "~" + inv.getItem(i).getTypeId() + ":" + inv.getItem(i).getDurability() + ";" + inv.getItem(i).getAmount();
						}				
					}
					// Written under the closing player's name and the pet's id, which is the same
					// key read when the inventory opens.
					plugin.getConfig().set("Players." + event.getPlayer().getName() + ".PetInventory." + plugin.openInventory.get(event.getPlayer()),inventory);	
					plugin.saveConfig();
					PigZombie ent = (PigZombie) mob;
					if(ent != null){
						// Slots 0 to 4 map to helmet, chestplate, leggings, boots and hand, the
						// same order used on open. Moving items in these slots changes the pet's
						// gear.
						ent.getEquipment().setHelmet(inv.getItem(0));
						ent.getEquipment().setChestplate(inv.getItem(1));
						ent.getEquipment().setLeggings(inv.getItem(2));
						ent.getEquipment().setBoots(inv.getItem(3));
						ent.getEquipment().setItemInHand(inv.getItem(4));							
					}					
				}
			}
		}
	}

	@EventHandler
	public void onEntityDeath(EntityDeathEvent e) {
		if (e.getEntity() instanceof PigZombie) {
			// The owner is found by name through "Pets.Owner.<entityId>"; if there is none (not a
			// pet) or that player is offline nothing is removed from the config.
			String owner = plugin.getConfig().getString("Pets.Owner." + e.getEntity().getEntityId());
			Player t = owner == null ? null : plugin.getServer().getPlayer(owner);
			if (t == null) {
				return;
			}
			// The pet's name is looked up by entity id and used as the key for its task and data.
			String name = plugin.getConfig().getString("Players." + t.getName() + ".PetID." + e.getEntity().getEntityId());
			if (name == "" || name == null) {
				return;
			}
			List<String> names = plugin.getConfig().getStringList("Players." + t.getName() + ".Pets.Names");
			List<Integer> ids = plugin.getConfig().getIntegerList("Players." + t.getName() + ".Pets.Ids");
			t.sendMessage(ChatColor.DARK_RED + "Your pet is dead!");
			// The cast makes this remove(Object), which removes the id by value. Without it the
			// int would be taken as a list index.
			ids.remove((Integer) e.getEntity().getEntityId());
			names.remove(name);
			// The pet's follow task is stopped with it.
			plugin.getServer().getScheduler().cancelTask(plugin.getConfig().getInt("Players." + t.getName() + ".Pets.TaskIds." + name));
			plugin.getConfig().set("Players." + t.getName() + ".Pets.TaskIds." + name, null);
			plugin.getConfig().set("Players." + t.getName() + ".Pet." + name, null);
			// Becomes false once the last name has been removed.
			plugin.getConfig().set("Players." + t.getName() + ".hasPet", !names.isEmpty());
			// The edited lists are written back so the config holds the new contents.
			plugin.getConfig().set("Players." + t.getName() + ".Pets.Ids", ids);
			plugin.getConfig().set("Players." + t.getName() + ".Pets.Names", names);
			plugin.saveConfig();
		}
	}

	//Pet Attack Event
	@EventHandler
	public void onPlayerAttack(EntityDamageByEntityEvent e) {
		// A player hitting one of their own pets does no damage, and the pet is calmed so it does
		// not fight back.
		if (e.getEntity() instanceof PigZombie && e.getDamager() instanceof Player) {
			PigZombie ent = (PigZombie) e.getEntity(); 
			Player player = (Player) e.getDamager();
			List<Integer> ids = plugin.getConfig().getIntegerList("Players."+player.getName()+".Pets.Ids");
			if (ids.contains(e.getEntity().getEntityId())){
				e.setCancelled(true);
				ent.setTarget(null);
				ent.setAngry(false);
			}
		}
		// When a player is hurt by any living entity, each of their pets in that world teleports
		// to them and targets the attacker.
		if (e.getEntity() instanceof Player) {
			Player player = (Player) e.getEntity();
			List<Integer> ids = plugin.getConfig().getIntegerList("Players."+player.getName()+".Pets.Ids");
			List<Entity> ents = player.getWorld().getEntities();
			for (Entity mob : ents) {
				if (mob instanceof PigZombie) {
					if (e.getDamager() instanceof LivingEntity) {
						if (ids.contains(mob.getEntityId())) {
							PigZombie zomb = (PigZombie) mob;
							zomb.teleport(player);
							zomb.setTarget((LivingEntity) e.getDamager());
						}
					}
				}
			}
		}	
	}



	@EventHandler
	public void onPlayerInteractEntity(PlayerInteractEntityEvent e) {	
		Player player = e.getPlayer();
		List<Entity> ents = player.getWorld().getEntities();
		List<Integer> ids = plugin.getConfig().getIntegerList("Players." + player.getName() + ".Pets.Ids");
		// Right-clicking something that is not one of the player's pets makes every pet in the
		// world come to the player and target it, but only if the clicked entity is living.
		if (!ids.contains(e.getRightClicked().getEntityId())) {
			for (Entity mob : ents) {
				if (mob instanceof PigZombie && ids.contains(mob.getEntityId()) &&  !ids.contains(e.getRightClicked().getEntityId())) {
					if (e.getRightClicked() instanceof LivingEntity) {
						PigZombie zomb = (PigZombie) mob;
						zomb.teleport(player.getLocation());
						zomb.setTarget((LivingEntity) e.getRightClicked());
					}
				}
			}
			return;
		}
		if (!player.isSneaking()) {
			if (e.getRightClicked() instanceof PigZombie) {
				PigZombie zomb = (PigZombie) e.getRightClicked();
				// A golden apple uses up one item, sets the pet's health to 20 and gives
				// Regeneration at amplifier 2 (level III) for 20 ticks.
				if (player.getItemInHand().getType() == Material.GOLDEN_APPLE) {
					// A stack of one empties the hand; a larger stack loses one item.
					if (player.getItemInHand().getAmount() == 1) {
						player.setItemInHand(null);
					} else {
						player.getItemInHand().setAmount(player.getItemInHand().getAmount() - 1);
					}
					zomb.setHealth(20);
					zomb.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 20, 2));
				} else if (player.getItemInHand().getType() == Material.APPLE) {
					// An apple switches the pet between baby and adult and also uses up one item.
					if (zomb.isBaby()) {
						zomb.setBaby(false);
					} else {
						zomb.setBaby(true);
					}
					if (player.getItemInHand().getAmount() == 1) {
						player.setItemInHand(null);
					} else {
						player.getItemInHand().setAmount(player.getItemInHand().getAmount() - 1);
					}
				} else if (player.getItemInHand().getType() == Material.DIAMOND_SWORD ||
						player.getItemInHand().getType() == Material.IRON_SWORD ||
						player.getItemInHand().getType() == Material.GOLD_SWORD ||
						player.getItemInHand().getType() == Material.WOOD_SWORD ||
						player.getItemInHand().getType() == Material.STONE_SWORD) {
					// The held item and the pet's current item swap places. A denied check sends
					// no message and leaves both unchanged; "equip.*" grants every equip type.
					if (hp("equip.sword", player, false) || hp("equip.*", player, false)) {
						ItemStack old = zomb.getEquipment().getItemInHand();
						zomb.getEquipment().setItemInHand(player.getItemInHand());
						player.setItemInHand(old);
					}
				} else if (player.getItemInHand().getType() == Material.DIAMOND_HELMET ||
						player.getItemInHand().getType() == Material.IRON_HELMET ||
						player.getItemInHand().getType() == Material.GOLD_HELMET ||
						player.getItemInHand().getType() == Material.LEATHER_HELMET ||
						player.getItemInHand().getType() == Material.CHAINMAIL_HELMET) {
					if (hp("equip.helmet", player, false) || hp("equip.*", player, false)) {
						ItemStack old = zomb.getEquipment().getHelmet();
						zomb.getEquipment().setHelmet(player.getItemInHand());
						player.setItemInHand(old);
					}
				} else if (player.getItemInHand().getType() == Material.DIAMOND_CHESTPLATE ||
						player.getItemInHand().getType() == Material.IRON_CHESTPLATE ||
						player.getItemInHand().getType() == Material.GOLD_CHESTPLATE ||
						player.getItemInHand().getType() == Material.LEATHER_CHESTPLATE ||
						player.getItemInHand().getType() == Material.CHAINMAIL_CHESTPLATE) {
					if (hp("equip.Chestplate", player, false) || hp("equip.*", player, false)) {
						ItemStack old = zomb.getEquipment().getChestplate();
						zomb.getEquipment().setChestplate(player.getItemInHand());
						player.setItemInHand(old);
					}
				} else if (player.getItemInHand().getType() == Material.DIAMOND_LEGGINGS ||
						player.getItemInHand().getType() == Material.IRON_LEGGINGS ||
						player.getItemInHand().getType() == Material.GOLD_LEGGINGS ||
						player.getItemInHand().getType() == Material.LEATHER_LEGGINGS ||
						player.getItemInHand().getType() == Material.CHAINMAIL_LEGGINGS) {
					if (hp("equip.leggings", player, false) || hp("equip.*", player, false)) {
						ItemStack old = zomb.getEquipment().getLeggings();
						zomb.getEquipment().setLeggings(player.getItemInHand());
						player.setItemInHand(old);
					}
				} else if (player.getItemInHand().getType() == Material.DIAMOND_BOOTS ||
						player.getItemInHand().getType() == Material.IRON_BOOTS ||
						player.getItemInHand().getType() == Material.GOLD_BOOTS ||
						player.getItemInHand().getType() == Material.LEATHER_BOOTS ||
						player.getItemInHand().getType() == Material.CHAINMAIL_BOOTS) {
					if (hp("equip.boots", player, false) || hp("equip.*", player, false)) {
						ItemStack old = zomb.getEquipment().getBoots();
						zomb.getEquipment().setBoots(player.getItemInHand());
						player.setItemInHand(old);						
					}
				} else {
					// Any other held item type mounts the player on the pet, and a denied check
					// sends a message.
					if (hp("ride", player, true)) {
						e.getRightClicked().setPassenger(player);
					}
				}
			}
		} else {
			//Open pets inventory
			if (hp("openInv", player, true)) {
				PigZombie ent;
				ent = (PigZombie) e.getRightClicked();
				// 18 slots is two rows. The title shows the pet's health at the moment it opens.
				Inventory inv = Bukkit.createInventory(player, 18, "Health: " + ChatColor.BLUE + ent.getHealth());
				String invItemsString = plugin.getConfig().getString("Players." + player.getName() + ".PetInventory." + e.getRightClicked().getEntityId());
				// A missing or empty saved string leaves the inventory empty apart from the
				// equipment set below.
				if (invItemsString != null && invItemsString.length() != 0) {
					String[] invItems= invItemsString.split(",");
					for (String i : invItems) {
						String[] tmp = i.split(":");
						String[] tmpa = tmp[1].split(";");
						String[] tmpb = tmp[0].split("~");
						// Splitting "2~1:0;5" on ":" gives "2~1" and "0;5", so tmpb is {2,1} and
						// tmpa is {0,5}. That puts a stack of type 1, amount 5, durability 0 in
						// slot 2.
						inv.setItem(Integer.parseInt(tmpb[0]), new ItemStack(Integer.parseInt(tmpb[1]), Integer.parseInt(tmpa[1]), Short.parseShort(tmpa[0])));
					}
				}
				// Both entries must be set before the inventory opens, because invClose depends on
				// them.
				plugin.openInventory.put(player, e.getRightClicked().getEntityId());
				plugin.invOpen.put(player,true);
				// Live equipment overwrites whatever the saved string held for slots 0 to 4.
				inv.setItem(0, ent.getEquipment().getHelmet());
				inv.setItem(1, ent.getEquipment().getChestplate());
				inv.setItem(2, ent.getEquipment().getLeggings());
				inv.setItem(3, ent.getEquipment().getBoots());
				inv.setItem(4, ent.getEquipment().getItemInHand());
				player.openInventory(inv);
			}
		}
	}

	@EventHandler
	public void playerExp(PlayerExpChangeEvent event) {
		// Players whose isTracking flag is true gain no experience from these changes.
		if (plugin.getConfig().getBoolean("Players." + event.getPlayer().getName() + ".isTracking")) {
			event.setAmount(0);
		}
	}

}
