/*
 * Drives the plugin's Main through the Server stub the way a player would, and checks what comes
 * out. Each test starts from a freshly loaded server in its own temporary folder. It feeds console
 * lines for commands and actions, then checks four things: config paths under Players.Steve, pig
 * zombie state, the player's items and exp bar, and the exact messages Steve was told. Entities
 * are found again by id, which the world hands out in creation order. Steve is 1, so the first pet
 * made is 2 and the next spawned entity is 3. Every console line ends with one scheduler tick, and
 * the follow and tracking checks rely on those ticks.
 */
package com.rb2750.Pets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Plays the jobs of the plugin through the Bukkit stand-in, as its console does.
public class PetsTest {
	/**
	 * Gives each test a new empty folder, so anything written under the plugin folder does not
	 * carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server;
	private Main main;
	private Player player;

	@Before
	public void load() throws Exception {
		// Steve is made here as entity 1, an op, standing at 0 64 0; each "op" line flips that
		// flag.
		server = new Server(folder.getRoot(), "Steve");
		// load reads plugin.yml, builds its main class and calls onEnable, so this cast holds only
		// while plugin.yml names Main.
		main = (Main) server.load();
		player = server.getPlayer("Steve");
	}

	/**
	 * Each line goes through Server.console and is followed by one tick, so say("a", "b") runs two
	 * ticks.
	 */
	private void say(String... lines) {
		for (String line : lines) {
			server.console(line);
		}
	}

	/**
	 * Player.sendMessage stores lines with colour codes stripped, and contains needs an exact
	 * match, so the expected text must equal a whole message.
	 */
	private boolean told(String message) {
		return player.messages.contains(message);
	}

	/**
	 * Returns null once the entity has been removed, which the sell test relies on. Asking for id
	 * 1 would fail the cast, because that id is the player.
	 */
	private PigZombie pet(int id) {
		for (Entity entity : player.getWorld().getEntities()) {
			if (entity.getEntityId() == id) {
				return (PigZombie) entity;
			}
		}
		return null;
	}

	@Test
	public void loadingRegistersTheListener() {
		// The tracking flag is set straight in the config rather than by command. A 5-point pickup
		// sent through the plugin manager is then expected to come out at 0.
		main.getConfig().set("Players.Steve.isTracking", true);
		PlayerExpChangeEvent pickUp = new PlayerExpChangeEvent(player, 5);
		server.getPluginManager().callEvent(pickUp);
		assertEquals(0, pickUp.getAmount());
	}

	@Test
	public void petShowsCommandsAndHelp() {
		say("/pet", "/pet help");
		assertTrue(told("/pet create [Name]: Create a pet!"));
		assertTrue(told("Right click your pet to ride it."));
		// When onCommand returns false, dispatchCommand sends plugin.yml's usage line. This line
		// must not appear for either of the two inputs.
		assertFalse(told("/pet [create|list|summon|sell|track|help|enable|disable] [Name]"));
	}

	@Test
	public void createSpendsFourIngotsAndSavesThePet() {
		// Nine ingots less two creates at four each leaves 1. The pets get ids 2 and 3, and their
		// names are stored lower-cased.
		say("hold GOLD_INGOT 9", "/pet create Rex", "/pet create Max");
		assertEquals(1, player.getItemInHand().getAmount());
		assertEquals(2, main.getConfig().getInt("Players.Steve.Pet.rex"));
		assertEquals(Arrays.asList("rex", "max"), main.getConfig().getStringList("Players.Steve.Pets.Names"));
		assertEquals(Arrays.asList(2, 3), main.getConfig().getIntegerList("Players.Steve.Pets.Ids"));
		// 20 is the default health of every living entity in the stub, so the new pet is expected
		// at full health.
		assertEquals(20, pet(2).getHealth());
	}

	@Test
	public void createAnswersMistakes() {
		// The run goes: no name gives the usage; 3 ingots are refused; then 4 ingots create Rex.
		// That uses all four, which is why the hand is then air.
		say("/pet create", "hold GOLD_INGOT 3", "/pet create Rex", "hold GOLD_INGOT 4", "/pet create Rex");
		assertTrue(told("Usage: /pet create [Pet name]"));
		assertTrue(told("You must be holding 4 gold ingot's!"));
		assertSame(Material.AIR, player.getItemInHand().getType());
		// Names are compared without case, so REX clashes with the stored rex.
		say("hold GOLD_INGOT 4", "/pet create REX");
		assertTrue(told("You already have a pet called REX!"));
		// "op" takes op away from Steve, and the stub's hasPermission answers with op status only.
		say("op", "/pet create Max");
		assertTrue(told("You don't have permission!"));
	}

	@Test
	public void listShowsPetsOrNone() {
		say("/pet list");
		assertTrue(told("You have no pet's!"));
		say("hold GOLD_INGOT 4", "/pet create Rex", "/pet list");
		assertTrue(told("rex"));
	}

	@Test
	public void summonBringsThePet() {
		say("hold GOLD_INGOT 4", "/pet create Rex", "move 10 64 0", "/pet summon REX", "/pet summon bob");
		assertEquals(10, pet(2).getLocation().getX(), 0);
		assertTrue(told("You don't have a pet called bob!"));
	}

