// Stand-in for the Bukkit server API: the player, who sends commands and is told things.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player extends LivingEntity implements CommandSender {
	/** Every line the player was told, without its colour codes. */
	public final List<String> messages = new ArrayList<String>();
	private final String name;
	private final Inventory inventory = new Inventory(36, "Inventory");
	private ItemStack itemInHand = new ItemStack(Material.AIR, 0);
	private Inventory openInventory;
	private Block targetBlock;
	private boolean op, sneaking;
	private int level;
	private float exp;

	public Player(World world, Location location, String name) {
		super(world, location);
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void sendMessage(String message) {
		String plain = ChatColor.stripColor(message);
		messages.add(plain);
		System.out.println("[" + name + "] " + plain);
	}

	/** Nodes that plugin.yml does not declare are for ops only. */
	@Override
	public boolean hasPermission(String node) {
		// Every node, declared or not, goes by op status alone here. Bukkit also applies the
		// permission defaults from plugin.yml.
		return op;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public boolean isSneaking() {
		return sneaking;
	}

	public void setSneaking(boolean sneaking) {
		this.sneaking = sneaking;
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack item) {
		itemInHand = item == null ? new ItemStack(Material.AIR, 0) : item;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public Inventory getOpenInventory() {
		return openInventory;
	}

	public void openInventory(Inventory inventory) {
		openInventory = inventory;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public float getExp() {
		return exp;
	}

	public void setExp(float exp) {
		this.exp = exp;
	}

	public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
		// Both arguments are ignored here. The block set by setTargetBlock is returned instead of
		// Bukkit's line-of-sight search.
		return targetBlock;
	}

	public void setTargetBlock(Block block) {
		targetBlock = block;
	}
}
