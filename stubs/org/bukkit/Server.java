// Stand-in for the Bukkit server API: one world and one online player, the plugin loaded from its plugin.yml,
// and a console (main) that plays the server for that player, one tick after each line.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * A class built straight from a folder and a player name here; Bukkit's Server is an interface the
 * running server supplies.
 */
public class Server {
	private final World world = new World();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, String> usages = new HashMap<String, String>(); // command -> usage
	private final File pluginsFolder;
	private final Player player;
	private final ConsoleCommandSender consoleSender = new ConsoleCommandSender();
	private JavaPlugin plugin;

	public Server(File pluginsFolder, String playerName) {
		this.pluginsFolder = pluginsFolder;
		player = new Player(world, new Location(0, 64, 0), playerName);
		player.setOp(true);
	}

	/** Reads plugin.yml from the classpath, creates the main class, hands it this server and its folder, and enables it. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load() throws Exception {
		Map<String, Object> description;
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		for (Map.Entry<String, Map<String, Object>> command : ((Map<String, Map<String, Object>>) description.get("commands")).entrySet()) {
			usages.put(command.getKey(), String.valueOf(command.getValue().get("usage")));
		}
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
		plugin.onEnable();
		return plugin;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/** A null name is refused, as on the server. */
	public Player getPlayer(String name) {
		// Only a case-insensitive match of the one player's full name is found. Bukkit's getPlayer
		// also accepts the start of an online player's name.
		return name.equalsIgnoreCase(player.getName()) ? player : null;
	}

	public ConsoleCommandSender getConsoleSender() {
		return consoleSender;
	}

	/** A command that plugin.yml lists goes to the plugin; when it returns false the sender gets the usage. */
	public void dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		String usage = usages.get(words[0].toLowerCase());
		if (usage == null) {
			sender.sendMessage("Unknown command: " + words[0]);
		} else if (!plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0], Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage(usage);
		}
	}

	/** One console line, as the player would do it; then one tick. */
	public void console(String line) {
		String[] w = line.trim().split("\\s+");
		try {
			switch (w[0].startsWith("/") ? "/" : w[0]) {
			case "/":
				dispatchCommand(player, line.trim().substring(1));
				break;
			case "console":
				dispatchCommand(consoleSender, line.trim().substring(7));
				break;
			case "hold":
				player.setItemInHand(new ItemStack(Material.valueOf(w[1].toUpperCase()), count(w, 2)));
				break;
			case "sneak":
				player.setSneaking(!player.isSneaking());
				break;
			case "click":
				pluginManager.callEvent(new PlayerInteractEntityEvent(player, entity(w[1])));
				break;
			case "use":
				player.setTargetBlock(new Block(location(w)));
				pluginManager.callEvent(new PlayerInteractEvent(player));
				break;
			case "move":
				player.teleport(location(w));
				break;
			case "put":
				pluginManager.callEvent(new InventoryClickEvent());
				player.getOpenInventory().setItem(Integer.parseInt(w[1]), new ItemStack(Material.valueOf(w[2].toUpperCase()), count(w, 3)));
				break;
			case "close":
				pluginManager.callEvent(new InventoryCloseEvent(player, player.getOpenInventory()));
				player.openInventory(null);
				break;
			case "attack":
				attack(entity(w[1]), entity(w[2]), Integer.parseInt(w[3]));
				break;
			case "xp":
				PlayerExpChangeEvent pickUp = new PlayerExpChangeEvent(player, Integer.parseInt(w[1]));
				pluginManager.callEvent(pickUp);
				System.out.println(pickUp.getAmount() + " of " + w[1] + " experience got through");
				break;
			case "spawn":
				PigZombie spawned = (PigZombie) world.spawnEntity(location(w), EntityType.PIG_ZOMBIE);
				spawned.getEquipment().setItemInHand(new ItemStack(Material.GOLD_SWORD, 1));
				System.out.println("Spawned #" + spawned.getEntityId());
				break;
			case "tick":
				// Runs one tick fewer than asked, because console adds one after every line. So
				// "tick 5" gives 4 + 1 = 5 ticks.
				for (int i = 1; i < Integer.parseInt(w[1]); i++) {
					scheduler.tick();
				}
				break;
			case "op":
				player.setOp(!player.isOp());
				System.out.println(player.getName() + (player.isOp() ? " is an op" : " is no op"));
				break;
			case "status":
				status();
				break;
			default:
				System.out.println("Unknown line: " + line);
			}
		} catch (RuntimeException e) {
			System.out.println("Cannot do that: " + e);
		}
		scheduler.tick();
	}

	private static int count(String[] w, int at) {
		return w.length > at ? Integer.parseInt(w[at]) : 1;
	}

	private static Location location(String[] w) {
		return new Location(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
	}

	private Entity entity(String id) {
		if (id.equals("me")) {
			return player;
		}
		for (Entity entity : world.getEntities()) {
			if (String.valueOf(entity.getEntityId()).equals(id)) {
				return entity;
			}
		}
		throw new IllegalArgumentException("no entity #" + id);
	}

	/** Unless the hit is cancelled the damage is taken; a pig zombie at 0 health dies and drops. */
	private void attack(Entity damager, Entity victim, int damage) {
		EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(damager, victim);
		pluginManager.callEvent(hit);
		if (hit.isCancelled()) {
			System.out.println("The hit was cancelled");
		} else if (victim instanceof LivingEntity) {
			LivingEntity living = (LivingEntity) victim;
			// Only a pig zombie dies here. A player left at 0 health stays in the world, unlike on
			// the server.
			living.setHealth(Math.max(living.getHealth() - damage, 0));
			if (living instanceof PigZombie && living.getHealth() == 0) {
				EntityDeathEvent death = new EntityDeathEvent(living);
				pluginManager.callEvent(death);
				living.remove();
				for (ItemStack drop : death.getDrops()) {
					if (drop != null) {
						System.out.println("Dropped " + drop);
					}
				}
			}
		}
	}

	private void status() {
		System.out.println(player.getName() + " at " + player.getLocation() + ", health " + player.getHealth() + ", holding " + player.getItemInHand() + ", level "
				+ player.getLevel() + ", exp " + player.getExp() + (player.isSneaking() ? ", sneaking" : "") + "; " + player.getInventory() + "; open: " + player.getOpenInventory());
		for (Entity entity : world.getEntities()) {
			if (entity instanceof PigZombie) {
				PigZombie zombie = (PigZombie) entity;
				System.out.println("#" + zombie.getEntityId() + " PigZombie at " + zombie.getLocation() + ", health " + zombie.getHealth() + (zombie.isBaby() ? ", baby" : "")
						+ (zombie.isAngry() ? ", angry" : "") + ", target " + id(zombie.getTarget()) + ", passenger " + id(zombie.getPassenger()) + "; " + zombie.getEquipment()
						+ "; effects " + zombie.getActivePotionEffects());
			}
		}
	}

	private static String id(Entity entity) {
		return entity == null ? "none" : "#" + entity.getEntityId();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"), args.length > 0 ? args[0] : "Player");
		server.load();
		System.out.println(server.player.getName() + " (#1, an op) is online. Lines: /pet ..., console pet ..., hold, sneak, click, use, move, put, close, attack, xp, spawn, tick, op, status");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.trim().isEmpty()) {
				server.console(line);
			}
		}
	}
}