	@Test
	public void petFollowsFromMoreThanThirtyBlocks() {
		// From 0 64 0 the player at x 30 is exactly 30 blocks away and the pet stays put. At x 31
		// it is more than 30 away, and the tick after the line brings the pet over.
		say("hold GOLD_INGOT 4", "/pet create Rex", "move 30 64 0");
		assertEquals(0, pet(2).getLocation().getX(), 0);
		say("move 31 64 0");
		assertEquals(31, pet(2).getLocation().getX(), 0);
	}

	@Test
	public void sellRemovesThePetAndPaysThree() {
		// Selling pays 3 of the 4 ingots back into slot 0 and is expected to stop the pet's
		// scheduled task.
		say("hold GOLD_INGOT 4", "/pet create Rex", "/pet sell Rex");
		assertNull(pet(2));
		assertFalse(server.getScheduler().isQueued(main.taskId.get("rex")));
		assertTrue(main.getConfig().getStringList("Players.Steve.Pets.Names").isEmpty());
		assertEquals(3, player.getInventory().getItem(0).getAmount());
		// The second sell is answered with the name as it was typed.
		say("/pet sell Rex");
		assertTrue(told("You don't own a pet called Rex!"));
	}

	@Test
	public void trackShowsHealthAndGivesTheBarBack() {
		// The spawn line makes pig zombie 3 beside the pet. The level and exp are set afterwards
		// so the test can see them restored later.
		say("hold GOLD_INGOT 4", "/pet create Rex", "spawn 5 64 0");
		player.setLevel(3);
		player.setExp(0.25f);
		say("/pet track Rex");
		assertEquals(1f, player.getExp(), 0);
		// Alex becomes entity 4 and his pet Max entity 5. His tracking must not disturb Steve's
		// bar.
		Player alex = new Player(player.getWorld(), new Location(20, 64, 0), "Alex");
		alex.setOp(true);
		alex.setItemInHand(new ItemStack(Material.GOLD_INGOT, 4));
		server.dispatchCommand(alex, "pet create Max");
		server.dispatchCommand(alex, "pet track Max");
		assertTrue(alex.messages.contains("Now tracking Max"));
		// Zombie 3 hits Rex for 10, so health goes from 20 to 10 and the bar shows 10 / 20 = 0.5.
		say("attack 3 2 10");
		assertEquals(0.5f, player.getExp(), 0);
		// Tracking the same pet again stops it, and the level 3 and exp 0.25 saved before tracking
		// come back.
		say("/pet track Rex");
		assertEquals(3, player.getLevel());
		assertEquals(0.25f, player.getExp(), 0);
		// A second hit for 10 takes Rex from 10 to 0. Server.attack then raises the death event,
		// which must also end tracking and restore the bar.
		say("/pet track rex", "attack 3 2 10");
		assertTrue(told("Your pet is dead!"));
		assertTrue(told("Stopped tracking Rex") && told("Stopped tracking rex"));
		assertEquals(0.25f, player.getExp(), 0);
	}

	@Test
	public void disableClearsEveryPetOnceAndStopsTracking() {
		// Rex is made at x 0 as id 2, and Max after the move to x 10 as id 3.
		say("hold GOLD_INGOT 8", "/pet create rex", "move 10 64 0", "/pet create max");
		player.setExp(0.25f);
		say("/pet track rex");
		// "tick 5" runs five more ticks. Afterwards Steve is expected to be the only entity left.
		say("/pet disable", "tick 5");
		assertTrue(player.getWorld().getEntities().size() == 1);
		assertTrue(main.getConfig().getStringList("Players.Steve.Pets.Names").isEmpty());
		assertTrue(main.getConfig().getIntegerList("Players.Steve.Pets.Ids").isEmpty());
		// Two pets means the message is expected exactly twice, once each.
		assertEquals(2, Collections.frequency(player.messages, "Your pet was killed due to pet's being disabled!"));
		for (int id : main.taskId.values()) {
			assertFalse(server.getScheduler().isQueued(id));
		}
		assertEquals(0.25f, player.getExp(), 0);
		say("/pet list");
		assertTrue(told("Pet's is disabled!"));
		// The first "op" removes op, so enable is refused; the second restores it.
		say("op", "/pet enable");
		assertTrue(told("You don't have permission!"));
		say("op", "/pet enable", "/pet list");
		assertTrue(told("You have no pet's!"));
		// The console sender has every permission in the stub, so disable from the console must
		// work too.
		server.dispatchCommand(server.getConsoleSender(), "pet disable");
		assertFalse(main.isPetsEnabled);
	}

