package org.bukkit;

/**
 * Stand-in for Bukkit's effects: a player playing one prints "[NAME] effect EFFECT".
 */
public enum Effect {
	BOW_FIRE, BLAZE_SHOOT
}
