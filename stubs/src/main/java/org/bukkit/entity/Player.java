package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for a Bukkit player: prints each message it gets, its teleports and its effects as a
 * line "[NAME] ...".
 */
public class Player implements CommandSender {
	private final String name;
	private final PrintStream out;
	private final Set<String> permissions = new HashSet<String>();
	private boolean op;
	private Location location;
	private ItemStack itemInHand = new ItemStack(Material.AIR);

	public Player(String name, Location location, PrintStream out) {
		this.name = name;
		this.location = location;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}

	/**
	 * An op has every permission.
	 */
	public boolean hasPermission(String node) {
		return op || permissions.contains(node);
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void addPermission(String node) {
		permissions.add(node);
	}

	/**
	 * Always returns true and fires no teleport event, while Bukkit's teleport can fail and return
	 * false.
	 */
	public boolean teleport(Location to) {
		location = to.clone();
		out.println("[" + name + "] teleported to " + to.getWorld().getName() + " " + to.getX() + "," + to.getY() + ","
				+ to.getZ());
		return true;
	}

	/**
	 * Where the player walked to; unlike teleport, it prints nothing.
	 */
	public void moveTo(Location to) {
		location = to.clone();
	}

	public Location getLocation() {
		return location.clone();
	}

	public Location getEyeLocation() {
		return getLocation().add(0, 1.62, 0);
	}

	/**
	 * Ignores the location and data, which Bukkit uses to place and shape the effect.
	 */
	public void playEffect(Location loc, Effect effect, int data) {
		out.println("[" + name + "] effect " + effect);
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack item) {
		itemInHand = item;
	}
}