	@Test
	public void rightClickUsesTheHeldItem() {
		// Two golden apples are held. A click heals the pet from 5 back to 20 and adds one potion
		// effect.
		say("hold GOLD_INGOT 4", "/pet create Rex", "hold GOLDEN_APPLE 2");
		pet(2).setHealth(5);
		say("click 2");
		assertEquals(20, pet(2).getHealth());
		assertEquals(1, pet(2).getActivePotionEffects().size());
		say("hold APPLE", "click 2");
		assertTrue(pet(2).isBaby());
		// The iron helmet is put on, then replaced by the gold one. The iron helmet is handed back
		// to the player's hand rather than lost.
		say("hold DIAMOND_SWORD", "click 2", "hold IRON_HELMET", "click 2", "hold GOLD_HELMET", "click 2");
		assertSame(Material.DIAMOND_SWORD, pet(2).getEquipment().getItemInHand().getType());
		assertSame(Material.GOLD_HELMET, pet(2).getEquipment().getHelmet().getType());
		assertSame(Material.IRON_HELMET, player.getItemInHand().getType());
		// An empty hand mounts the pet. "use" sets the block the player looks at to 5 64 5, and
		// the pet is expected one block above it, at y 65.
		say("hold AIR", "click 2", "use 5 64 5");
		assertSame(player, pet(2).getPassenger());
		assertEquals(5, pet(2).getLocation().getZ(), 0);
		assertEquals(65, pet(2).getLocation().getY(), 0);
	}

	@Test
	public void shiftRightClickOpensAndSavesTheInventory() {
		// The helmet is fitted first. "sneak" then turns sneaking on, so the next click opens the
		// pet's 18-slot inventory with the helmet in slot 0.
		say("hold GOLD_INGOT 4", "/pet create Rex", "hold IRON_HELMET", "click 2", "sneak", "click 2");
		Inventory inventory = player.getOpenInventory();
		assertEquals(18, inventory.getSize());
		assertSame(Material.IRON_HELMET, inventory.getItem(0).getType());
		// "put" raises an inventory click before filling the slot, and "close" raises the close
		// event. The chestplate in slot 1 must end up worn.
		say("put 1 IRON_CHESTPLATE", "put 7 APPLE 3", "close");
		assertSame(Material.IRON_CHESTPLATE, pet(2).getEquipment().getChestplate().getType());
		// Still sneaking, so this click reopens the inventory, and the 3 apples saved in slot 7
		// must still be there.
		say("click 2");
		assertEquals(3, player.getOpenInventory().getItem(7).getAmount());
	}

	@Test
	public void petsTargetWhatThePlayerClicksOrIsHitBy() {
		// Zombie 3 stands at x 20. Clicking it is expected to give the pet that target and leave
		// the pet at the player's x of 10.
		say("hold GOLD_INGOT 4", "/pet create Rex", "spawn 20 64 0", "move 10 64 0", "click 3");
		assertEquals(3, pet(2).getTarget().getEntityId());
		assertEquals(10, pet(2).getLocation().getX(), 0);
		pet(2).setTarget(null);
		// Zombie 3 hits Steve, and the pet is expected to target the attacker.
		say("move 0 64 0", "attack 3 me 1");
		assertEquals(0, pet(2).getLocation().getX(), 0);
		assertEquals(3, pet(2).getTarget().getEntityId());
		pet(2).setAngry(true);
		// Steve hitting his own pet for 5 is expected to be cancelled: health stays 20, and the
		// target and anger are cleared.
		say("attack me 2 5");
		assertEquals(20, pet(2).getHealth());
		assertNull(pet(2).getTarget());
		assertFalse(pet(2).isAngry());
	}

	@Test
	public void deadPetDropsItsGearAndIsForgotten() {
		say("hold GOLD_INGOT 4", "/pet create Rex", "hold IRON_HELMET", "click 2");
		// The death event is raised directly here, not through attack, and the fitted helmet must
		// be the first drop.
		EntityDeathEvent death = new EntityDeathEvent(pet(2));
		server.getPluginManager().callEvent(death);
		assertSame(Material.IRON_HELMET, death.getDrops().get(0).getType());
		assertTrue(told("Your pet is dead!"));
		assertTrue(main.getConfig().getStringList("Players.Steve.Pets.Names").isEmpty());
		assertFalse(server.getScheduler().isQueued(main.taskId.get("rex")));
		// Zombie 3 is not a pet. Its drops must stay empty whether EventHandle is called directly
		// or through the plugin manager.
		say("spawn 5 64 0");
		death = new EntityDeathEvent(pet(3));
		new EventHandle(main).onEntityDeath(death);
		server.getPluginManager().callEvent(death);
		assertTrue(death.getDrops().isEmpty());
	}

	@Test
	public void helpersNameAnItemAndSetALoreLine() {
		ItemStack item = EventHandle.setName(new ItemStack(Material.APPLE, 1), "Snack");
		assertEquals("Snack", item.getItemMeta().getDisplayName());
		// The item has no lore yet, so index 0 gives the single line "a".
		assertEquals(Arrays.asList("a"), EventHandle.getItemWithAddedLore(item, "a", 0).getItemMeta().getLore());
		ItemMeta meta = item.getItemMeta();
		meta.setLore(Arrays.asList("a", "b"));
		item.setItemMeta(meta);
		// With lore a and b, index 1 replaces b with c rather than inserting.
		assertEquals(Arrays.asList("a", "c"), EventHandle.getItemWithAddedLore(item, "c", 1).getItemMeta().getLore());
	}
}
