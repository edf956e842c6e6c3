package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Stand-in for a Bukkit item stack: only the kind of item.
 */
public class ItemStack {
	private final Material type;

	public ItemStack(Material type) {
		this.type = type;
	}

	public Material getType() {
		return type;
	}
}
