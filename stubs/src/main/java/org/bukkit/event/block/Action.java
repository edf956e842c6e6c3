package org.bukkit.event.block;

/**
 * Stand-in for what a player's click did.
 */
public enum Action {
	/**
	 * Bukkit also has air clicks and PHYSICAL.
	 */
	LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK
}
