/*
 * A Bukkit plugin that handles the /pet command: ops can turn pets on and off, and players with
 * Pets.* permissions can create, list, summon, sell and track pig zombie pets. Pet state lives in
 * the plugin config under Players.<name> keys: a Names list, an Ids list, a Pet.<name> entity id
 * and a TaskIds.<name> scheduler id. Subcommands read these keys back and find the pet by
 * comparing entity ids across the player's world. createPet starts a per-tick follow task that
 * also tears the pet down once isPetsEnabled goes false. track starts a per-tick task, held in
 * trackLoop, that shows the pet's health on the XP bar.
 */
package com.rb2750.Pets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin {
	/**
	 * Every subcommand except enable and disable checks this gate, and each pet's follow task
	 * polls it every tick, removing its pet once it is false.
	 */
	public boolean isPetsEnabled = true;
	/**
	 * Filled by createPet with the lower-case pet name as the key, which is not qualified by owner
	 * name.
	 */
	HashMap<String, Integer> taskId = new HashMap<String, Integer>(); // Pet name -> task ID
	HashMap<Player, Integer> openInventory = new HashMap<Player, Integer>();
	HashMap<Player, Boolean> invOpen = new HashMap<Player, Boolean>();
	/**
	 * A player with a key here is tracking a pet, so the track subcommand uses this key to decide
	 * between starting and stopping.
	 */
	HashMap<Player, Integer> trackLoop = new HashMap<Player, Integer>(); // Player -> tracking task ID

	// ---------------- Enable plugin ----------------
	@Override
	public void onEnable() {
		// Registers the listener object with a reference to this plugin, so it can share this
		// instance's fields.
		PluginManager plManager = getServer().getPluginManager();
		plManager.registerEvents(new EventHandle(this), this);
	}

	//---------------- Permission helpers ----------------
	public static Boolean hasOpPermission(CommandSender sender) {
		// On failure the sender is told here, so callers only need to branch on the result.
		if (sender.isOp()) {
			return true;
		} else {
			sender.sendMessage(ChatColor.DARK_RED + "You don't have permission!");
			return false;
		}
	}

	/**
	 * Sends only the refusal message and returns nothing, so no permission check is made.
	 */
	public void np(CommandSender sender) {
		sender.sendMessage(ChatColor.DARK_RED + "You don't have permission!");
	}

	public Boolean hp(String perm, CommandSender sender) {
		// The "Pets." prefix is added here, so hp("sell", sender) checks the Pets.sell node.
		if (sender.hasPermission("Pets." + perm)) {
			return true;
		} else {
			sender.sendMessage(ChatColor.DARK_RED + "You don't have permission!");
			return false;
		}
	}
	
	// ---------------- Begin commands ----------------
	public boolean onCommand(CommandSender sender, Command cmd, String CommandLabel, String[] args) {
		// Check the command name of the entered command
		if (cmd.getName().equalsIgnoreCase("pet")) {
			// A bare /pet falls through to the usage list at the end instead of any subcommand.
			if (args.length > 0) {
				// enable and disable are tested before the isPetsEnabled gate, so they still work
				// while pets are off.
				if (args[0].equalsIgnoreCase("enable")) {
					if (hasOpPermission(sender)) {
						if (!isPetsEnabled) {
							isPetsEnabled = true;
							sender.sendMessage(ChatColor.GREEN + "Pet's enabled!");
						} else {
							sender.sendMessage(ChatColor.DARK_RED + "Pet's already enabled!");
						}
					}

				} else if (args[0].equalsIgnoreCase("disable")) {
					if (hasOpPermission(sender)) {
						if (isPetsEnabled) {
							isPetsEnabled = false;
							// Remove all pig zombies in the world.
							// The console has no world; there each pet's own task removes it.
							List<Entity> mobs = sender instanceof Player ? ((Player) sender).getWorld().getEntities() : new ArrayList<Entity>();
							// This removes every pig zombie in the sender's world, including ones
							// that are not pets.
							for (Entity mob : mobs) {
								if (mob instanceof PigZombie) {
									mob.remove();
								}
							}
							sender.sendMessage(ChatColor.GREEN + "Pet's disabled!");
							return true;
						} else {
							sender.sendMessage(ChatColor.DARK_RED + "Pet's already disabled!");
						}
					}
				} else {
					// If isPetsEnabled is true continue.
					if (isPetsEnabled) {
						// ---------------- Display help for pet's----------------
						if (args[0].equalsIgnoreCase("help")) {
							sender.sendMessage(ChatColor.BLUE + "Help:");
							sender.sendMessage(ChatColor.GOLD + "Right click your pet to ride it.");
							sender.sendMessage(ChatColor.GREEN + "If you right click it with a golden apple then you will heal it.");
							sender.sendMessage(ChatColor.BLUE + "If you right click it with a normal apple it will become a child, right click it again and it will become an adult again.");
							sender.sendMessage(ChatColor.AQUA + "If you right click it with a sword/armour then it will use them.");
							sender.sendMessage(ChatColor.DARK_AQUA + "If you right click a different mob then your pet will attack it!");
							sender.sendMessage(ChatColor.DARK_GREEN + "If you shift right click it you can see its inventory");
							sender.sendMessage(ChatColor.DARK_GREEN + "(Slot 1 = Helmet, Slot 2 = Chestplate, Slot 3 = Leggings, Slot 4 = Boots and Slot 5 = Item in hand)");
						}

						// ---------------- Summon pet's to player's location ----------------
						if (args[0].equalsIgnoreCase("summon")) {
							// Stays false when no pig zombie in the player's current world carries
							// the stored id, for example when the pet is in another world or has
							// died.
							boolean summoned = false;
							if (hp("summon", sender)) {
								if (args.length == 2) {
									// The sender is cast to Player because summon needs the
									// player's name, world and location.
									Player player = (Player) sender; // The player from the command
									List<String> names = getConfig().getStringList("Players." + player.getName() + ".Pets.Names");
									List<Entity> mobs = player.getWorld().getEntities();
									// Names are stored in lower case, so "/pet summon Rex" matches
									// the stored "rex".
									if (names.contains(args[1].toLowerCase())) {
										for (Entity mob : mobs) {
											if (mob instanceof PigZombie) {
												// A missing Pet.<name> key reads as 0 through
												// getInt, which matches no pet in practice.
												if (mob.getEntityId() == getConfig().getInt("Players." + player.getName() + ".Pet." + args[1].toLowerCase())) {
													mob.teleport(player);
													summoned = true;
												}
											}
										}
										if (!summoned) {
											player.sendMessage(ChatColor.DARK_RED + "Failed to summon pet!");
										}
									} else {
										sender.sendMessage(ChatColor.DARK_RED + "You don't have a pet called " + ChatColor.GOLD + args[1] + ChatColor.DARK_RED + "!");
									}
								} else {
									sender.sendMessage(ChatColor.DARK_RED + "Usage: /pet summon [Pet name]");
								}
							}
						}

						// ---------------- Displays your pet's ----------------
						if (args[0].equalsIgnoreCase("list")) {
							if (hp("list", sender)) {
								// This uses sender.getName() without a cast, so it lists whatever
								// is stored under any sender's name.
								List<String> names = getConfig().getStringList("Players." + sender.getName() + ".Pets.Names");
								if (!names.isEmpty()) {
									sender.sendMessage(ChatColor.BLUE + "Pets:");
									for (String name : names) {
										sender.sendMessage(ChatColor.GOLD + name);
									}
								} else {
									sender.sendMessage(ChatColor.RED + "You have no pet's!");
									sender.sendMessage(ChatColor.GOLD + "Type '/pet create [Name]' to create one!");
								}
							}
						}

						// ---------------- Create player pet ----------------
						if (args[0].equalsIgnoreCase("create")) {
							if (hp("create", sender)) {
								if (args.length == 2) {
									Player player = (Player) sender; // The player from the command
									// Configuration section
									List<String> names = getConfig().getStringList("Players." + sender.getName() + ".Pets.Names");
									if (!names.contains(args[1].toLowerCase())) {
										// The price is 4 gold ingots in the hand. Exactly 4
										// empties the hand, and a larger stack is reduced, for
										// example 10 becomes 6.
										if (player.getItemInHand().getType() == Material.GOLD_INGOT && player.getItemInHand().getAmount() >= 4) {
											if (player.getItemInHand().getAmount() == 4) {
												player.setItemInHand(null);
											} else {
												player.getItemInHand().setAmount(player.getItemInHand().getAmount() - 4);
											}
											// createPet is called only after payment, with the
											// lower-cased name, so every stored name is lower
											// case.
											createPet(player, args[1].toLowerCase());
											sender.sendMessage(ChatColor.GOLD + "Bought your new pet " + ChatColor.BLUE + args[1] + ChatColor.GOLD + " for 4 gold ingot's!");
										} else {
											sender.sendMessage(ChatColor.DARK_RED + "You must be holding 4 gold ingot's!");
										}
									} else {
										sender.sendMessage(ChatColor.DARK_RED + "You already have a pet called " + ChatColor.GOLD + args[1] + "!");
									}
								} else {
									sender.sendMessage(ChatColor.DARK_RED + "Usage: /pet create [Pet name]");
								}
							}
						}
						// ---------------- Sell player pet ----------------
						if (args[0].equalsIgnoreCase("sell")) {
							if (hp("sell", sender)) {
								// They wish to sell their pet
								if (args.length == 2) {
									Player player = (Player) sender; // The player from the command
									List<Entity> mobs = player.getWorld().getEntities();
									List<String> names = getConfig().getStringList("Players." + sender.getName() + ".Pets.Names");
									// Both lists are copies read from the config, so the edits
									// below take effect only when written back with set.
									List<Integer> ids = getConfig().getIntegerList("Players." + sender.getName() + ".Pets.Ids");

									// Names are stored in lower case, so they are looked up in
									// lower case, as create and summon do.
									if (names.contains(args[1].toLowerCase())) {
										names.remove(args[1].toLowerCase());
										// The Integer cast makes this remove by value, the pet's
										// entity id, rather than by list index.
										ids.remove((Integer) getConfig().getInt("Players." + player.getName() + ".Pet." + args[1].toLowerCase()));
										for (Entity mob : mobs) {
											if (mob instanceof PigZombie) {
												if (mob.getEntityId() == getConfig().getInt("Players." + player.getName() + ".Pet." + args[1].toLowerCase())) {
													// Clearing the passenger first dismounts anyone
													// riding the pet before it is removed.
													mob.setPassenger(null);
													mob.remove();
												}
											}
										}
										
										// The pet's follow task is stopped with it.
										getServer().getScheduler().cancelTask(getConfig().getInt("Players." + player.getName() + ".Pets.TaskIds." + args[1].toLowerCase()));
										// Deleting the key afterwards means a later pet with the
										// same name starts without a stale task id.
										getConfig().set("Players." + player.getName() + ".Pets.TaskIds." + args[1].toLowerCase(), null);
										// Configuration section
										getConfig().set("Players." + player.getName() + ".Pet." + args[1].toLowerCase(), null);
										// hasPet stays true only if other pets remain after this
										// one is removed from names.
										getConfig().set("Players." + player.getName() + ".hasPet", !names.isEmpty());
										getConfig().set("Players." + player.getName() + ".Pets.Ids", ids);
										getConfig().set("Players." + player.getName() + ".Pets.Names", names);
										saveConfig();
										sender.sendMessage(ChatColor.GOLD + "Sold '" + ChatColor.BLUE + args[1] + ChatColor.GOLD + "' for 3 gold ingot's");
										// The refund is 3 ingots, one fewer than the creation
										// price of 4.
										player.getInventory().addItem(new ItemStack(Material.GOLD_INGOT, 3));
									} else {
										sender.sendMessage(ChatColor.DARK_RED + "You don't own a pet called " + args[1] + "!");
									}
								} else {
									sender.sendMessage(ChatColor.DARK_RED + "Usage: /pet sell [Pet name]");
								}
							}
						}

						// ---------------- Track pet ----------------
						if (args[0].equalsIgnoreCase("track")) {
							if (hp("track", sender)) {
								// They wish to track their pet
								if (args.length == 2) {
									Player player = (Player) sender; // The player from the command
									List<String> names = getConfig().getStringList("Players." + player.getName() + ".Pets.Names");
									List<Entity> mobs = player.getWorld().getEntities();

									// Tracking starts or stops only when a pig zombie with the
									// pet's stored id exists in the player's world. With no match
									// the command does nothing and prints no message.
									for (Entity mob : mobs) {
										if (mob instanceof PigZombie) {
											if (names.contains(args[1].toLowerCase())) {
												if (mob.getEntityId() == getConfig().getInt("Players." + player.getName() + ".Pet." + args[1].toLowerCase())) {

													// -------- Stop tracking
													if (trackLoop.containsKey(player)) {
														// Removing the entry both returns the task id to
														// cancel and marks the player as no longer tracking.
														getServer().getScheduler().cancelTask(trackLoop.remove(player));

														player.sendMessage(ChatColor.RED + "Stopped tracking " + args[1]);
														getConfig().set("Players." + player.getName() + ".isTracking", false);
														player.setExp(0); // Resets exp
														player.setLevel(0); // Resets exp
														// The level and exp saved when tracking began are
														// restored, undoing the health display.
														player.setLevel(getConfig().getInt("Players." + player.getName() + ".XP.Level"));
														player.setExp((float) getConfig().getDouble("Players." + player.getName() + ".XP.Exp"));
														saveConfig();
													} else {
														getConfig().set("Players." + player.getName() + ".isTracking", true);
														// Begin tracking the owner's pet's life
														player.sendMessage(ChatColor.GREEN + "Now tracking " + args[1]);
														// The player's real XP is saved before the XP bar is
														// taken over to show health.
														getConfig().set("Players." + player.getName() + ".XP.Level", player.getLevel());
														getConfig().set("Players." + player.getName() + ".XP.Exp", player.getExp());
														saveConfig();
														// The task runs every tick with no initial delay.
														// Its id is kept per player in trackLoop, so the
														// next track command of that player stops it.
														int loop = getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
															@Override
															public void run() {
																boolean isAlive = false;

																// The runnable captures player and args, so each
																// tick re-reads the world and the config for that
																// one pet.
																List<Entity> mobs = player.getWorld().getEntities();

																for (Entity mob : mobs) {
																	if (mob instanceof PigZombie) {
																		if (mob.getEntityId() == getConfig().getInt("Players." + player.getName() + ".Pet." + args[1].toLowerCase())) {
																			isAlive = true;
																		}
																	}
																}

																if (!isAlive) {
																	// When the pet has gone, the task cancels itself
																	// through the same trackLoop entry and restores the
																	// player's XP, just as a second track command would.
																	getServer().getScheduler().cancelTask(trackLoop.remove(player));

																	player.sendMessage(ChatColor.RED + "Stopped tracking " + args[1]);
																	getConfig().set("Players." + player.getName() + ".isTracking", false);
																	player.setExp(0); // Resets exp
																	player.setLevel(0); // Resets exp
																	player.setLevel(getConfig().getInt("Players." + player.getName() + ".XP.Level"));
																	player.setExp((float) getConfig().getDouble("Players." + player.getName() + ".XP.Exp"));
																	saveConfig();
																} else {
																	// Show the tracked pet's health on the XP bar
																	PigZombie zombie = (PigZombie) mob;
																	// mob here is the entity matched by the outer loop
																	// when tracking began, so health is read from that
																	// entity every tick.
																	float Health = zombie.getHealth();
																	// Dividing by the full health of 20 scales health into
																	// the 0..1 range the XP bar takes, for example 10
																	// health fills half the bar.
																	Health = Health / 20;

																	// The level is zeroed so the bar shows only the
																	// pet's health fraction.
																	player.setLevel(0); // Resets exp
																	player.setExp(Health);
																}
															}
														}, 0L, 1L);
														// The id is stored after scheduling. The first run
														// happens on a later tick, so trackLoop already
														// holds the id when the task may need to cancel
														// itself.
														trackLoop.put(player, loop);
													}
												}
											}
										}
									}
								}
							}
						}
					} else {
						// Only subcommands other than enable and disable reach this message.
						sender.sendMessage(ChatColor.DARK_RED + "Pet's is disabled!");
					}
				}
			} else {
				// Pet's Help menu
				sender.sendMessage(ChatColor.BLUE + "Help:");
				sender.sendMessage(ChatColor.DARK_AQUA + "Each pet cost's 4 gold ingot's ");
				sender.sendMessage(ChatColor.BLUE + "/pet create [Name]: " + ChatColor.GOLD + "Create a pet!");
				sender.sendMessage(ChatColor.BLUE + "/pet list: " + ChatColor.GOLD + "List your pet's");
				sender.sendMessage(ChatColor.BLUE + "/pet Sell [Name]: " + ChatColor.GOLD + "Sell your pet!");
				sender.sendMessage(ChatColor.BLUE + "/pet Summon [Name]: " + ChatColor.GOLD + "Summon your pet.");
				sender.sendMessage(ChatColor.BLUE + "/pet track [Name]: " + ChatColor.GOLD + "Track your pet's health!");
				sender.sendMessage(ChatColor.BLUE + "/pet help: " + ChatColor.GOLD + "How to use your pet!");
			}
		}
		// true is always returned, including for unknown subcommands, so Bukkit never prints the
		// command's usage text.
		return true;
	}

	/**
	 * Shared by every createPet call, this field holds the id of the most recently started follow
	 * task until that id is copied to taskId and the config.
	 */
	int petLoop = 0;

	// ---------------- Create player pet ----------------
	public void createPet(final Player player, final String name) {
		EntityType spawn = EntityType.PIG_ZOMBIE;
		// The pet is spawned at the player's own location, which is why the scan below only needs
		// a radius of one block.
		Entity pet = player.getWorld().spawnEntity(player.getLocation(), spawn);

		// The pet is found by scanning within one block of the player right after spawning. Only
		// the spawned pig zombie is registered under this name, and if it is not found nothing is
		// recorded apart from the hasPet flag.
		List<Entity> mobs = player.getNearbyEntities(1, 1, 1);

		// Configuration section
		final List<String> names = getConfig().getStringList("Players." + player.getName() + ".Pets.Names");
		// These lists are read before the loop so the new pet is added to the player's existing
		// pets.
		final List<Integer> ids = getConfig().getIntegerList("Players." + player.getName() + ".Pets.Ids");

		for (Entity mob : mobs) {
			// Matching on the spawned entity's id ensures that no other nearby pig zombie is
			// registered.
			if (mob instanceof PigZombie && mob.getEntityId() == pet.getEntityId()) {
				// A final copy lets the follow task remove this exact entity later.
				final Entity mob_ = mob;
				((PigZombie) mob).setCanPickupItems(true);
				((PigZombie) mob).setRemoveWhenFarAway(false);
				ids.add(mob.getEntityId());
				names.add(name);

				// Configuration section
				getConfig().set("Players." + player.getName() + ".PetID." + mob.getEntityId(), name);
				getConfig().set("Players." + player.getName() + ".Pet." + name, mob.getEntityId());
				getConfig().set("Pets.Owner." + mob.getEntityId(), player.getName());

				// The task runs every tick with no initial delay for as long as it is not
				// cancelled.
				petLoop = getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
					@Override
					public void run() {
						// Keep the pet within 30 blocks of its owner
						List<Entity> mobs = player.getWorld().getEntities();
						for (Entity mob : mobs) {
							if (mob instanceof PigZombie) {
								// Entity ids are re-read from the config every tick, so summon and
								// sell act on the same pet this task follows.
								if (mob.getEntityId() == getConfig().getInt("Players." + player.getName() + ".Pet." + name) && mob.getLocation().distance(player.getLocation()) > 30) {
									mob.teleport(player);
								}
							}
						}
						// Once pets are disabled, this pet is removed, its config entries
						// cleared from the lists as they are now, and the task stopped.
						if (!isPetsEnabled) {
							player.sendMessage(ChatColor.DARK_RED + "Your pet was killed due to pet's being disabled!");
							// The lists are re-read here rather than reusing the captured ones, so
							// changes to the player's other pets since creation are kept.
							List<String> names = getConfig().getStringList("Players." + player.getName() + ".Pets.Names");
							List<Integer> ids = getConfig().getIntegerList("Players." + player.getName() + ".Pets.Ids");
							// The Integer cast removes the entry by value, not by index.
							ids.remove((Integer) mob_.getEntityId());
							names.remove(name);
							// Configuration section
							if (!mob_.isDead()) {
								mob_.remove();
							}
							getConfig().set("Players." + player.getName() + ".Pet." + name, null);
							// hasPet is set to false even if the player still owns other pets.
							getConfig().set("Players." + player.getName() + ".hasPet", false);
							getConfig().set("Players." + player.getName() + ".Pets.Ids", ids);
							getConfig().set("Players." + player.getName() + ".Pets.Names", names);
							saveConfig();
							// Stop the task.
							reloadConfig();
							getServer().getScheduler().cancelTask(getConfig().getInt("Players." + player.getName() + ".Pets.TaskIds." + name));
							getConfig().set("Players." + player.getName() + ".Pets.TaskIds." + name, null);
							saveConfig();
						}
					}
				}, 0L, 1L);

				// The id is recorded right after scheduling, before the task's first run on a
				// later tick, so TaskIds.<name> is in place by the time the task or a sell looks
				// it up.
				taskId.put(name, petLoop); // Add the task ID to the HashMap.
				getConfig().set("Players." + player.getName() + ".Pets.TaskIds." + name, petLoop);
			}
		}

		// hasPet is set even when the spawned pet was not found in the scan above.
		getConfig().set("Players." + player.getName() + ".hasPet", true);

		// Configuration section
		getConfig().set("Players." + player.getName() + ".Pets.Ids", ids);
		getConfig().set("Players." + player.getName() + ".Pets.Names", names);
		// A single save persists both the lists and the keys written inside the loop.
		saveConfig();
	}
}
